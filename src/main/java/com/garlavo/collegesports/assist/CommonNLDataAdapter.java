/*
 * Works like the list adapter but over one NLData value: the count comes from its length, items
 * from get by position, and rows from subclasses.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.garlavo.framework.application.collection.NLData;

/**
 * A list adapter over the items of an NLData array; subclasses make the rows.
 */
public abstract class CommonNLDataAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private NLData mData;

    public CommonNLDataAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /** Shows the items of this array; null or anything but an array shows none. */
    public void setData(NLData data) {
        // Every call refreshes the list at once; there is no variant that sets data quietly.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length() : 0;
    }

    @Override
    public NLData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when the data moves.
        return position;
    }
}
