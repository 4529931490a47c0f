/*
 * Extends ListView with "load more" paging: when enabled, the caller's adapter is wrapped so that
 * one extra indicator row is added after the real items. Scrolling near the end, or clicking that
 * indicator, calls startLoading. startLoading sets the loading flag and asks the
 * OnPagingRequestedListener for the next page. The caller is expected to append data and call
 * setLoading(false) afterwards, and to call setMore(false) once nothing is left. The indicator row
 * exists only while paging is enabled, more data is flagged and an indicator view is set. Each of
 * those setters makes the wrapper recount so the row appears or disappears.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.garlavo.android.collegesports.basename.R;

public class PagingListView extends ListView {
    public static final int ITEM_VIEW_TYPE_INDICATOR = -3;
    private static final int DEFAULT_TRIGGER = 1;
    /**
     * Clicks on the indicator go through the same guarded path as the scroll trigger, so a click
     * while a load is running or paging is off does nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIndicator) {
                startLoading();
            }
        }
    };
    /**
     * Caller's scroll listener; the list itself always keeps mOnScrollListener installed and
     * forwards to this one.
     */
    private AbsListView.OnScrollListener mOnScrollListenerStub;
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListenerStub != null) {
                mOnScrollListenerStub.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOnScrollListenerStub != null) {
                mOnScrollListenerStub.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // firstVisibleItem + visibleItemCount is the position just past the last visible row,
            // and totalItemCount includes the indicator row.
            check(firstVisibleItem, firstVisibleItem + visibleItemCount, totalItemCount);
        }
    };
    private OnPagingRequestedListener mOnPagingRequestedListener;
    private ListAdapter mAdapter;
    /**
     * Set by the caller through setMore; while false no indicator row is counted and no loads are
     * requested.
     */
    private boolean mMore;
    /**
     * Stays true from startLoading until the caller resets it with setLoading(false), which blocks
     * repeated requests during one load.
     */
    private boolean mLoading;
    private boolean mPagingEnabled;
    private int mTrigger;
    private View mIndicator;

    public PagingListView(Context context) {
        super(context);
        initialize(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Installs the internal listener on the superclass directly, because the overridden
        // setOnScrollListener only stores the caller's listener.
        super.setOnScrollListener(mOnScrollListener);
        mMore = false;
        mLoading = false;
        mPagingEnabled = false;
        mTrigger = DEFAULT_TRIGGER;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The styleable entries are read by index: 0 is the paging flag, 1 is the trigger
            // distance and 2 is the indicator layout; absent values keep the defaults set in
            // initialize.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagingListView, 0, 0);
            setPagingEnabled(a.getBoolean(0, mPagingEnabled));
            setTrigger(a.getInteger(1, mTrigger));
            setIndicator(a.getResourceId(2, 0));
            a.recycle();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its wrapped adapter, so that adapter stops pushing
        // changes into a wrapper that is no longer shown.
        if (mAdapter instanceof WrapperAdapter) {
            ((WrapperAdapter) mAdapter).destroy();
        }
        // Wrapping happens only when paging is already enabled; a plain adapter set earlier is
        // wrapped later by setPagingEnabled calling back here.
        if (mPagingEnabled && adapter != null) {
            adapter = new WrapperAdapter(adapter);
        }
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListenerStub = l;
    }

    public void setOnPagingRequestedListener(OnPagingRequestedListener l) {
        mOnPagingRequestedListener = l;
    }

    public boolean isPagingEnabled() {
        // A paging row is shown only when all three hold; a missing indicator view disables paging
        // in practice even when the flag is on.
        return mPagingEnabled && mMore && mIndicator != null;
    }

    public void setPagingEnabled(boolean enabled) {
        if (mPagingEnabled != enabled) {
            mPagingEnabled = enabled;
            if (mAdapter != null) {
                // An existing wrapper is kept and only recounts; turning paging off therefore
                // drops the indicator row but leaves the adapter wrapped.
                if (mAdapter instanceof WrapperAdapter) {
                    ((WrapperAdapter) mAdapter).notifyDataSetChanged();
                } else {
                    setAdapter(mAdapter);
                }
            }
        }
    }

    public boolean hasMore() {
        return mMore;
    }

    public void setMore(boolean more) {
        if (mMore != more) {
            mMore = more;
            if (mAdapter instanceof WrapperAdapter) {
                ((WrapperAdapter) mAdapter).notifyDataSetChanged();
            }
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public int getTrigger() {
        return mTrigger;
    }

    public void setTrigger(int trigger) {
        mTrigger = trigger;
    }

    public View getIndicator() {
        return mIndicator;
    }

    public void setIndicator(int resId) {
        // Zero or a negative id clears the indicator; the view is inflated against this list for
        // its layout params but is not attached.
        setIndicator(resId > 0 ? LayoutInflater.from(getContext()).inflate(resId, this, false) : null);
    }

    public void setIndicator(View view) {
        if (mIndicator != view) {
            if (mIndicator != null) {
                mIndicator.setOnClickListener(null);
            }
            mIndicator = view;
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Header-style rows need AbsListView.LayoutParams, so params of any other kind are
                // converted before the view is handed out by getView.
                if (params != null && !(params instanceof AbsListView.LayoutParams)) {
                    view.setLayoutParams(generateLayoutParams(params));
                }
                view.setOnClickListener(mOnClickListener);
            }
            if (mAdapter instanceof WrapperAdapter) {
                ((WrapperAdapter) mAdapter).notifyDataSetChanged();
            }
        }
    }

    private void check(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
        // Requests a page when at most mTrigger rows remain below the last visible one. Example:
        // 20 rows, 10 first and 8 visible gives 20 - 18 - 1 = 1, which meets the default trigger
        // of 1.
        if (totalItemCount > 0 && totalItemCount - lastVisibleItem - 1 <= mTrigger) {
            startLoading();
        }
    }

    private void startLoading() {
        if (isPagingEnabled() && !mLoading) {
            mLoading = true;
            if (mOnPagingRequestedListener != null) {
                mOnPagingRequestedListener.onPagingRequested();
            }
        }
    }

    public interface OnPagingRequestedListener {
        void onPagingRequested();
    }

    /**
     * Adapter that puts the indicator view after every wrapped item, forwards the wrapped
     * adapter's change events to the list, and caches counts in onReset.
     */
    private class WrapperAdapter implements WrapperListAdapter, Filterable {
        private final ListAdapter mAdapter;
        private final DataSetObservable mDataSetObservable;
        private final DataSetObserver mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Recounts before notifying, so the list reads the new item and type counts during
                // the change callback.
                onReset();
                mDataSetObservable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                onReset();
                mDataSetObservable.notifyInvalidated();
            }
        };
        /**
         * Cached counts; they are refreshed on every change notification, not read live from the
         * wrapped adapter.
         */
        private int mAdapterCount;
        private int mComputedViewTypeCount;
        private int mComputedCount;

        WrapperAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mDataSetObservable = new DataSetObservable();
            adapter.registerDataSetObserver(mDataSetObserver);
            onReset();
        }

        void notifyDataSetChanged() {
            onReset();
            mDataSetObservable.notifyChanged();
        }

        void destroy() {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        private void onReset() {
            mAdapterCount = mAdapter.getCount();
            // Example: 15 wrapped items with paging active gives 16, where position 15 is the
            // indicator.
            mComputedCount = isPagingEnabled() ? mAdapterCount + 1 : mAdapterCount;
            // One extra type is always reserved for the indicator, even while its row is not
            // counted, so the type count does not change when paging toggles.
            mComputedViewTypeCount = mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Positions at or past the wrapped count are the indicator row, which is always
            // enabled.
            return position < mAdapterCount ? mAdapter.isEnabled(position) : true;
        }

        @Override
        public boolean isEmpty() {
            return mComputedCount == 0;
        }

        @Override
        public int getCount() {
            return mComputedCount;
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapterCount ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The indicator row has no item, so it gets the id -1.
            return position < mAdapterCount ? mAdapter.getItemId(position) : -1L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same indicator instance is returned each time and never built from convertView.
            return position < mAdapterCount ?
                    mAdapter.getView(position, convertView, parent) :
                    mIndicator;
        }

        @Override
        public int getItemViewType(int position) {
            // type 0 is reserved for the indicator, wrapped types are shifted by one
            return position < mAdapterCount ? mAdapter.getItemViewType(position) + 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return mComputedViewTypeCount;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public Filter getFilter() {
            return mAdapter instanceof Filterable ? ((Filterable) mAdapter).getFilter() : null;
        }
    }
}
