/*
 * Binds article items to list rows. Each row reuses a ViewHolder, so its four views are looked up
 * once, and each picture URL goes to the shared ImageLoader.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Msg;
import com.bravafen.fyh.tool.Tools;
import com.bravafen.library.adapter.BaseAbsAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Article rows: picture, title, intro and date.
 */
public class MsgAdapter extends BaseAbsAdapter<Msg> {

    public MsgAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.photo_iv = (ImageView) convertView.findViewById(R.id.photo_iv);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Msg msg = getItem(position);
        holder.title_tv.setText(msg.title);
        holder.desc_tv.setText(msg.intro);
        holder.time_tv.setText(msg.created_at);
        // Runs on every bind, recycled rows included, so a reused row requests this item's picture
        // instead of keeping the previous one; the display options come from Tools.getListOptions.
        ImageLoader.getInstance().displayImage(msg.picture, holder.photo_iv, Tools.getListOptions());
        return convertView;
    }

    private static class ViewHolder {
        ImageView photo_iv;
        TextView title_tv;
        TextView desc_tv;
        TextView time_tv;
    }
}
