/*
 * Builds the rows of a list of received packets. Each row shows the merchant name, the received
 * amount as "￥ " plus the two-decimal string from getTwo, the receive time, and a label chosen
 * from the bonus type code. A null list gives a count of one, and that row is the no-data layout;
 * setCard swaps the list and asks the list view to redraw.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.Packet;

import java.text.DecimalFormat;
import java.util.List;

public class PacketListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Packet> cards;
	private DecimalFormat df;
	
	public PacketListAdapter(Context context, List<Packet> cards) {
		this.context = context;
		this.cards = cards;
	}
	
	@Override
	public int getCount() {
		// A null list yields one row, which getView fills with the no-data layout. An empty
		// non-null list yields zero rows, so getView is not called.
		return cards==null?1:cards.size();
	}
	
	public void setCard(List<Packet> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}
	
	/**
	 * Formats with at least one integer digit, exactly two decimals and no grouping: 3.5 gives
	 * "3.50" and 12345.6 gives "12345.60". A new formatter is built on each call.
	 */
	public String getTwo(double number){
		df = new DecimalFormat("######0.00");
		String money = df.format(number);
		return money;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for the single no-data row that a null list produces.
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
			// Each call inflates a new row and holder instead of reusing convertView, so nothing
			// bound for an earlier item carries over.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_packetlist, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}
		else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
			return convertView ; 
		}
		viewHolder.store_name=(TextView) convertView.findViewById(R.id.store_name);
		viewHolder.total_balance=(TextView) convertView.findViewById(R.id.total_balance);
		viewHolder.packet_money=(TextView) convertView.findViewById(R.id.packet_money);
		viewHolder.reciver_time=(TextView) convertView.findViewById(R.id.reciver_time);
		Packet item = cards.get(position); 
		viewHolder.store_name.setText(item.getMerchant_name());
		viewHolder.packet_money.setText("￥ "+getTwo(item.getReceive_amount()));
		// The receive time goes into the total_balance view, and the bonus label below goes into
		// reciver_time.
		viewHolder.total_balance.setText(item.getReceive_time());
		String str=item.getBonus_type();
		// Codes 01 to 05 map to the consumption, merchant, member, marketing and community packet
		// labels. Any other code leaves reciver_time with its layout text.
		if("01".equals(str)){
			viewHolder.reciver_time.setText("消费红包");
		}else if("02".equals(str)){
			viewHolder.reciver_time.setText("商家红包");
		}else if("03".equals(str)){
			viewHolder.reciver_time.setText("会员红包");
		}else if("04".equals(str)){
			viewHolder.reciver_time.setText("营销红包");
		}else if("05".equals(str)){
			viewHolder.reciver_time.setText("社群红包");
		}
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView store_name,total_balance,packet_money
		,reciver_time;
	}
	
}
