/*
 * Builds product rows from SpecialBuy items, each with a Glide-loaded picture, the product name
 * and its ad text with CRLF pairs removed. A null list gives one no-data row and an empty list
 * gives none; setCard replaces the list and redraws.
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
import com.evdelia.msmkapp_member.entity.SpecialBuy;

import java.util.List;

public class SpecialBuyAdapter extends BaseAdapter {
	
	private Context context;
	private List<SpecialBuy> cards;

	public SpecialBuyAdapter(Context context, List<SpecialBuy> cards) {
		this.context = context;
		this.cards = cards;
	}
	
	@Override
	public int getCount() {
		// A null list counts as one row so getView can show the no-data layout; an empty list
		// counts as zero.
		return cards==null?1:cards.size();
	}
	
	public void setCard(List<SpecialBuy> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return cards==null?null:cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean hasData = (cards != null && !cards.isEmpty()); 
		ViewHolder viewHolder ;
		if(hasData) {
			// A new row and holder are created on each call, so convertView is not reused and
			// every field is set fresh below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special_buy, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}
		else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
			return convertView ; 
		}
		viewHolder.store_name=(TextView) convertView.findViewById(R.id.store_name);
		viewHolder.store_detail=(TextView) convertView.findViewById(R.id.store_detail);
		viewHolder.mimageview=(ImageView) convertView.findViewById(R.id.mimageview);
		
		SpecialBuy item = cards.get(position); 
		Glide.with(context).load(item.getProduct_pic()).placeholder(R.drawable.image_loading2).into(viewHolder.mimageview);
		viewHolder.store_name.setText(item.getProduct_name());
		// Only the two-character "\r\n" sequence is removed, so "a\r\nb" becomes "ab" while a lone
		// "\n" stays. The ad text must be non-null.
		viewHolder.store_detail.setText(item.getProduct_ad().replace("\r\n", ""));
		
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView store_name,store_detail;
		private ImageView mimageview;
	}

}
