/*
 * Invisible activity that reads a serialized Content from its launching intent, stores it as a
 * Favourite through the FavouriteDP data provider and closes itself at once. Like the other base
 * activities, it forwards resume and pause to StadiumMobileManager.
 */
package com.garlavo.collegesports.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.Favourite;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FavouriteDP;
import com.garlavo.framework.ui.activity.CommonActivity;

@SuppressWarnings("unused")
public abstract class CSBaseSaveContentsActivity extends CommonActivity {

    /**
     * Intent extra key under which callers put the Serializable Content to save. A missing extra
     * skips the save.
     */
    public static final String EXTRA_CONTENT = "com.garlavo.collegesports.ui.activity.impl.SaveContentsActivity.intent.extra.CONTENTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty View serves as content, since nothing is shown before finish.
        setContentView(new View(this));
        Content content = (Content) getIntent().getSerializableExtra(EXTRA_CONTENT);
        if (content != null) {
            onSave(content);
        }
        // Finishes whether or not a content was saved, so the activity does not stay open.
        finish();
    }

    private void onSave(Content content) {
        Favourite fav = new Favourite(content);
        // The activity passes itself as both factory arguments, and a fresh provider is created
        // for each save.
        FavouriteDP provider = CSDataProviderFactory.getInstance().createDataProvider(this, this, FavouriteDP.class);

        provider.addFavourite(fav);
    }

    @Override
    public void onResume() {
        super.onResume();
        StadiumMobileManager.getDefault().onResume();
    }

    @Override
    public void onPause() {
        StadiumMobileManager.getDefault().onPause();
        super.onPause();
    }
}
