/*
 * Binds a list of activity entries to rows that show a logo loaded with Glide, with a default icon
 * if loading fails, a merchant name, a marketing title and a template title. Unlike the circle
 * adapter, a null or empty list yields zero rows. setStores swaps in a new list and redraws.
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
import com.evdelia.msmkapp_member.entity.ActiveItem;

import java.util.List;

public class GrabOrderAdapter extends BaseAdapter {
	private List<ActiveItem> collect;
	private Context context;

	public GrabOrderAdapter(Context context, List<ActiveItem> collect) {
		this.collect = collect;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Zero rows for a null or empty list, so getView and getItem are only asked for positions
		// that exist.
		return (collect != null && !collect.isEmpty()) ? collect.size() : 0;
	}

	public void setStores(List<ActiveItem> collect) {
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (collect != null && !collect.isEmpty()) ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grab_order, parent, false);
			holder = new ViewHolder();
			holder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.active_name = (TextView) convertView.findViewById(R.id.active_name);
			holder.active_title = (TextView) convertView.findViewById(R.id.active_title);
			convertView.setTag(holder);
		}else {
			// On a recycled row the child views are looked up again and stored back into its
			// holder before rebinding.
			holder = (ViewHolder) convertView.getTag();
			holder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.active_name = (TextView) convertView.findViewById(R.id.active_name);
			holder.active_title = (TextView) convertView.findViewById(R.id.active_title);
		}
		// All four fields are set again on every call, because a recycled row still shows the
		// previous entry.
		Glide.with(context).load( collect.get(position).getLogo()).error(R.drawable.image_defaulticon).into(holder.image_logo);
		holder.store_name.setText( collect.get(position).getMerchant_name());
		holder.active_name.setText( collect.get(position).getMarketing_title());
		holder.active_title.setText( collect.get(position).getTemplate_title());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView image_logo;
		private TextView store_name;
		private TextView active_name;
		private TextView active_title;
	}
}
