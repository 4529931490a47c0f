/*
 * Bare fragment host for testing: onCreate fills the screen with a FrameLayout, and
 * inflateFragment swaps any given fragment into it.
 */
package com.garlavo.collegesports.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.collegesports.basename.R;

@SuppressWarnings("unused")
public class TestActivity extends FragmentActivity {

    /**
     * The Container Id.
     */
    private static final int CONTAINER_ID = R.xml.builtin_configuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        // The id must be set on the container so the fragment manager can find it by CONTAINER_ID.
        container.setId(CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Must be called after onCreate has set the container as content. replace removes any fragment
     * already in the container before adding the new one.
     */
    public void inflateFragment(final Fragment fragment) {
        final FragmentManager manager = getSupportFragmentManager();

        final FragmentTransaction ft = manager.beginTransaction();
        ft.replace(CONTAINER_ID, fragment);
        // commit schedules the transaction rather than running it at once.
        ft.commit();
    }
}
