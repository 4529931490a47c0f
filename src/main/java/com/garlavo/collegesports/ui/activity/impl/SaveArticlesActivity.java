/*
 * Builds the Intent that opens the save-contents screen for an Article, with the article stored as
 * an extra.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.Context;
import android.content.Intent;

import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.ui.activity.CSBaseSaveContentsActivity;

public class SaveArticlesActivity extends CSBaseSaveContentsActivity {
    public static Intent makeIntent(Context context, Article article) {
        Intent intent = new Intent(context, SaveArticlesActivity.class);
        // The key is the same string SaveVideosActivity uses, so both screens pass their content
        // under one extra name.
        intent.putExtra("com.garlavo.collegesports.ui.activity.impl.SaveContentsActivity.intent.extra.CONTENTS",
                article);
        return intent;
    }

}
