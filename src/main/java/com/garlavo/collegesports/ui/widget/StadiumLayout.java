/*
 * Shows the "not in stadium" panel: a view inflated into this layout with three text lines over a
 * background image. The texts, the image URL and the image version come from the
 * "nl.service.stadium" configuration section. The static helpers load the in-stadium or
 * out-of-stadium background into any view through the shared temporary ImageFetcher.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class StadiumLayout extends LinearLayout {

    public StadiumLayout(Context context) {
        super(context);
        initialize(context);
    }

    public StadiumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates directly into this layout; the line1 to line3 TextViews looked up later belong
        // to this inflated content.
        inflater.inflate(R.layout.fragment_statidum_mobile_not_in, this, true);
    }

    public void showNotInStadiumInfo(ImageTaskContext imageTaskContext, String title) {
        String line1Text = title;
        // Only the first line comes from the caller; lines two and three are configured texts.
        String line2Text = ConfigurationManager.getDefault().getParam("nl.service.stadium", "notInStadiumMessage.line2");
        String line3Text = ConfigurationManager.getDefault().getParam("nl.service.stadium", "notInStadiumMessage.line3");
        showNotInStadiumInfo(imageTaskContext, line1Text, line2Text, line3Text);
    }

    public void showNotInStadiumInfo(ImageTaskContext imageTaskContext, String line1Text, String line2Text, String line3Text) {
        // Starts the background fetch before the texts are set, then shows the panel, which may
        // appear before the image has loaded.
        showNotInStadiumBackground(imageTaskContext, this);

        TextView line1 = (TextView) this.findViewById(R.id.line1);
        line1.setText(line1Text);

        TextView line2 = (TextView) this.findViewById(R.id.line2);
        line2.setText(line2Text);

        TextView line3 = (TextView) this.findViewById(R.id.line3);
        line3.setText(line3Text);

        this.setVisibility(View.VISIBLE);
    }

    public static void showInStadiumBackground(ImageTaskContext imageTaskContext, View target) {
        showBackground(imageTaskContext, target, "inStadiumBgUrl");
    }

    public static void showNotInStadiumBackground(ImageTaskContext imageTaskContext, View target) {
        showBackground(imageTaskContext, target, "outStadiumBgUrl");
    }

    private static void showBackground(ImageTaskContext imageTaskContext, View target, String urlKey) {
        ImageTask task = ImageTask.obtain(imageTaskContext);
        task.uri = ConfigurationManager.getDefault().getParam("nl.service.stadium", urlKey);
        task.view = target;
        // The version is parsed from configuration, and -1 is used when the value is missing or
        // not a number.
        task.version = ParseUtil.parseInt(ConfigurationManager.getDefault().getParam("nl.service.stadium", "bgVersionCode"), -1);
        ImageFetcher.getTemporaryFetcher().execute(task);
    }
}
