/*
 * Turns getItemText into one-line, centred TextViews for the wheel. A passed TextView is reused
 * and one is created otherwise, and the styling goes through an overridable hook.
 */
package com.bravafen.fyh.wheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose item views are centred TextViews showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returns null for indexes outside 0..getItemsCount()-1, which the wheel uses to leave
        // rows before the first and after the last item blank.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        // Called on every bind, including for reused views, so an override that marks one item
        // must also reset the style of the others.
        configureTextView(view, index);
        return view;
    }

    /**
     * Sets the style of the item at index; subclasses may override to mark an item.
     */
    protected void configureTextView(TextView view, int index) {
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        // The 8dp vertical padding helps set the row height that the wheel measures from item 0.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setLines(1);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
