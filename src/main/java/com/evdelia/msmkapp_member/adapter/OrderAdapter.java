/*
 * Shows the member's orders in a ListView, reusing a recycled row when it carries a ViewHolder tag
 * and falling back to a no-data row for a null list. Each row shows merchant, time, id and amount.
 * It also shows a status text derived from order_state and state, a category taken from substrings
 * of the order id, and an action button whose label depends on the status. Tapping the button
 * reads its label to choose which web page WebActivity opens. That activity is started for a
 * result through the hosting OrderActivity with request code 10001.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.OrderActivity;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.Order;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  我的订单列表
 */
public class OrderAdapter extends BaseAdapter {
    private Context context;

    private List<Order> cards;

    /**
     * Replaced on each getTwo call.
     */
    private DecimalFormat df;

    public OrderAdapter(Context context, List<Order> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setCard(List<Order> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as one row for the no-data layout; an empty list gives zero rows.
        return cards != null ? cards.size() : 1;
    }
    /**
     * 2位小数
     * @param number  数字
     */
    public String getTwo(double number){
        // Two fixed decimals with at least one integer digit, so 12.5 gives "12.50"; no currency
        // sign is added here.
        df = new DecimalFormat("######0.00");
        String mo=df.format(number);
        return mo;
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
        ViewHolder holder;
        if (cards != null && !cards.isEmpty()) {
            // 无数据时的布局没有 ViewHolder，不能复用
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Views are looked up again on every bind, even when the holder came from a reused
            // row, so the holder is refilled rather than relied on.
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.order_classify = (TextView) convertView.findViewById(R.id.order_classify);
            holder.order_money = (TextView) convertView.findViewById(R.id.order_money);
            holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
            holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
            holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
            holder.pay = (TextView) convertView.findViewById(R.id.pay);
            holder.store_item_image = (ImageView) convertView.findViewById(R.id.store_item_image);
            final Order item = cards.get(position);
            holder.store_name.setText(item.getMerchant_name());
            holder.order_time.setText(item.getCreat_time());
            holder.order_id.setText(item.getOrder_id());
            holder.order_money.setText(getTwo(item.getAmount()));

            Glide.with(context).load(item.getLogo()).placeholder(R.drawable.image_loading2).into(holder.store_item_image);
            // An order_state of "00" with a state of "00" shows waiting for confirmation and hides
            // the button. An order_state of "00" with any other state shows unpaid with a pay
            // button. An order_state of "01" shows paid with a view-comment or write-comment
            // button, depending on whether is_comment is "1". Any other value blanks the status
            // and hides the button. Each branch sets visibility explicitly, so a reused row never
            // keeps a stale button.
            if("00".equals(item.getOrder_state())){
                if("00".equals(item.getState())){
                    holder.order_state.setText("待确认");
                    holder.pay.setVisibility(View.GONE);
                }else {
                    holder.order_state.setText("待支付");
                    holder.pay.setVisibility(View.VISIBLE);
                    holder.pay.setText("去支付");
                }

            }else if("01".equals(item.getOrder_state())){
                holder.order_state.setText("已支付");
                holder.pay.setVisibility(View.VISIBLE);
                if("1".equals(item.getIs_comment())){
                    holder.pay.setText("查看评论");
                }else {
                    holder.pay.setText("去评论");
                }
            }else{
                holder.order_state.setText("");
                holder.pay.setVisibility(View.GONE);
            }
            // The first match wins in this order, so an id containing both "Demand" and "sp" is
            // labelled as a private custom order; the "sp" check is case-sensitive, and ids
            // matching none get the regular-order label.
            if(item.getOrder_id().contains("Demand")){
                holder.order_classify.setText("私人订制");
            }else if(item.getOrder_id().contains("Marketing")){
                holder.order_classify.setText("营销活动");
            }else if(item.getOrder_id().contains("sp")){
                holder.order_classify.setText("特购");
            }else{
                holder.order_classify.setText("普通订单");
            }
            // Final copy of the holder so the click listener can read the button label when it is
            // clicked.
            final ViewHolder holderRef = holder;
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    Map<String, String> parmaters = new HashMap<>();
                    // The branch is chosen from the button's label at click time, not from the
                    // order fields, so the labels set above and the strings compared here must
                    // stay identical. If none match, the activity is still started, without url or
                    // title extras.
                    String payText = holderRef.pay.getText().toString();
                    Intent intent = new Intent(context, WebActivity.class);
                    if ("去支付".equals(payText)) {
                        // The order is read through cards.get(position) at click time, so it comes
                        // from whatever list setCard last installed; the pay page gets the order
                        // id in its query string.
                        url = "http://www.member-app.example/msmkPayProject/pay/index?order_id="+cards.get(position).getOrder_id()+"&returnurl=&transfer=Android";
                        intent.putExtra("url", url);
                        intent.putExtra("title", "订单详情");
                    } else if ("去评论".equals(payText)) {
                        // The write-comment page receives order id, merchant id, member id, token
                        // and a transfer flag, turned into a suffix by HttpConnUtil.getUrl.
                        parmaters.put("orderId", cards.get(position).getOrder_id());
                        parmaters.put("merchantId", cards.get(position).getMerchant_id());
                        parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                        parmaters.put("token", ZSBStoreApplication.USER.getToken());
                        parmaters.put("transfer", "Android");
                        url = "http://www.member-app.example/CEndForBrowser/loginregister/me-rated.html" + HttpConnUtil.getUrl(parmaters);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "评论");
                    }else if ("查看评论".equals(payText)) {
                        // The view-comments page receives merchant id, member id and the transfer
                        // flag, without the token.
                        parmaters.put("merchantId", cards.get(position).getMerchant_id());
                        parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                        parmaters.put("transfer", "Android");
                        url = "http://www.member-app.example/CEndForBrowser/loginregister/shop-remarks.html" + HttpConnUtil.getUrl(parmaters);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "查看评论");
                    }
                    ((OrderActivity) context).startActivityForResult(intent, 10001);

                }
            });
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView store_name, order_money, order_time, order_state, order_id, order_classify,pay;
        private ImageView store_item_image;
    }
}
