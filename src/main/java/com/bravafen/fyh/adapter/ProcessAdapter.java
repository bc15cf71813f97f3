/*
 * Lists procedure steps as plain strings, with a running number beside each.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravafen.fyh.R;
import com.bravafen.library.adapter.BaseAbsAdapter;

/**
 * Numbered procedure steps, one step text per row.
 */
public class ProcessAdapter extends BaseAbsAdapter<String> {

    public ProcessAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_tab_process_list_item, parent, false);
            holder = new ViewHolder();
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The number comes from the row position and is not stored: position 0 shows "1", so
        // removing or reordering items renumbers the rows.
        holder.title_tv.setText(String.valueOf(position + 1));
        holder.content_tv.setText(getItem(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView title_tv;
        TextView content_tv;
    }
}
