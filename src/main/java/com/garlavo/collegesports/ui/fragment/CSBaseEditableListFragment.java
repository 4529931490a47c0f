/*
 * Runs a list fragment with an edit mode in which each row shows a checkbox for picking items to
 * delete. A wrapper adapter takes its row views from the adapter the subclass supplies and shows,
 * ticks and wires the checkbox while edit mode is on. Ticked items are held in a set that the
 * bottom toolbar's delete button hands to deleteContents. The clean and delete buttons both reload
 * through one shared load callback, which swaps the adapter data and enables the edit menu item.
 * The edit and done menu items, the cancel button and the toolbar's visibility all follow a single
 * edit-mode flag.
 */
package com.garlavo.collegesports.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.framework.ui.dp.DataProviderCallback;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CSBaseEditableListFragment<T> extends CSBaseListFragment<ListView, LoadingLayout> {
    /**
     * Single source of truth for edit mode; the menu items, the bottom toolbar and the row
     * checkboxes are all derived from it.
     */
    private boolean mEditMode = false;
    /**
     * Remembered separately from the menu because a load can finish before onCreateOptionsMenu has
     * run.
     */
    private boolean mIsEditMenuEnabled = false;
    /**
     * Items ticked for deletion; it relies on T's equals and hashCode, so equal items collapse
     * into one entry.
     */
    private Set<T> contentsToDelete;

    private CommonAdapter<T> mEditableListAdapter;

    private Menu menu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The set is created here, before onViewCreated wires the buttons and the adapter that use
        // it.
        contentsToDelete = new HashSet<T>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEditToolButtons();
        initFavourites();

        setHasOptionsMenu(true);
    }

    private void initFavourites() {
        CommonAdapter<T> adapter = createAdapter(getActivity());
        mEditableListAdapter = new EditableAdapterWrapper(adapter);
        // The list is given the wrapper, not the subclass adapter, so every row passes through the
        // checkbox handling.
        setListAdapter(mEditableListAdapter);
        loadAndShowContents(mLoadContentsCallbacks);
    }

    protected abstract CommonAdapter<T> createAdapter(Context context);

    private void initEditToolButtons() {
        // The delete, clean and cancel buttons and the bottom toolbar are looked up in the
        // activity's layout, not in this fragment's view, so the host activity must contain them.
        Activity activity = getActivity();

        activity.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContents(contentsToDelete);
                // Cleared after deletion so that rows in the reloaded list start unticked.
                contentsToDelete.clear();
                loadAndShowContents(mLoadContentsCallbacks);
            }
        });

        activity.findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllContents();
                loadAndShowContents(mLoadContentsCallbacks);
            }
        });

        activity.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!mEditMode);
            }
        });
    }

    protected abstract void deleteAllContents();

    protected abstract void deleteContents(Set<T> set);

    protected abstract void loadAndShowContents(DataProviderCallback<List<T>> callbacks);

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        menu = m;
        // Cleared before inflating so that a repeated call does not add a second copy of the edit
        // items.
        menu.clear();
        inflater.inflate(R.menu.app_actionbar_menu_edit, menu);
        setMenuItems(mEditMode);
        // Reapplies the stored flag, because a load that finished earlier could not reach the menu
        // then.
        setEditMenuEnabled(mIsEditMenuEnabled);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Assumes onCreateOptionsMenu has already stored the menu, since there is no null check here.
     */
    private void setMenuItems(boolean isEditMode) {
        MenuItem itemDone = menu.findItem(R.id.app_actionbar_menu_edit_done);
        itemDone.setVisible(isEditMode);
        MenuItem itemEdit = menu.findItem(R.id.app_actionbar_menu_edit_mode);
        itemEdit.setVisible(!isEditMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.app_actionbar_menu_edit_mode: // the action button while the edit mode disable
            case R.id.app_actionbar_menu_edit_done: // the action button while the edit mode enable
                setEditMode(!mEditMode);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setEditMode(boolean isEditMode) {
        mEditMode = isEditMode;

        // Exactly one of the edit and done items is visible at any time.
        setMenuItems(mEditMode);

        View bottomToolBar = getActivity().findViewById(R.id.bottom_tool_bar);
        bottomToolBar.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

        if (mEditableListAdapter != null) {
            // Rebinding every row makes the wrapper show or hide the checkboxes for the new mode.
            mEditableListAdapter.notifyDataSetChanged();
        }
    }

    private void setEditMenuEnabled(boolean isEnabled) {
        mIsEditMenuEnabled = isEnabled;
        if (menu != null) {
            MenuItem itemEdit = menu.findItem(R.id.app_actionbar_menu_edit_mode);
            itemEdit.setEnabled(mIsEditMenuEnabled);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (mEditMode) {
            // The click gives an adapter position, but getChildAt counts only visible children;
            // for example, position 12 with the first visible row at 10 gives child 2.
            int indexToUse = position - list.getFirstVisiblePosition();
            View itemView = list.getChildAt(indexToUse);
            CheckBox choose = getChooseCheckBox(itemView);
            // Toggling the box fires the checked listener, which updates the delete set.
            choose.setChecked(!choose.isChecked());
        } else {
            onEditableItemClick(list, view, position, id);
        }
    }

    protected abstract void onEditableItemClick(ListView list, View view, int position, long id);

    protected abstract CheckBox getChooseCheckBox(View view);

    /**
     * Each checkbox's tag holds the item it was bound to, so the set receives items, not views.
     */
    private final CompoundButton.OnCheckedChangeListener mOnChooseBtnClickListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                contentsToDelete.add((T) buttonView.getTag());
            } else {
                contentsToDelete.remove(buttonView.getTag());
            }
        }
    };

    private final DataProviderCallback<List<T>> mLoadContentsCallbacks = new DataProviderCallback<List<T>>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {
            // A refresh keeps the current content on screen; only a fresh load hides it and the
            // empty view's message.
            if (!status.isRefreshing()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    ((LoadingLayout) getEmpty()).setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            setContentShown(false);
            if (getEmpty() != null) {
                ((LoadingLayout) getEmpty()).setMessageShown(true);
            }
            // Editing is blocked while no list is loaded.
            setEditMenuEnabled(false);
        }

        @Override
        public void onPostExecute(List<T> t, DataProviderStatus status) {
            // Both adapters get the same list: the wrapper takes the item at a position from
            // itself and the row view at that same position from the wrapped adapter, so the two
            // must index the same data.
            if (mEditableListAdapter != null) {
                ((EditableAdapterWrapper) mEditableListAdapter).getAdapter().setData(t);
                mEditableListAdapter.setData(t);
            }
            setContentShown(true);
            setEditMenuEnabled(true);
        }
    };

    private class EditableAdapterWrapper extends CommonAdapter<T> {
        private CommonAdapter<T> adapter;

        public EditableAdapterWrapper(CommonAdapter<T> adapter) {
            super(adapter.getContext());
            this.adapter = adapter;
        }

        public CommonAdapter<T> getAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T item = getItem(position);
            // The subclass adapter builds or recycles the row, and the subclass's
            // getChooseCheckBox locates the checkbox inside it.
            View view = adapter.getView(position, convertView, parent);
            CheckBox choose = getChooseCheckBox(view);
            if (mEditMode) {
                choose.setVisibility(View.VISIBLE);
                // Recycled rows get their tag, tick and listener reset to the current item, so
                // checks follow the data rather than the view.
                choose.setTag(item);
                // The tag is set before the tick, so any callback fired by setChecked through a
                // recycled listener reads the new item and only adds an item already in the set or
                // removes one already absent.
                choose.setChecked(contentsToDelete.contains(item));
                choose.setOnCheckedChangeListener(mOnChooseBtnClickListener);
            } else {
                choose.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
