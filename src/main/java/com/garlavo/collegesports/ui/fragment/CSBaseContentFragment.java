/*
 * Switches a fragment's view between an empty view (android.R.id.empty) and a content view
 * (android.R.id.content). Both lookups are cached lazily. onLayoutChanged marks the cache dirty
 * and drops the references. ensureLayout, run from the getters and setContentShown, finds them
 * again once a view exists and re-applies the stored shown state without animation. The shown
 * state survives view destruction only when shouldClearStates returns false.
 */
package com.garlavo.collegesports.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.garlavo.framework.ui.util.NLViews;

public class CSBaseContentFragment<E extends View> extends CSBaseFragment {

    protected static final int EVENT_ON_DESTROY_VIEW = 1;

    private E mEmpty;

    private View mContent;

    private boolean mLayoutDirty;

    private boolean mContentShown;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marking the cache dirty first makes ensureLayout look up views in this new hierarchy,
        // not in the destroyed one.
        onLayoutChanged();
        ensureLayout();
    }

    @Override
    public void onDestroyView() {
        if (shouldClearStates()) {
            mContentShown = false;
        }
        onLayoutChanged();
        super.onDestroyView();
    }

    public final void notifyLayoutChanged() {
        onLayoutChanged();
    }

    protected void onLayoutChanged() {
        mLayoutDirty = true;
        mEmpty = null;
        mContent = null;
    }

    protected boolean shouldClearStates() {
        return true;
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShown(boolean shown, boolean animate) {
        setContentShown(shown, animate, false);
    }

    public boolean isContentShown() {
        return mContentShown;
    }

    public E getEmpty() {
        ensureLayout();
        return mEmpty;
    }

    public View getContent() {
        ensureLayout();
        return mContent;
    }

    protected E findEmpty(View root) {
        return castEmpty(root.findViewById(android.R.id.empty));
    }

    @SuppressWarnings("unchecked")
    protected E castEmpty(View view) {
        // A null view gives a null result; a view of another type fails at its first use as E.
        E empty = null;
        if (view != null) {
            empty = (E) view;
        }
        return empty;
    }

    protected View findContent(View root) {
        return root.findViewById(android.R.id.content);
    }

    private final void ensureLayout() {
        if (mLayoutDirty) {
            final View root = getView();
            if (root != null) {
                // The flag clears only once a root view exists; before that, every call keeps
                // retrying.
                mLayoutDirty = false;
                mEmpty = findEmpty(root);
                mContent = findContent(root);
                // force applies the stored state to the newly found views even though
                // mContentShown has not changed.
                setContentShown(mContentShown, false, true);
            }
        }
    }

    private void setContentShown(boolean shown, boolean animate, boolean force) {
        ensureLayout();
        // Without force, a repeated call with the same state does nothing.
        if (force || mContentShown != shown) {
            mContentShown = shown;
            if (shown) {
                NLViews.flip(mContent, mEmpty, animate);
            } else {
                NLViews.flip(mEmpty, mContent, animate);
            }
        }
    }

}
