/*
 * Shows region names in rows built in code rather than from a layout. Each row is a single
 * TextView, which recycling can reuse directly.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravafen.fyh.model.Region;
import com.bravafen.library.adapter.BaseAbsAdapter;

/**
 * One row per region showing its name.
 */
public class RegionAdapter extends BaseAbsAdapter<Region> {

    public RegionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name_tv = (TextView) convertView;
        if (name_tv == null) {
            name_tv = new TextView(mContext);
            // 15 dp in pixels: at density 2.0 this gives 30 px of padding on each side, and the
            // cast drops any fraction.
            int pad = (int) (15 * mContext.getResources().getDisplayMetrics().density);
            name_tv.setPadding(pad, pad, pad, pad);
            name_tv.setGravity(Gravity.CENTER_VERTICAL);
            name_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name_tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            // AbsListView.LayoutParams is the type a list parent expects for its children. The row
            // fills the width and wraps the height of its text.
            name_tv.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        name_tv.setText(getItem(position).name);
        return name_tv;
    }
}
