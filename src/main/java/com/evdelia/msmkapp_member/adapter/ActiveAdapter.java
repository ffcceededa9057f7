package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.SeeMoreActiveActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.ActiveStore;

import java.util.List;

/**
 * 首页活动种类列表，点击进入该种类的活动列表
 */
public class ActiveAdapter extends BaseAdapter {

	private Context context;
	private List<ActiveStore> cards;

	public ActiveAdapter(Context context, List<ActiveStore> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return (cards != null && !cards.isEmpty()) ? cards.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return (cards != null && !cards.isEmpty()) ? cards.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (cards == null || cards.isEmpty()) {
			return LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
		}
		ViewHolder holder;
		// 空数据的行没有holder，不复用
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_detail_active, parent, false);
			holder = new ViewHolder();
			holder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
			holder.active_title = (TextView) convertView.findViewById(R.id.active_title);
			holder.active_name = (TextView) convertView.findViewById(R.id.active_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActiveStore item = cards.get(position);
		Glide.with(context).load(item.getThumbnail()).error(R.drawable.image_defaulticon).into(holder.image_logo);
		holder.active_title.setText(item.getTemplate_title());
		holder.active_name.setText(item.getTemplate_des());
		// 进入该种类的活动列表
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZSBStoreApplication.USER == null) {
					Toast.makeText(context, "请登录后操作", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(context, SeeMoreActiveActivity.class);
				intent.putExtra("name", item.getTemplate_title());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView image_logo;
		private TextView active_title, active_name;
	}
}
