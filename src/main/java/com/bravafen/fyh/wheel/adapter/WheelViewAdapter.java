package com.bravafen.fyh.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies one View per wheel slot. Valid indices run from 0 to getItemsCount() - 1; slots with no
 * item use getEmptyItem. Both view methods may get a convertView to reuse. Registered observers
 * are how data changes reach the wheel.
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * @param observer the object that gets notified when the data set changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Gets the View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file.
     * @param index the item index
     * @param convertView the old view to reuse, if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets the View that displays a null item in the data set. You can either
     * create a View manually or inflate it from an XML layout file.
     * @param convertView the old view to reuse, if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the null item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
}
