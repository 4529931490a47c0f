package com.garlavo.collegesports.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.collegesports.basename.R;

/**
 * Pull-to-refresh container that colors its progress bar with four alpha levels of the app
 * foreground color. It lets caller-chosen target views decide whether the content can still scroll
 * up.
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout {
    /**
     * Alpha bytes from fully opaque (level 1) down to faint (level 4), about 0x49 apart.
     */
    private static final int COLOR_LEVEL_4 = 0x25;
    private static final int COLOR_LEVEL_3 = 0x6D;
    private static final int COLOR_LEVEL_2 = 0xB6;
    private static final int COLOR_LEVEL_1 = 0xFF;
    private View[] mTargets;

    public SwipeRefreshLayoutEx(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int middleColor = getResources().getColor(R.color.app_foreground);
        final int color1 = generateColor(middleColor, COLOR_LEVEL_1);
        final int color2 = generateColor(middleColor, COLOR_LEVEL_2);
        final int color3 = generateColor(middleColor, COLOR_LEVEL_3);
        final int color4 = generateColor(middleColor, COLOR_LEVEL_4);
        setColorScheme(color1, color2, color3, color4);
    }

    public void setTargets(View... targets) {
        mTargets = targets;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean canChildScrollUp() {
        // Only the first visible TableView in the targets decides, and its answer is returned
        // directly; targets of other types are skipped. With no visible TableView, the superclass
        // check is used.
        if (mTargets != null) {
            for (View target : mTargets) {
                if (target != null && target.getVisibility() == View.VISIBLE) {
                    if (target instanceof TableView) {
                        return ((TableView) target).canScrollVertically(-1);
                    }
                }
            }
        }
        return super.canChildScrollUp();
    }

    // keeps the RGB of the base color and replaces its alpha
    private static final int generateColor(int middleColor, int alpha) {
        // Example: base 0x80336699 with alpha 0xB6 gives 0xB6336699.
        return (alpha << 24) | (0x00FFFFFF & middleColor);
    }
}
