package com.bravafen.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses write getView. The adapter keeps its own copy of the list given to setDataSource,
 * so a caller may change its list afterwards; the rows change on the next setDataSource.
 */
public abstract class BaseAbsAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDataSource = new ArrayList<T>();

    public BaseAbsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDataSource(List<T> dataSource) {
        mDataSource = dataSource == null ? new ArrayList<T>() : new ArrayList<T>(dataSource);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public T getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
