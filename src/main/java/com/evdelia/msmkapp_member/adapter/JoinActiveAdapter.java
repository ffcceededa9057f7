/*
 * Lists orders from activities the member has joined, inflating a fresh row for every position and
 * showing each amount to two decimals with a payment status label. Each row's delete icon passes
 * the order id and position to the hosting JoinActiveListActivity, so the adapter must be built
 * with that activity as its context. setCard swaps in a new list and redraws the rows.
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
import com.evdelia.msmkapp_member.activity.JoinActiveListActivity;
import com.evdelia.msmkapp_member.entity.Order;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 已经参加过的活动列表
 */
public class JoinActiveAdapter extends BaseAdapter {

    private Context context;

    private List<Order> cards;

    /**
     * Replaced on every getTwo call; carries nothing between rows.
     */
    private DecimalFormat df;
    public JoinActiveAdapter(Context context, List<Order> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setCard(List<Order> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as one row, which getView fills with the no-data layout; an empty
        // list gives zero rows.
        return cards != null ? cards.size() : 1;
    }
    /**
     *  保留两位小数
     * @param number  数字
     */
    public String getTwo(double number){
        // The pattern keeps at least one integer digit and exactly two decimals; for example,
        // 3.456 becomes "3.46" and 0.5 becomes "0.50".
        df = new DecimalFormat("######0.00");
        String money=df.format(number);
        return money;
    }
    @Override
    public Object getItem(int position) {
        return cards != null ? cards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每次都重新加载布局，不复用 convertView
        ViewHolder holder;
        // Both the data row and the no-data row are inflated new, so the ViewHolder tag is set but
        // never read back.
        if (cards != null && !cards.isEmpty()) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activeorder_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.order_pay_money = (TextView) convertView.findViewById(R.id.order_pay_money);
            holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
            holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
            holder.store_item_image = (ImageView) convertView.findViewById(R.id.store_item_image);
            holder.address_delete = (ImageView) convertView.findViewById(R.id.address_delete);
            final Order item = cards.get(position);
            holder.store_name.setText(item.getMerchant_name());
            holder.order_time.setText(item.getCreat_time());
            holder.order_id.setText(item.getOrder_id());
            // An order_state of "00" with a state of "00" means waiting for confirmation, an
            // order_state of "00" with any other state means unpaid, and any other order_state
            // counts as paid.
            if("00".equals(item.getOrder_state())){
                if("00".equals(item.getState())){
                    holder.order_pay_money.setText("￥"+getTwo(item.getAmount())+"  (待确认)");
                }else {
                    holder.order_pay_money.setText("￥"+getTwo(item.getAmount())+"  (未支付)");
                }
            }else{
                holder.order_pay_money.setText("￥ "+getTwo(item.getAmount())+"  (已支付)");
            }

            Glide.with(context).load(item.getLogo()).placeholder(R.drawable.image_loading2).into(holder.store_item_image);
            // The cast fails unless the context is a JoinActiveListActivity; position is captured
            // for each row so the dialog knows which entry to remove.
            holder.address_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JoinActiveListActivity)context).deleteDialog(item.getOrder_id(), position);
                }
            });
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView store_name,order_time,order_pay_money,order_id;
        private ImageView store_item_image,address_delete;
    }

}
