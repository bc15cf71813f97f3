package com.bravafen.fyh.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bravafen.fyh.wheel.adapter.ArrayWheelAdapter;

/**
 * Wheel adapter over fixed texts (month names) that marks the item at index current.
 */
public class DateArrayAdapter extends ArrayWheelAdapter<String> {

    private final int current;

    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context, items);
        this.current = current;
    }

    @Override
    protected void configureTextView(TextView view, int index) {
        super.configureTextView(view, index);
        if (index == current) {
            view.setTextColor(0xFF0000F0);
        }
    }
}
