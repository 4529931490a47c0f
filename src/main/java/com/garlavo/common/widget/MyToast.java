/*
 * A Toast that rebuilds its view from the current ToastInfo on every show, as a horizontal layout
 * holding one styled text view. Under the OUTLIMITTIME model it keeps the last show time of each
 * text and suppresses a repeat within the info's limit. The info is recycled to the ToastInfo pool
 * only on the path where the toast is actually shown.
 */
package com.garlavo.common.widget;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.common.application.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:自定义Toast
 */
class MyToast extends Toast {

    private Application mApplication;

    private LinearLayout mMainLayout;

    private TextView mTextView;

    /**
     * Last show time in milliseconds for each text, created lazily by getMapInstance.
     */
    private Map<CharSequence, Long> mMap;

    /**
     * The info for the next show, set by ToastManager before each show.
     */
    private ToastInfo mInfo;

    public MyToast(Application application) {
        super(application);
        this.mApplication = application;
    }

    public void setToastInfo(ToastInfo info) {
        this.mInfo = info;
    }

    protected Map<CharSequence, Long> getMapInstance() {
        return this.mMap == null ? this.mMap = new HashMap<CharSequence, Long>() : this.mMap;
    }

    private MyToast setDefaultView() {
        // The previous view stays in place when no new one can be built.
        View view = this.getDefaultView();
        if (view != null) {
            this.setView(view);
        }
        return this;
    }

    /**
     * <p>
     * 获取一个系统的默认Toast布局
     * </p>
     * <font color="red">这是一个可以被扩展的方法，如有需要，你可以通过重写此方法来是现在你需要的View</font>
     * 
     * @return 返回一个<code>View</code>的实例<br>
     *         null:如果ToastInfo或者Application的实例为null，返回空
     */
    protected View getDefaultView() {
        if (this.mInfo == null || this.mApplication == null) {
            return null;
        }

        // A new layout and text view are built on each call, and mTextView is replaced so that
        // checkSameText and setText see the current text.
        mMainLayout = new LinearLayout(mApplication);

        LinearLayout.LayoutParams mainViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        mMainLayout.setLayoutParams(mainViewParams);
        mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainLayout.setBackgroundColor(this.mInfo.getBackgroundColor());
        mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding and margins here are raw pixels; the text size goes through setTextSize(float),
        // which uses scaled pixels.
        mMainLayout.setPadding(0, 5, 0, 5);

        mTextView = new TextView(this.mApplication);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = 24;
        params.topMargin = 4;
        params.bottomMargin = 4;
        params.rightMargin = 24;
        mTextView.setLayoutParams(params);
        mTextView.setGravity(this.mInfo.getTextGravity());
        mTextView.setTextColor(this.mInfo.getTextColor());
        mTextView.setTextSize(this.mInfo.getTextSize());
        mTextView.setSingleLine(this.mInfo.isSingleLine());
        mTextView.setText(this.mInfo.getText());

        mMainLayout.addView(mTextView);

        return mMainLayout;
    }

    @Override
    public void show() {
        if (this.mInfo == null || this.mApplication == null) {
            return;
        }

        // The view must be built first, because checkSameText reads its text from the new text
        // view.
        setDefaultView();

        this.setDuration(this.mInfo.getDuration());
        if (this.checkSameText()) {
            Log.i(ToastManager.TAG, new StringBuffer("Show toast \"").append(mInfo.getText()).append("\"").toString());
            super.show();
            this.mInfo.recycle();
        }
    }

    protected boolean checkSameText() {
        // A null or EVERYCALL model shows every call.
        if (this.mInfo == null || this.mInfo.getModel() == null || this.mInfo.getModel() == ToastInfo.MODEL.EVERYCALL) {
            return true;
        } else if (this.mInfo.getModel() == ToastInfo.MODEL.OUTLIMITTIME) {
            // Without a built text view there is no text to compare, so nothing is shown.
            if (this.mTextView == null) {
                return false;
            }

            // A limit of zero or less turns suppression off.
            if (this.mInfo.getLimitSeconds() <= 0) {
                return true;
            }

            // Suppress the same text if it was shown within the limit.
            Map<CharSequence, Long> map = this.getMapInstance();
            CharSequence key = this.mTextView.getText();
            if (map.containsKey(key)) {
                Long lastTime = map.get(key);
                long xTime = System.currentTimeMillis() - lastTime.longValue();
                // E.g. with a 60 s limit and a last show 30 s ago, 30000 <= 60000, so the toast is
                // suppressed; the stored time is not refreshed, so the window runs from the last
                // toast actually shown.
                if (xTime <= this.mInfo.getLimitSeconds() * 1000) {
                    return false;
                } else {
                    map.put(key, System.currentTimeMillis());
                    return true;
                }
            } else {
                map.put(key, System.currentTimeMillis());
                return true;
            }
        }
        return true;
    }

    @Override
    public void setText(CharSequence s) {
        // Until the custom view exists, the call goes to Toast itself.
        if (this.mTextView == null) {
            super.setText(s);
        } else {
            this.mTextView.setText(s);
        }
    }
}
