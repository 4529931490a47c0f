/*
 * Base PagerAdapter that holds a list of items and an optional LayoutInflater for subclasses that
 * build pages. The page count follows the list size, and a null list means zero pages.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;

import java.util.List;

public abstract class CommonPagerAdapter<T> extends PagerAdapter {

    private List<? extends T> mData;
    private LayoutInflater mInflater;

    public CommonPagerAdapter() {
        this(null);
    }

    public CommonPagerAdapter(final Context context) {
        mInflater = context != null ? LayoutInflater.from(context) : null;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public T getItem(final int position) {
        return mData != null ? mData.get(position) : null;
    }

    public void setData(final List<? extends T> data) {
        setData(data, true);
    }

    /**
     * Stores the caller's list itself. Pass notify as false to hold back notifyDataSetChanged.
     */
    public void setData(final List<? extends T> data, final boolean notify) {
        mData = data;
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
