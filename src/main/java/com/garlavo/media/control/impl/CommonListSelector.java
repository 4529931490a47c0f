/*
 * Abstract selector whose popup content is a ListView driven by an inner BaseAdapter. Subclasses
 * supply the row count, titles and descriptions through getCount, getTitle and getDescription.
 * notifyDataSetChanged and notifyDataSetInvalidated first run onDataSetChanged, then notify the
 * adapter. onDataSetChanged caches the count, clamps the selection and refreshes the title and
 * description views on the selector itself. Rows are inflated from a configurable layout or fall
 * back to a plain text view. A weak map records which layout built each row, so a recycled view
 * from another layout is replaced. Row clicks reach onItemClick, which by default dismisses the
 * popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.R;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class CommonListSelector extends CommonBaseSelector {

    private CommonListAdapter mAdapter;

    /**
     * -1 means nothing is selected; onDataSetChanged caps this at count - 1.
     */
    private int mSelection;

    /**
     * Copy of getCount taken in onDataSetChanged and reported by the adapter, so new data shows
     * only after a notify call.
     */
    private int mCount;

    private LayoutInflater mLayoutInflater;

    private OnListItemClickListener mOnListItemClickListener;

    /**
     * True only while setItemsLayout notifies the adapter; getView builds fresh rows while it is
     * set.
     */
    private boolean mChangingLayout;

    /**
     * Layout each item view was built from, so views from an old layout are not reused.
     */
    private final Map<View, Integer> mItemLayouts = new WeakHashMap<View, Integer>();

    /**
     * Ids of the title and description views inside the selector itself; -1 leaves that view
     * untouched.
     */
    private int mTitleId;

    private int mDescriptionId;

    /**
     * Row layout resource; any value not above zero makes createItem use SimpleItemLayout.
     */
    private int mItemsLayout;

    private int mItemsTitleId;

    private int mItemsDescriptionId;

    private int mItemsMaximumVisibleCount;

    public CommonListSelector(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonListSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        mSelection = -1;
        mTitleId = -1;
        mDescriptionId = -1;
        mItemsLayout = -1;
        mItemsTitleId = -1;
        mItemsDescriptionId = -1;
        mItemsMaximumVisibleCount = -1;
        mLayoutInflater = LayoutInflater.from(context);
        initStyleable(context, attrs);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray x = context.obtainStyledAttributes(attrs, R.styleable.M_CommonListSelector, 0, 0);
            mTitleId = x.getResourceId(0, mTitleId);
            mDescriptionId = x.getResourceId(1, mDescriptionId);
            mItemsLayout = x.getResourceId(2, mItemsLayout);
            mItemsTitleId = x.getResourceId(3, mItemsTitleId);
            mItemsDescriptionId = x.getResourceId(4, mItemsDescriptionId);
            mItemsMaximumVisibleCount = x.getResourceId(5, mItemsMaximumVisibleCount);
            x.recycle();
            // When the row ids are not set, they fall back to the selector's own ids, so one pair
            // of ids can serve both. This applies only when attributes are given.
            if (mItemsTitleId == -1) {
                mItemsTitleId = mTitleId;
            }
            if (mItemsDescriptionId == -1) {
                mItemsDescriptionId = mDescriptionId;
            }
        }
    }

    @Override
    protected View createPopupContent() {
        return new ListView(getContext());
    }

    @Override
    protected void onPopupContentChanged(View view) {
        super.onPopupContentChanged(view);
        // Each new content view gets the shared adapter and click listener; anything other than a
        // ListView raises IllegalStateException.
        if (!(view instanceof ListView)) {
            throw new IllegalStateException("Content must extents list view.");
        }
        final ListView curr = (ListView) view;
        curr.setAdapter(getAdapter());
        curr.setOnItemClickListener(getOnItemClickListener());
    }

    public void setItemsLayout(final int layout) {
        mItemsLayout = layout;
        mChangingLayout = true;
        try {
            getAdapter().notifyDataSetChanged();
        } finally {
            mChangingLayout = false;
        }
    }

    public void setIds(final int title, final int description) {
        mTitleId = title;
        mDescriptionId = description;
        // Refreshes the selector's labels at once, but only when the current selection is within
        // the row count.
        updateSelector();
    }

    public void setItemsIds(final int title, final int description) {
        mItemsTitleId = title;
        mItemsDescriptionId = description;
        getAdapter().notifyDataSetInvalidated();
    }

    public void setItemsMaximumVisibleCount(final int count) {
        mItemsMaximumVisibleCount = count;
    }

    public void setSelection(final int position) {
        // Only stores the value; rows and selector labels reflect it after a notify call, and
        // onDataSetChanged may clamp it.
        mSelection = position;
    }

    public int getSelection() {
        return mSelection;
    }

    public void notifyDataSetChanged() {
        onDataSetChanged();
        getAdapter().notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        onDataSetChanged();
        getAdapter().notifyDataSetInvalidated();
    }

    protected void onDataSetChanged() {
        // A negative count is treated as zero. For example, a count of 3 with selection 5 clamps
        // the selection to 2, and a count of 0 forces it to -1.
        final int count = Math.max(getCount(), 0);
        mCount = count;
        mSelection = Math.min(mSelection, count - 1);
        updateSelector();
    }

    protected abstract int getCount();

    protected abstract CharSequence getTitle(final int position);

    protected abstract CharSequence getDescription(final int position);

    protected void onItemClick(final int position) {
        // Subclasses that override this should call super so the popup still closes on a click.
        dismissPopup();
    }

    protected View createItem(final ViewGroup root) {
        // Inflated with attachToRoot false so the list supplies layout params without the view
        // being added to it here.
        return mItemsLayout > 0 ? mLayoutInflater.inflate(mItemsLayout, root, false) : new SimpleItemLayout(getContext());
    }

    protected void updateSelector(final int position) {
        update(this, mTitleId, mDescriptionId, position);
    }

    protected void updateItem(final View item, final int position) {
        // SimpleItemLayout rows show title and description as one text and never show a checked
        // state.
        if (item instanceof SimpleItemLayout) {
            final CharSequence title = getTitle(position);
            final CharSequence description = getDescription(position);
            ((SimpleItemLayout) item).update(title, description);
        } else {
            // Only the row at the current selection is checked, so the selection must be set
            // before the adapter is notified.
            if (item instanceof Checkable) {
                ((Checkable) item).setChecked(position == getSelection());
            }
            update(item, mItemsTitleId, mItemsDescriptionId, position);
        }
    }

    private void updateSelector() {
        final int selection = getSelection();
        // Skipped while no valid row is selected, which leaves the previous labels in place.
        if (selection >= 0 && selection < mCount) {
            updateSelector(selection);
        }
    }

    private void update(final View view, final int title, final int desc, final int pos) {
        // An id of -1, a missing view or a view that is not a TextView is skipped without error.
        if (title != -1) {
            final View text = view.findViewById(title);
            if (text instanceof TextView) {
                ((TextView) text).setText(getTitle(pos));
            }
        }
        if (desc != -1) {
            final View text = view.findViewById(desc);
            if (text instanceof TextView) {
                ((TextView) text).setText(getDescription(pos));
            }
        }
    }

    private CommonListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonListAdapter();
        }
        return mAdapter;
    }

    private OnListItemClickListener getOnItemClickListener() {
        if (mOnListItemClickListener == null) {
            mOnListItemClickListener = new OnListItemClickListener();
        }
        return mOnListItemClickListener;
    }

    private static class SimpleItemLayout extends TextView {
        SimpleItemLayout(final Context context) {
            super(context);
        }

        void update(final CharSequence title, final CharSequence description) {
            if (title != null) {
                setText(title);
                // The description follows the title after a space only when a title exists;
                // without a title, the description is shown alone.
                if (description != null) {
                    append(" ");
                    append(description);
                }
            } else {
                setText(description);
            }
        }
    }

    private class OnListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> root, final View view, final int pos, final long id) {
            CommonListSelector.this.onItemClick(pos);
        }
    }

    private class CommonListAdapter extends BaseAdapter {
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row is created when there is nothing to recycle, during setItemsLayout, or
            // when mItemLayouts shows the recycled view came from another layout. For example,
            // after a layout switch, a convertView recorded under the old id is discarded.
            if (convertView == null || mChangingLayout
                    || !Integer.valueOf(mItemsLayout).equals(mItemLayouts.get(convertView))) {
                convertView = createItem(parent);
                mItemLayouts.put(convertView, mItemsLayout);
            }
            updateItem(convertView, position);
            return convertView;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public Object getItem(final int position) {
            // Rows are described through getTitle and getDescription, so no item object is
            // exposed.
            return null;
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }

}
