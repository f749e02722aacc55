/*
 * Feeds a ListView with one text row per string. Recycled rows are reused together with the holder
 * stored in their tag, so the text view is found only once per row view. The list is held by
 * reference, and getItemId returns the position, so ids shift when the list changes.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatia.kkl.R;

import java.util.List;

/**
 * One text row per string (item_list_text).
 */
public class ListViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public ListViewAdapter(Context context, List<String> list) {
        this.context = context;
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
        ViewHolder holder;
        // A new row gets a holder stored as its tag. A recycled row gives back that same holder
        // from its tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_text, parent, false);
            holder = new ViewHolder();
            holder.tv_text = convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_text.setText(list.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_text;
    }
}
