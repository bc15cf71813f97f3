/*
 * Renders appointment time slots and tracks one chosen slot through each item's isCheck flag.
 * setSelected rewrites the flag on every loaded item and requests a redraw. getView reads the flag
 * to switch a row between the plain look and the highlighted one. Rows reuse a ViewHolder, so the
 * two TextViews are looked up only when a row is first inflated.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Appointment;
import com.bravafen.library.adapter.BaseAbsAdapter;

/**
 * Time slot rows; the slot marked with setSelected is highlighted.
 */
public class AppointmentAdapter extends BaseAbsAdapter<Appointment> {

    public AppointmentAdapter(Context context) {
        super(context);
    }

    /**
     * Marks the row at position as chosen and every other row as not chosen.
     */
    public void setSelected(int position) {
        // Clearing every other flag keeps at most one slot chosen; a position outside
        // 0..getCount()-1 clears them all.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).isCheck = i == position;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_appointment_list_item, parent, false);
            holder = new ViewHolder();
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Appointment appointment = getItem(position);
        holder.time_tv.setText(appointment.time);
        // A chosen row shows 已选择 in place of its state, and a null state shows as empty.
        holder.state_tv.setText(appointment.isCheck ? "已选择" : (appointment.state == null ? "" : appointment.state));
        int textColor = appointment.isCheck ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);
        holder.time_tv.setTextColor(textColor);
        holder.state_tv.setTextColor(textColor);
        // Both colours are set on every bind, so a recycled row that was highlighted does not keep
        // its old colours.
        convertView.setBackgroundColor(appointment.isCheck ? Color.rgb(0xF0, 0x85, 0x19) : Color.WHITE);
        return convertView;
    }

    private static class ViewHolder {
        TextView time_tv;
        TextView state_tv;
    }
}
