/*
 * Binds message titles and contents to a ListView, inflating a new row each time and showing a
 * no-data row when the list is null; setCard replaces the list and refreshes it.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.Message;

import java.util.List;

/**
 *  消息列表
 */
public class MessageListAdapter extends BaseAdapter {

    private Context context;

    private List<Message> cards;

    public MessageListAdapter(Context context, List<Message> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setCard(List<Message> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list still yields one row for the no-data layout, while an empty list yields
        // none.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_messge_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            // The title goes into the view with id store_name and the content into the view with
            // id content.
            Message item= cards.get(position);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.store_name.setText(item.getTitle());
            holder.content.setText(item.getContent());
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView store_name,content;
    }

}
