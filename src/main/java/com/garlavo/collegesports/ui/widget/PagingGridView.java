/*
 * Lays out adapter items as a grid on top of a paging list. When more than one column is set, the
 * given adapter is wrapped in WrapperAdapter, which reports rows instead of items. Each row is a
 * RowLayout holding one cell view per column, taken from the wrapped adapter. When the wrapped
 * adapter has more than one view type, a row ends at every type change as well as when it is full.
 * Both inner classes read mNumColumns and mHorizontalSpacing directly, so changing either makes
 * the wrapper recompute its rows or the rows lay out again.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.garlavo.android.collegesports.basename.R;

/**
 * <p/> PagingGridView extends the PagingListView and lays out the items of any ListAdapter in rows of columns.
 */
public class PagingGridView extends PagingListView {

    /*
     * ----------------------------------------------------------------------------------------------------
     * Data Fields
     * ----------------------------------------------------------------------------------------------------
     */

    private ListAdapter mAdapter;
    /**
     * Kept at 1 or more by setNumColumns; a value of 1 leaves the adapter unwrapped.
     */
    private int mNumColumns;
    /**
     * Pixels left between neighbouring cells; it is taken off the row width before that width is
     * split into columns.
     */
    private int mHorizontalSpacing;

    /*
     * ----------------------------------------------------------------------------------------------------
     * Constructors
     * ----------------------------------------------------------------------------------------------------
     */

    public PagingGridView(Context context) {
        super(context);
        initialize(context, null);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Private Methods
     * ----------------------------------------------------------------------------------------------------
     */

    private void initialize(Context context, AttributeSet attrs) {
        // Set before the attributes are read, so a missing attribute falls back to these defaults.
        mNumColumns = 1;
        mHorizontalSpacing = 0;

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PagingGridView);

            // setNumColumns throws if the attribute holds 0 or less; during construction no
            // adapter is set yet, so nothing is rewrapped.
            setNumColumns(attributes.getInt(1, mNumColumns));
            setHorizontalSpacing(attributes.getDimensionPixelSize(0, mHorizontalSpacing));

            attributes.recycle();
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Public Methods
     * ----------------------------------------------------------------------------------------------------
     */

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper from the adapter it wraps, so that adapter's changes stop
        // reaching a wrapper the list no longer uses.
        if (mAdapter instanceof WrapperAdapter) {
            ((WrapperAdapter) mAdapter).destroy();
        }

        // A single column or a null adapter goes to the list unchanged.
        if (mNumColumns > 1 && adapter != null) {
            adapter = new WrapperAdapter(adapter);
        }

        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setNumColumns(int numColumns) throws IllegalArgumentException {
        if (numColumns <= 0) {
            throw new IllegalArgumentException("Columns MUST be greater than zero.");
        } else if (mNumColumns != numColumns) {
            mNumColumns = numColumns;

            if (mAdapter != null) {
                // The wrapper recomputes its rows for the new column count. A plain adapter is set
                // again, so it is wrapped once the count rises above 1.
                if (mAdapter instanceof WrapperAdapter) {
                    ((WrapperAdapter) mAdapter).notifyDataSetChanged();
                } else {
                    setAdapter(mAdapter);
                }
            }
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != mHorizontalSpacing) {
            mHorizontalSpacing = horizontalSpacing;

            // Spacing only affects RowLayout, and rows exist only while the adapter is wrapped.
            if (mAdapter instanceof WrapperAdapter) {
                requestLayout();
            }
        }
    }

    /** Lets the given row span the full width instead of one column. */
    public static void asHeader(ViewGroup row) {
        // The row is what WrapperAdapter passes as the parent to the wrapped adapter's getView, so
        // an item view can mark its own row from there; any other parent is ignored.
        if (row instanceof RowLayout) {
            ((RowLayout) row).setHeader(true);
        }
    }

    /** Lets the given row be split into columns. */
    public static void asCell(ViewGroup row) {
        if (row instanceof RowLayout) {
            ((RowLayout) row).setHeader(false);
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Nested Classes
     * ----------------------------------------------------------------------------------------------------
     */

    private class RowLayout extends ViewGroup implements OnClickListener {

        /**
         * Row index in the wrapper's row space, refreshed on each getView and used by onClick to
         * find the item position.
         */
        private int mPosition;
        private boolean mHeader;

        public RowLayout(Context context) {
            super(context);
            initialize(context);
        }

        private void initialize(Context context) {
            // AbsListView.LayoutParams, because each row is itself a child of the list.
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            setClickable(true);
        }

        void setHeader(boolean header) {
            if (mHeader != header) {
                mHeader = header;

                if (!isLayoutRequested()) {
                    requestLayout();
                }
            }
        }

        void setPosition(int position) {
            mPosition = position;
        }

        /**
         * Returns the existing cell at that column so the wrapped adapter can recycle it; null
         * once past the last child.
         */
        View obtain(int position) {
            View view = null;

            if (position < getChildCount()) {
                view = getChildAt(position);
            }

            return view;
        }

        void add(View view, int position) {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else if (!(params instanceof LayoutParams)) {
                params = new LayoutParams(params);
            }

            // The row handles every cell click, so the click can be turned back into a wrapped
            // adapter position.
            view.setOnClickListener(this);
            // addViewInLayout does not request a layout for each added cell while getView fills
            // the row.
            addViewInLayout(view, position, params);
        }

        void cleanup(int used) {
            // Always removes the child at index used, because each removal shifts later children
            // down. Example: with 3 children and used 1, index 1 is removed twice.
            for (int i = used, count = getChildCount(); i < count; i++) {
                View view = getChildAt(used);
                view.setOnClickListener(null);
                removeViewInLayout(view);
            }

            if (!isLayoutRequested()) {
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // A header takes the full width. Example: width 1000, 3 columns and spacing 20 give
            // (1000 - 2*20) / 3 = 320 per column.
            int columnWidth = (mHeader ? width : ((width - (mNumColumns - 1) * mHorizontalSpacing)) / mNumColumns);

            // Each cell is forced to exactly the column width; the height spec is passed on
            // unchanged.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY);
            int maxHeight = 0;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View view = getChildAt(i);
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
            }

            // The row is as tall as its tallest cell.
            setMeasuredDimension(width, maxHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Cells are placed left to right with the spacing between them, each one top-aligned
            // at its own measured height.
            int left = 0;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View view = getChildAt(i);
                int right = left + view.getMeasuredWidth();

                view.layout(left, 0, right, view.getMeasuredHeight());
                left = right + mHorizontalSpacing;
            }
        }

        @Override
        public void onClick(View view) {
            AdapterView.OnItemClickListener listener = getOnItemClickListener();
            // Only a wrapped adapter has rows to map. The listener gets the grid, the cell, the
            // wrapped position and its id, which is -1 when the cell maps to no item.
            if (listener != null && mAdapter instanceof WrapperAdapter) {
                WrapperAdapter adapter = (WrapperAdapter) mAdapter;

                int index = indexOfChild(view);
                int position = adapter.adjustPosition(mPosition, index);
                listener.onItemClick(PagingGridView.this, view, position, adapter.getWrappedItemId(position));
            }
        }

    }

    private class WrapperAdapter implements WrapperListAdapter, Filterable {

        /**
         * Inside this class mAdapter names the wrapped adapter and hides the grid's field of the
         * same name.
         */
        private final ListAdapter mAdapter;
        // Maps each row to the position of its first item in the wrapped adapter.
        private final SparseIntArray mArray;
        /**
         * Holds the list's observers of this wrapper; they are separate from the observer
         * registered on the wrapped adapter.
         */
        private final DataSetObservable mDataSetObservable;
        private final DataSetObserver mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rows are recomputed before observers are told, so the list reads the new row
                // count.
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
         * Number of rows reported to the list.
         */
        private int mComputedCount;
        private int mComputedViewTypeCount;

        private int mAdapterCount;

        WrapperAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mArray = new SparseIntArray();
            mDataSetObservable = new DataSetObservable();
            // Registration lasts until destroy() is called, which setAdapter does before it
            // replaces this wrapper.
            adapter.registerDataSetObserver(mDataSetObserver);
            onReset();
        }

        void notifyDataSetChanged() {
            onReset();
            mDataSetObservable.notifyChanged();
        }

        /** @return The wrapped adapter position of the given column in the given row, or -1 if there is none. */
        int adjustPosition(int position, int index) {
            int newPosition;
            // Typed mode adds the column index to the row's first item. Example: rows starting at
            // 0, 2 and 5 with 3 columns: row 0, column 2 gives 2, which is where the next row
            // starts, so the result is -1.
            if (checkTypes(mNumColumns, mComputedViewTypeCount)) {
                newPosition = mArray.get(position) + index;
                if (position + 1 < mComputedCount) {
                    int nextPosition = mArray.get(position + 1);
                    if (nextPosition <= newPosition) {
                        newPosition = -1;
                    }
                }
            } else {
                // Uniform rows. Example: 3 columns, row 2, column 1 gives 7.
                newPosition = mNumColumns * position + index;
            }

            // Columns past the last item are empty. Example: with 8 items and 3 columns, row 2,
            // column 2 gives 8, which becomes -1.
            if (newPosition >= mAdapterCount) {
                newPosition = -1;
            }

            return newPosition;
        }

        long getWrappedItemId(int position) {
            return (position != -1 ? mAdapter.getItemId(position) : -1);
        }

        void destroy() {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        private void onReset() {
            mArray.clear();
            mAdapterCount = mAdapter.getCount();
            mComputedViewTypeCount = mAdapter.getViewTypeCount();
            if (checkTypes(mNumColumns, mComputedViewTypeCount)) {
                // A new row starts on a type change or when the current row is full.
                int previousType = 0;
                int column = 0;

                int previousSpot = 0;
                for (int i = 0; i < mAdapterCount; i++) {
                    int currentType = mAdapter.getItemViewType(i);

                    // Example: 3 columns and types A A B B B B. Items 0 and 2 start rows (first
                    // item and a type change), and item 5 starts a row because 2 + 3 <= 5. The map
                    // becomes {0:0, 1:2, 2:5} with 3 rows; the counter named column counts rows.
                    if (i == 0 || currentType != previousType || previousSpot + mNumColumns <= i) {
                        mArray.append(column++, i);
                        previousSpot = i;
                    }

                    previousType = currentType;
                }

                mComputedCount = column;
            } else {
                // Example: 10 items and 3 columns give ceil(10/3) = 4 rows.
                mComputedCount = (int) Math.ceil((float) mAdapterCount / mNumColumns);
            }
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
            boolean enabled = false;

            // A row is enabled if any of its items is; the loop stops at the first empty column.
            for (int i = 0; i < mNumColumns; i++) {
                int newPosition = adjustPosition(position, i);
                if (newPosition == -1) {
                    break;
                } else {
                    boolean itemEnabled = mAdapter.isEnabled(newPosition);
                    enabled |= itemEnabled;
                }
            }

            return enabled;
        }

        @Override
        public boolean isEmpty() {
            // Empty means no rows, which here means the wrapped adapter has no items.
            return mComputedCount == 0;
        }

        @Override
        public int getCount() {
            return mComputedCount;
        }

        @Override
        public Object getItem(int position) {
            return getWrappedItemId(adjustPosition(position, 0));
        }

        @Override
        public long getItemId(int position) {
            position = adjustPosition(position, 0);
            return (position != -1 ? mAdapter.getItemId(position) : -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout container = null;
            // Only a row built by this wrapper can be reused; any other recycled view is replaced
            // by a new row.
            if (convertView instanceof RowLayout) {
                container = (RowLayout) convertView;
            } else {
                container = new RowLayout(getContext());
            }

            // Stored so that a later click can be mapped back to an item.
            container.setPosition(position);

            int usedColumns = 0;
            for (int i = 0; i < mNumColumns; i++) {
                int newPosition = adjustPosition(position, i);
                if (newPosition == -1) {
                    break;
                } else {
                    View source = container.obtain(i);
                    // The row is passed as the parent, which lets the item view call asHeader or
                    // asCell on it.
                    View view = mAdapter.getView(newPosition, source, container);
                    if (view == null) {
                        throw new NullPointerException();
                    }

                    if (view != source) {
                        // A view that differs from the recycled cell is inserted at the column
                        // index; leftover children are trimmed by cleanup.
                        container.add(view, i);
                    }

                    usedColumns++;
                }
            }

            // Drops cells the row no longer needs. Example: the last row of 8 items with 3 columns
            // uses 2.
            container.cleanup(usedColumns);
            return container;
        }

        @Override
        public int getItemViewType(int position) {
            // A row takes the view type of its first item, or -1 when it has no item.
            position = adjustPosition(position, 0);
            return (position != -1 ? mAdapter.getItemViewType(position) : -1);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public Filter getFilter() {
            return (mAdapter instanceof Filterable ? ((Filterable) mAdapter).getFilter() : null);
        }

        /**
         * Type-based row breaks are used only when there are several columns and several view
         * types; otherwise rows have a fixed size.
         */
        private final boolean checkTypes(int columns, int types) {
            return columns > 1 && types > 1;
        }

    }

}
