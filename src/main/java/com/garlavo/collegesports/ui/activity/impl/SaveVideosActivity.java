/*
 * Builds the Intent that opens the save-contents screen for a video Clip, storing the clip under
 * the same CONTENTS extra key that SaveArticlesActivity uses for articles.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.Context;
import android.content.Intent;

import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.ui.activity.CSBaseSaveContentsActivity;

public class SaveVideosActivity extends CSBaseSaveContentsActivity {

    public static Intent makeIntent(Context context, Clip clip) {
        Intent intent = new Intent(context, SaveVideosActivity.class);
        intent.putExtra("com.garlavo.collegesports.ui.activity.impl.SaveContentsActivity.intent.extra.CONTENTS", clip);
        return intent;
    }
}
