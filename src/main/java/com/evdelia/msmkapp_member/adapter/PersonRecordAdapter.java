/*
 * Builds rows of personal request records. Each row shows the record id, the category and template
 * title joined with "/", a yuan amount, the merchant name, and a status label derived from the
 * state code and grab count. Each row is freshly inflated; a null list gives a single no-data row,
 * and setCard swaps the list and redraws.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.PersonMadeRecord;

import java.text.DecimalFormat;
import java.util.List;

public class PersonRecordAdapter extends BaseAdapter{
	
	private Context context;
	private List<PersonMadeRecord> cards;
	private DecimalFormat df;
	
	public PersonRecordAdapter(Context context, List<PersonMadeRecord> cards) {
		this.context = context;
		this.cards = cards;
	}
	
	@Override
	public int getCount() {
		return cards==null?1:cards.size();
	}
	
	public void setCard(List<PersonMadeRecord> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}
	
	/**
	 * Uses the same two-decimal format as elsewhere: 12.5 becomes "12.50", which is shown below as
	 * "￥12.50元".
	 */
	public String getTwo(double number){
		df = new DecimalFormat("######0.00");
		String money = df.format(number);
		return money;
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
			// Because a new row is inflated on each call, the merchant layouts start visible, and
			// hiding them for one record never affects another.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_person_record, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}
		else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
			return convertView ; 
		}
		viewHolder.store_name=(TextView) convertView.findViewById(R.id.store_name);
		viewHolder.demand_id=(TextView) convertView.findViewById(R.id.demand_id);
		viewHolder.demand_classify=(TextView) convertView.findViewById(R.id.demand_classify);
		viewHolder.money=(TextView) convertView.findViewById(R.id.money);
		viewHolder.demand_state=(TextView) convertView.findViewById(R.id.demand_state);
		viewHolder.layout_store_name=(LinearLayout) convertView.findViewById(R.id.layout_store_name);
		viewHolder.layout_money=(LinearLayout) convertView.findViewById(R.id.layout_money);
		// The item is final so it can be used by code declared inside this method.
		final PersonMadeRecord item = cards.get(position); 
		viewHolder.demand_id.setText(item.getDemand_id());
		viewHolder.demand_classify.setText(item.getCategory_name()+"/"+item.getTemplate_title());
		// Both merchant sections are hidden when the name is the empty string or the merchant id
		// is null. A null name with a set id keeps them shown, because "".equals(null) is false.
		if("".equals(item.getMerchant_name())||item.getMerchant_id()==null){
			viewHolder.layout_store_name.setVisibility(View.GONE);
			viewHolder.layout_money.setVisibility(View.GONE);
		}
		viewHolder.money.setText("￥"+getTwo(item.getAmount())+"元");
		viewHolder.store_name.setText(item.getMerchant_name());
		String state=item.getState();
		// State codes map to labels: 11 is confirmed, 03 expired and 00 awaiting publication. Code
		// 02 depends on the grab count: published at 0, awaiting confirmation otherwise. Any other
		// code clears the text.
		if("11".equals(state)){
			viewHolder.demand_state.setText("已确认");
		}else if("02".equals(state)){
			if(item.getGrab_count()==0){
				viewHolder.demand_state.setText("已发布");
			}else{
				viewHolder.demand_state.setText("待确认");
			}
		}else if("03".equals(state)){
			viewHolder.demand_state.setText("已过期");
		}else if("00".equals(state)){
			viewHolder.demand_state.setText("待发布");
		}else{
			viewHolder.demand_state.setText("");
		}
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView store_name,demand_id,demand_classify
		,money,demand_state;
		private LinearLayout layout_store_name,layout_money;
	}
}
