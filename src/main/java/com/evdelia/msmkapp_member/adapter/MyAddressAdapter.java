/*
 * Shows the member's saved addresses, one freshly inflated row per entry with name, phone and
 * address text. The edit icon on a row opens AddAddressActivity through the hosting
 * MyAddressActivity. It passes type 2 and the entry's fields as extras and expects a result under
 * request code 10001. setCard replaces the list and refreshes it.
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

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.AddAddressActivity;
import com.evdelia.msmkapp_member.activity.MyAddressActivity;
import com.evdelia.msmkapp_member.entity.Address;

import java.util.List;

/**
 * 收货地址列表
 */
public class MyAddressAdapter extends BaseAdapter {

    private Context context;

    private List<Address> cards;

    public MyAddressAdapter(Context context, List<Address> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setCard(List<Address> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as one row so getView can show the no-data layout; an empty list
        // gives none.
        return cards != null ? cards.size() : 1;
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
        if (cards != null && !cards.isEmpty()) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_address, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.image_address_edit = (ImageView) convertView.findViewById(R.id.image_address_edit);
            // Captured when the row is bound, so the extras reflect the list as it stood when this
            // row was built.
            final Address item = cards.get(position);
            holder.store_name.setText(item.getContact_name());
            holder.phone.setText(item.getContact_mobile());
            holder.address.setText(item.getContact_address());
            holder.image_address_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch below casts the context to MyAddressActivity, which must be the
                    // host; that activity receives the result for request code 10001.
                    Intent intent = new Intent(context, AddAddressActivity.class);
                    // Type 2 travels together with the id, name, phone and address of the tapped
                    // entry.
                    intent.putExtra("type", 2);
                    intent.putExtra("name", item.getContact_name());
                    intent.putExtra("phone", item.getContact_mobile());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("address", item.getContact_address());
                    ((MyAddressActivity) context).startActivityForResult(intent, 10001);
                }
            });

        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView store_name,phone;
        private TextView address;
        private ImageView image_address_edit;
    }

}
