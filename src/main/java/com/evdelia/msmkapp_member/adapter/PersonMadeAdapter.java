/*
 * Shows categories as rows, each with a Glide-loaded icon, a name, and a grid of the templates
 * from PersonMadeOne.getList drawn by the inner MyGridAdapter. Tapping a row's image_hide arrow
 * collapses or expands that row's grid. Tapping a grid cell opens WebActivity with the template
 * title and a URL built from the template's post-login address plus member id, token, template id
 * and a fixed transfer value. Rows are recycled through the ViewHolder tag, and a null list gives
 * one no-data row.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.PersonMadeOne;
import com.evdelia.msmkapp_member.entity.PersonMadeTwo;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonMadeAdapter extends BaseAdapter {
	
	private Context context;
	private List<PersonMadeOne> cards;
	/**
	 * Set by the last collapse or expand tap; each row's arrow toggles by whether its own grid is
	 * shown.
	 */
	private int state=1;

	public PersonMadeAdapter(Context context, List<PersonMadeOne> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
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
		final ViewHolder viewHolder;
		if (hasData) {
			// A view passed in brings its holder from its tag; only a null convertView is inflated
			// fresh.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_person_made, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_no_data, null);
			return convertView;
		}

		viewHolder.name = (TextView) convertView.findViewById(R.id.name);	
		// When the view in hand has no name view, a fresh item_person_made row is inflated and
		// used for the rest of this call.
		if (viewHolder.name ==null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_person_made, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);				
		}
		
		viewHolder.image_intenet=(ImageView) convertView.findViewById(R.id.image_intenet); 
		viewHolder.image_hide=(ImageView) convertView.findViewById(R.id.image_hide);
		final PersonMadeOne item = cards.get(position);
		// The loading placeholder shows until Glide delivers the category icon.
		Glide.with(context).load(item.getIcon()).placeholder(R.drawable.image_loading2).into(viewHolder.image_intenet);
		viewHolder.name.setText(item.getCategory_name());	
		viewHolder.mgridview=(GridView) convertView.findViewById(R.id.mgridview);		
		// A new grid adapter is set on every bind, so a recycled row shows this category's
		// templates rather than the previous category's.
		viewHolder.mgridview.setAdapter(new MyGridAdapter(item.getList()));
		 // Both listeners capture this holder and item, so each row's taps act on the views and
		 // data bound in this call.
		 final ViewHolder finalHolder = viewHolder;
		viewHolder.image_hide.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The grid's current visibility sets the direction. A visible grid is hidden and
				// gets the right-pointing arrow; any other state is made visible with the
				// down-pointing arrow.
				if(finalHolder.mgridview.getVisibility()==View.VISIBLE){
					state=2;
					finalHolder.image_hide.setImageResource(R.drawable.person_image_right);
					finalHolder.mgridview.setVisibility(View.GONE);
				}else{
					state=1;
					finalHolder.image_hide.setImageResource(R.drawable.person_image_bottom);
					finalHolder.mgridview.setVisibility(View.VISIBLE);
				}
			}			
		});
		viewHolder.mgridview.setOnItemClickListener( new       AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped grid cell, not the row, and it indexes the same list
				// the grid adapter draws.
				PersonMadeTwo personTwo = item.getList().get(position);
				Map<String, String> parmaters = new HashMap<String, String>();
				Intent intent = new Intent(context, WebActivity.class);
				// Member id and token are read from ZSBStoreApplication.USER, which must be set
				// before a cell is tapped.
				parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
				parmaters.put("token", ZSBStoreApplication.USER.getToken());
				parmaters.put("templateId", personTwo.getTemplate_id());
				parmaters.put("transfer", "Android");
				// HttpConnUtil.getUrl turns the four parameters into text that is appended to the
				// template's post-login address.
				String url = personTwo.getUrl_after_login()+HttpConnUtil.getUrl(parmaters);
				intent.putExtra("url",url);
				intent.putExtra("title", personTwo.getTemplate_title());
				context.startActivity(intent);
			}
		});	
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView image_intenet,image_hide;
		private GridView mgridview;
		private TextView name;
	}
	/**
	 * Non-static so it can inflate with the outer adapter's context. Its list must be non-null,
	 * because getCount reads its size.
	 */
	private class MyGridAdapter extends BaseAdapter{

		private List<PersonMadeTwo> list;
		
		public MyGridAdapter(List<PersonMadeTwo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are reused when one is passed in. Each bind sets a fixed grey text colour
				// and the template title.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_historey_store, parent, false);
			}
			TextView text_history=(TextView) convertView.findViewById(R.id.text_history);	
			text_history.setTextColor(Color.parseColor("#636363"));
			text_history.setText(list.get(position).getTemplate_title());
			return convertView;
		}

	}
}
