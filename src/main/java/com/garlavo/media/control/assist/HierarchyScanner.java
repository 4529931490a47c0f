/*
 * Subclasses get one callback per view in a subtree added to or removed from a parent: the child
 * itself, then all of its descendants. The public entry points match
 * ViewGroup.OnHierarchyChangeListener's methods, which fire only for direct children, so scanning
 * the whole subtree covers views built before they were attached.
 */
package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Reports every view of a subtree added to or removed from a view group, the subtree's root
 * first. Subtrees are scanned as they are added, since inflation builds them before adding them.
 */
public abstract class HierarchyScanner {

    public void onChildViewAdded(View parent, View child) {
        scan(child, true);
    }

    public void onChildViewRemoved(View parent, View child) {
        scan(child, false);
    }

    protected abstract void onDescendantViewAdded(View descendantView);

    protected abstract void onDescendantViewRemoved(View descendantView);

    /**
     * A depth-first walk that reports each group before its children, in child order, for adds and
     * removes alike.
     */
    private void scan(View view, boolean added) {
        if (added) {
            onDescendantViewAdded(view);
        } else {
            onDescendantViewRemoved(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scan(group.getChildAt(i), added);
            }
        }
    }
}
