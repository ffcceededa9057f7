/*
 * Lists a store's marketing activities. Each row shows a thumbnail or a default icon, the
 * marketing title and the template title. Rows reuse convertView through the ViewHolder tag, and
 * setStores swaps the list and redraws. A null or empty list counts as zero rows, and there is no
 * no-data row.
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
import com.evdelia.msmkapp_member.entity.StoreDetail;

import java.util.List;

public class StoreDetailActiveAdapter extends BaseAdapter {
	
	private Context context;
	private List<StoreDetail.Marketing_statements> collect;

	public StoreDetailActiveAdapter(Context context, List<StoreDetail.Marketing_statements> collect) {
		super();
		this.collect = collect;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (collect!=null&&!collect.isEmpty())?collect.size():0;
	}
	
	public void setStores(List<StoreDetail.Marketing_statements> collect) {
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so it only works for positions below getCount.
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position as the id whenever the list has entries, and 0 otherwise.
		return (collect!=null&&!collect.isEmpty())?position:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView!=null){
			// A recycled row already has a holder in its tag, and the lookups below refresh its
			// views.
			viewHolder= (ViewHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_detail_active, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}	
		viewHolder.image_logo=(ImageView) convertView.findViewById(R.id.image_logo);
		viewHolder.active_title=(TextView) convertView.findViewById(R.id.active_title);
		viewHolder.active_name=(TextView) convertView.findViewById(R.id.active_name);
		// With no thumbnail the default icon is shown, so a recycled row drops the previous
		// activity's picture.
		if ((!"".equals(collect.get(position).getThumbnail())&&collect.get(position).getThumbnail()!=null)) {
			// If the thumbnail load fails, error() shows the default icon in its place.
			Glide.with(context).load(collect.get(position).getThumbnail()).error(R.drawable.image_defaulticon).into(viewHolder.image_logo);
		}else{
			// Clearing cancels any load still pending for this reused view, so that load cannot
			// later replace the default icon.
			Glide.clear(viewHolder.image_logo);
			viewHolder.image_logo.setImageResource(R.drawable.image_defaulticon);
		}
		viewHolder.active_title.setText(collect.get(position).getMarketing_title());
		viewHolder.active_name.setText(collect.get(position).getTemplate_title());
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView image_logo;
		private TextView active_title,active_name;
	}

}
