/*
 * Supplies wheel item labels from a list of Region objects. Each label is the element's name if it
 * is a Region, or its toString() otherwise. The item count is the list size, and the list
 * reference is kept as given rather than copied here.
 */
package com.bravafen.fyh.wheel.adapter;

import android.content.Context;

import com.bravafen.fyh.model.Region;

import java.util.List;

public class ArrayObjectWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private List<Region> items;

    /**
     * Constructor
     * @param context the current context
     * @param provinceList the items
     */
    public ArrayObjectWheelAdapter(Context context, List<Region> provinceList) {
        super(context);
        this.items = provinceList;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence itemText = null;
        // Indices outside 0..size-1 skip this block and return null; for example, index 5 on a
        // 5-item list has no label.
        if (index >= 0 && index < items.size()) {

            T item = (T) items.get(index);
            if (item instanceof Region) {
                itemText = ((Region) item).name;
            } else {
                itemText = item.toString();

            }

        }
        return itemText;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
