/*
 * Builds merchant rows showing the name, the address, a Glide-loaded logo, and up to five
 * thumbnails taken from the comma-separated bd_thumbnail string. Each call inflates a new row, so
 * every thumbnail slot starts visible and the code only has to hide the unused ones. A null list
 * gives a single no-data row and an empty list none; setCard replaces the list and asks for a
 * redraw.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.Store;

import java.util.List;

public class StoreAdapter extends BaseAdapter {
	private Context context;

	private List<Store> cards;

	public StoreAdapter(Context context, List<Store> cards) {
		this.context = context;
		this.cards = cards;
	}

	public void setCard(List<Store> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives one row, which getView turns into the no-data layout. An empty list
		// gives zero rows.
		return cards == null ? 1 : cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards == null ? null : cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean hasData = (cards != null && !cards.isEmpty());
		ViewHolder viewHolder;
		if (hasData) {
			// No recycling: a fresh item_store_list row and holder are made for each call.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_list, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_no_data, null);
			return convertView;
		}

		viewHolder.store_name = (TextView) convertView
				.findViewById(R.id.store_name);
		viewHolder.store_address = (TextView) convertView
				.findViewById(R.id.store_address);
		viewHolder.imagebutton_one = (ImageView) convertView
				.findViewById(R.id.imagebutton_one);
		viewHolder.imagebutton_two = (ImageView) convertView
				.findViewById(R.id.imagebutton_two);
		viewHolder.imagebutton_three = (ImageView) convertView
				.findViewById(R.id.imagebutton_three);
		viewHolder.imagebutton_four = (ImageView) convertView
				.findViewById(R.id.imagebutton_four);
		viewHolder.imagebutton_five = (ImageView) convertView
				.findViewById(R.id.imagebutton_five);
		viewHolder.store_item_image = (ImageView) convertView
				.findViewById(R.id.store_item_image);

		Store store = cards.get(position);
		// Concatenating with "" makes the argument a String, so a null name shows as the text
		// null.
		viewHolder.store_name.setText("" + store.getMerchant_name());
		viewHolder.store_address.setText(store.getMerchant_address());
		Glide.with(context).load(store.getLogo()).placeholder(R.drawable.image_loading2).into(viewHolder.store_item_image);
		// The empty-string test comes first. A null value fails it and is caught by the null test,
		// and either case hides all five slots.
		if ("".equals(store.getBd_thumbnail())||store.getBd_thumbnail()==null) {
			viewHolder.imagebutton_one.setVisibility(View.GONE);
			viewHolder.imagebutton_two.setVisibility(View.GONE);
			viewHolder.imagebutton_three.setVisibility(View.GONE);
			viewHolder.imagebutton_four.setVisibility(View.GONE);
			viewHolder.imagebutton_five.setVisibility(View.GONE);
		}else{
			// String.split drops trailing empty parts, so "a,b," yields two entries and fills two
			// slots.
			String []strs = store.getBd_thumbnail().split(",");
			// 处理图片
					switch (strs.length) {
					// The entry count decides how many slots are loaded, in order, and which
					// trailing slots are hidden. For example, three URLs fill slots one to three
					// and hide four and five.
					case 1:
						Glide.with(context).load(strs[0]).into(viewHolder.imagebutton_one);
						viewHolder.imagebutton_two
								.setVisibility(View.GONE);
						viewHolder.imagebutton_three
								.setVisibility(View.GONE);
						viewHolder.imagebutton_four
								.setVisibility(View.GONE);
						viewHolder.imagebutton_five
								.setVisibility(View.GONE);
						break;
					case 2:
						Glide.with(context).load(strs[0]).into(viewHolder.imagebutton_one);
						Glide.with(context).load(strs[1]).into(viewHolder.imagebutton_two);
						viewHolder.imagebutton_three
								.setVisibility(View.GONE);
						viewHolder.imagebutton_four
								.setVisibility(View.GONE);
						viewHolder.imagebutton_five
								.setVisibility(View.GONE);
						break;
					case 3:
						Glide.with(context).load(strs[0]).into(viewHolder.imagebutton_one);
						Glide.with(context).load(strs[1]).into(viewHolder.imagebutton_two);
						Glide.with(context).load(strs[2]).into(viewHolder.imagebutton_three);
						viewHolder.imagebutton_four
								.setVisibility(View.GONE);
						viewHolder.imagebutton_five
								.setVisibility(View.GONE);
						break;
					case 4:
						Glide.with(context).load(strs[0]).into(viewHolder.imagebutton_one);
						Glide.with(context).load(strs[1]).into(viewHolder.imagebutton_two);
						Glide.with(context).load(strs[2]).into(viewHolder.imagebutton_three);
						Glide.with(context).load(strs[3]).into(viewHolder.imagebutton_four);
						viewHolder.imagebutton_five
								.setVisibility(View.GONE);
						break;
					// Five or more URLs fill all five slots, and entries after the fifth are not
					// shown: seven URLs still show five images.
					default:
						Glide.with(context).load(strs[0]).into(viewHolder.imagebutton_one);
						Glide.with(context).load(strs[1]).into(viewHolder.imagebutton_two);
						Glide.with(context).load(strs[2]).into(viewHolder.imagebutton_three);
						Glide.with(context).load(strs[3]).into(viewHolder.imagebutton_four);
						Glide.with(context).load(strs[4]).into(viewHolder.imagebutton_five);
						break;
					}
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView store_name, store_address;
		private ImageView imagebutton_one, imagebutton_two, imagebutton_three,
				imagebutton_four, imagebutton_five, store_item_image;
	}
}
