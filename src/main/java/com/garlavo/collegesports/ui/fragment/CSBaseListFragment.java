/*
 * Gives a fragment a list view that is found lazily and re-found after each layout change.
 * onLayoutChanged marks the layout dirty and drops the old list. ensureLayout, run from
 * onViewCreated and getListView, then looks up the list, wires its click listener, reapplies the
 * stored adapter and posts a focus request. The adapter is held separately from the list, so it
 * survives layout changes and reaches any list found later.
 */
package com.garlavo.collegesports.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CSBaseListFragment<L extends AbsListView, E extends View> extends CSBaseContentFragment<E> {

    private static final int MESSAGE_REQUEST_FOCUS = 1;

    /**
     * Starts false, so ensureLayout does nothing until onLayoutChanged has set it.
     */
    private boolean mLayoutDirty;

    private L mList;

    private ListAdapter mAdapter;

    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean consumed = true;
            if (msg.what == MESSAGE_REQUEST_FOCUS) {
                if (mList != null) {
                    // Runs from the message queue, after the current layout pass, rather than
                    // inside ensureLayout.
                    mList.focusableViewAvailable(mList);
                }
            } else {
                consumed = false;
            }
            return consumed;
        }
    });

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureLayout();
    }

    @Override
    public void onDestroyView() {
        if (shouldClearStates()) {
            // The adapter is dropped only when shouldClearStates() returns true; otherwise it is
            // reapplied to the next list found.
            mAdapter = null;
        }

        super.onDestroyView();
    }

    @Override
    protected void onLayoutChanged() {
        super.onLayoutChanged();
        mLayoutDirty = true;
        mList = null;
        // Removes a focus request still pending for the list just dropped.
        mHandler.removeMessages(MESSAGE_REQUEST_FOCUS);
    }

    @Override
    protected View findContent(View root) {
        View content = super.findContent(root);
        if (content == null) {
            // When the superclass finds no content view, the list itself serves as the content.
            content = findList(root);
        }
        return content;
    }

    @TargetApi(11)
    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;

        if (mList != null) {
            // AbsListView.setAdapter exists only from API 11; on older versions only ListView and
            // GridView get the adapter here, and other list types get none.
            if (Build.VERSION.SDK_INT >= 11) {
                mList.setAdapter(adapter);
            } else {
                if (mList instanceof ListView) {
                    ((ListView) mList).setAdapter(adapter);
                } else if (mList instanceof GridView) {
                    ((GridView) mList).setAdapter(adapter);
                }
            }
        }
    }

    public L getListView() {
        ensureLayout();
        return mList;
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    protected void onListItemClick(L list, View view, int position, long id) {
    }

    protected L findList(View root) {
        L list = castList(root.findViewById(android.R.id.list));
        if (list == null) {
            // Falls back to the root itself, for layouts whose root view is the list.
            list = castList(root);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    protected L castList(View view) {
        L list = null;
        try {
            if (view != null) {
                // L erases to AbsListView, so this cast throws only for views that are not an
                // AbsListView, and those return null; a list of a different AbsListView subclass
                // passes unchecked.
                list = (L) view;
            }
        } catch (ClassCastException ignored) {
        }
        return list;
    }

    private void ensureLayout() {
        if (mLayoutDirty) {
            View root = getView();
            if (root != null) {
                // The flag is reset only once a root view exists, so a call made before the view
                // exists retries later.
                mLayoutDirty = false;

                mList = findList(root);
                if (mList != null) {
                    mList.setOnItemClickListener(mOnItemClickListener);
                    setListAdapter(mAdapter);
                    mHandler.sendEmptyMessage(MESSAGE_REQUEST_FOCUS);
                }
            }
        }
    }

    protected void moveToSelectionItem(int selectionId) {
        // Requires that ensureLayout has found a list; mList is null before that and after a
        // layout change.
        mList.setSelection(selectionId);
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(castList(parent), view, position, id);
        }
    };

}
