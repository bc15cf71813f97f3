package com.bravafen.fyh.adapter;

import android.content.Context;

import com.bravafen.fyh.wheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

/**
 * Wheel adapter over a list of strings that may be set after the wheel got the adapter.
 */
public class WheelStringAdapter extends AbstractWheelTextAdapter {

    private List<String> data;

    public WheelStringAdapter(Context context) {
        super(context);
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return data.get(index);
        }
        return null;
    }
}
