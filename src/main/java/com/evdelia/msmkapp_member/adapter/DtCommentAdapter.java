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
import com.evdelia.msmkapp_member.entity.DtComment;
import com.evdelia.msmkapp_member.utils.RelativeDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 动态的评论列表
 */
public class DtCommentAdapter extends BaseAdapter {

	private Context context;
	private List<DtComment> stores;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DtCommentAdapter(Context context, List<DtComment> stores) {
		this.context = context;
		this.stores = stores;
	}

	public void setStores(List<DtComment> stores) {
		this.stores = stores;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (stores != null && !stores.isEmpty()) ? stores.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return (stores != null && !stores.isEmpty()) ? stores.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (stores == null || stores.isEmpty()) {
			return LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
		}
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dt_comment, parent, false);
			holder = new ViewHolder();
			holder.dt_comment_head = (ImageView) convertView.findViewById(R.id.dt_comment_head);
			holder.dt_comment_name = (TextView) convertView.findViewById(R.id.dt_comment_name);
			holder.dt_comment_time = (TextView) convertView.findViewById(R.id.dt_comment_time);
			holder.dt_comment_content = (TextView) convertView.findViewById(R.id.dt_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DtComment item = stores.get(position);
		Glide.with(context).load(item.getComment_head_icon()).placeholder(R.drawable.image_defaulticon)
				.into(holder.dt_comment_head);
		// 回复别人的评论时显示“A 回复 B”
		String name = item.getComment_nickname();
		if (item.getReply_to_nickname() != null && !"".equals(item.getReply_to_nickname())) {
			name = name + " 回复 " + item.getReply_to_nickname();
		}
		holder.dt_comment_name.setText(name);
		holder.dt_comment_content.setText(item.getContent());
		holder.dt_comment_time.setText(formatTime(item.getCreate_time()));
		return convertView;
	}

	// 相对时间，无法解析时原样显示
	private String formatTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			return RelativeDateFormat.format(sdf.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	private static class ViewHolder {
		private ImageView dt_comment_head;
		private TextView dt_comment_name, dt_comment_time, dt_comment_content;
	}
}
