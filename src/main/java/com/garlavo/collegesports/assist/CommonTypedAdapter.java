/*
 * Flattens a list of TypedGroup objects into one row sequence for a list view, where each group
 * gives a header row followed by its list items. onChanged records each header's row position as a
 * key in a SparseArray. adjustDataPosition walks those keys to turn a row position into a group
 * and an index inside that group's list. getItem and the view type methods build on that mapping.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.garlavo.collegesports.bean.collection.TypedGroup;

import java.util.List;

public abstract class CommonTypedAdapter<T> extends BaseAdapter {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_DATA = 1;

    /**
     * Keyed by header row position, in ascending order because onChanged appends positions as it
     * goes.
     */
    private final SparseArray<TypedGroup<T>> mArray;
    /**
     * Scratch output for adjustDataPosition, shared by getItem and getDataPosition.
     */
    private final int[] mPosition;
    private List<TypedGroup<T>> mData;

    private final Context mContext;
    private final LayoutInflater mInflater;

    private int mCount;

    public CommonTypedAdapter(final Context context) {
        mPosition = new int[3];
        mArray = new SparseArray<TypedGroup<T>>();

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public T getItem(final int position) {
        if (adjustDataPosition(position, mPosition)) {
            final TypedGroup<T> group = mArray.get(mPosition[0]);
            return group.list != null ? group.list.get(mPosition[1]) : null;
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return isDataPosition(position) ? getDataViewType(position) : getHeaderViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Subclass overrides of the header and data view types must return values from 0 to 2.
        return 3;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setData(final List<TypedGroup<T>> data) {
        setData(data, true);
    }

    /**
     * The header index and the count are rebuilt only when notify is true. With false, they still
     * describe the previous data.
     */
    public void setData(final List<TypedGroup<T>> data, final boolean notify) {
        mData = data;
        if (notify) {
            onChanged();
            notifyDataSetChanged();
        }
    }

    public List<TypedGroup<T>> getData() {
        return mData;
    }

    public boolean isDataPosition(final int position) {
        return mArray.indexOfKey(position) < 0;
    }

    public int getDataPosition(final int position) {
        return adjustDataPosition(position, mPosition) ? mPosition[1] : -1;
    }

    /**
     * Precondition: position must be a header row, as for getHeaderItem; otherwise SparseArray.get
     * returns null and this throws.
     */
    public int getHeaderType(final int position) {
        return mArray.get(position).type;
    }

    public Object getHeaderItem(final int position) {
        return mArray.get(position).object;
    }

    public int getHeaderViewType(final int position) {
        return VIEW_TYPE_HEADER;
    }

    public int getDataViewType(final int position) {
        return VIEW_TYPE_DATA;
    }

    /**
     * Returns the group whose header is at or before the given position. With no groups, the
     * lookup uses key -1 and returns null.
     */
    public TypedGroup<T> getGroup(final int position) {
        int group = -1;
        int curr = -1;

        final int size = mArray.size();
        for (int i = 0; i < size; i++) {
            curr = mArray.keyAt(i);
            if (curr == position) {
                // match group;
                group = curr;
                break;
            }
            else if (curr > position) {
                // in group;
                break;
            }

            // outside of group;
            group = curr;
        }

        return mArray.get(group);
    }

    /**
     * Example: for groups of sizes 2 and 3, the headers sit at 0 and 3. Position 5 passes both
     * keys, and index grows by 2 + 1 after group 0, so the array gets 3 and 5 - 3 - 1 = 1. A
     * header position returns false and leaves the array unchanged.
     */
    public boolean adjustDataPosition(final int position, final int[] array) {
        int group = -1;
        int curr = -1;

        int index = 0;
        final int size = mArray.size();
        for (int i = 0; i < size; i++) {
            curr = mArray.keyAt(i);
            if (curr == position) {
                // match group;
                return false;
            }
            else if (curr > position) {
                // in group;
                break;
            }

            // outside of group;
            if (group != -1) {
                index += size(mArray.get(group)) + 1;
            }
            group = curr;
        }

        array[0] = group;
        array[1] = position - index - 1;

        return true;
    }

    /**
     * Each group takes one header row plus its items, so sizes 2 and 3 give keys 0 and 3 and a
     * count of 7. A group with a null list still takes its header row.
     */
    private void onChanged() {
        mCount = 0;
        mArray.clear();

        if (mData != null) {
            for (final TypedGroup<T> group : mData) {
                mArray.append(mCount, group);
                mCount += size(group) + 1;
            }
        }
    }

    private static final int size(final TypedGroup<?> group) {
        return group.list != null ? group.list.size() : 0;
    }
}
