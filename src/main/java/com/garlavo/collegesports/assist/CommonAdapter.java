/*
 * Keeps a list for the adapter and reports its size and items by position; row views are left to
 * subclasses, which use getContext and getInflater.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses make the rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Wildcard type: the list may hold any subtype of T, so getData hands it back through an
     * unchecked cast.
     */
    private List<? extends T> mData;

    public CommonAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /** Shows these items; null shows none. */
    public void setData(List<? extends T> data) {
        setData(data, true);
    }

    /** @param notify refresh the list now */
    public void setData(List<? extends T> data, boolean notify) {
        // The list is kept, not copied, so changes made to it later show at the next refresh.
        mData = data;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setData(T[] data) {
        // Arrays.asList wraps the array without copying, so the shown items follow later writes to
        // that array.
        setData(data != null ? Arrays.asList(data) : null);
    }

    @SuppressWarnings("unchecked")
    public List<T> getData() {
        return (List<T>) mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items move.
        return position;
    }
}
