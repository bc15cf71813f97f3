package com.bravafen.fyh.wheel.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter<br>
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private String[] items;

    /**
     * Constructor
     * @param context the current context
     * @param data the items
     */
    public ArrayWheelAdapter(Context context, String[] data) {
        // The array is kept by reference, so later writes to it show on the wheel.
        super(context);

        this.items = data;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indices return null, e.g. index 3 of a 3-item array.
        if (index >= 0 && index < items.length) {
            CharSequence itemText = null;
            
            T item = (T) items[index];
            // Text items are returned as they are; others go through toString().
            if (item instanceof CharSequence) {
            	itemText = (CharSequence) item;
            } else {
            	itemText = item.toString();
            }
            
            return itemText;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
