/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue as text and marks the
 * item at one index.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bravafen.fyh.wheel.adapter.AbstractWheelTextAdapter;

/**
 * Wheel adapter over the numbers min..max (index 0 is min) that marks the item at index current.
 */
public class DateNumericAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final int current;

    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.current = current;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included: min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index gives null; index 3 with min 2000 gives "2003".
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    protected void configureTextView(TextView view, int index) {
        super.configureTextView(view, index);
        // current is an index, not a value: with min 1990, current 10 marks 2000.
        if (index == current) {
            view.setTextColor(0xFF0000F0);
        }
    }
}
