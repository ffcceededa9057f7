package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.Banalce;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 余额明细列表
 */
public class BalanceListAdapter extends BaseAdapter {

	private Context context;
	private List<Banalce> cards;
	private DecimalFormat df = new DecimalFormat("######0.00");

	public BalanceListAdapter(Context context, List<Banalce> cards) {
		this.context = context;
		this.cards = cards;
	}

	public void setCard(List<Banalce> cards) {
		this.cards = cards;
		notifyDataSetChanged();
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
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_packetlist, parent, false);
			holder = new ViewHolder();
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.total_balance = (TextView) convertView.findViewById(R.id.total_balance);
			holder.packet_money = (TextView) convertView.findViewById(R.id.packet_money);
			holder.reciver_time = (TextView) convertView.findViewById(R.id.reciver_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Banalce item = cards.get(position);
		// 交易类型，有商家时带上商家名
		String name = item.getTrade_type() == null ? "" : item.getTrade_type();
		if (item.getMerchant_name() != null && !"".equals(item.getMerchant_name())) {
			name = name + "  " + item.getMerchant_name();
		}
		holder.store_name.setText(name);
		holder.total_balance.setText(item.getCreate_time());
		// 金额，收入带+号
		String money = df.format(item.getAmount());
		holder.packet_money.setText(item.getAmount() > 0 ? "+" + money : money);
		holder.reciver_time.setText("余额 ￥" + df.format(item.getBalance()));
		return convertView;
	}

	private static class ViewHolder {
		private TextView store_name, total_balance, packet_money, reciver_time;
	}
}
