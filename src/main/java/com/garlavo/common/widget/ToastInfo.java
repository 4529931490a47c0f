/*
 * Holds the text, duration, colours, size, gravity and repeat-limit options for one toast, set
 * through chained setters. Instances come only from obtain, which either takes one from a small
 * static free list linked through mNext or allocates one, then resets it to defaults. recycle
 * pushes an instance back while the list holds fewer than MAX_POOL_SIZE entries. The list head and
 * its size are guarded by mPoolSync.
 */
package com.garlavo.common.widget;

import android.graphics.Color;
import android.view.Gravity;

import java.io.Serializable;

/**
 * 功能:自定义Toast的信息
 */
public class ToastInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MODEL {
        EVERYCALL, OUTLIMITTIME
    };

    private static final int MAX_POOL_SIZE = 3;
    private static ToastInfo mPool;
    private static Object mPoolSync = new Object();
    private static int sPoolSize = 0;

    /**
     * Popping clears mNext, so a handed-out instance holds no link into the pool.
     */
    public static ToastInfo obtain() {
        synchronized (mPoolSync) {
            if (mPool != null) {
                ToastInfo info = mPool;
                mPool = info.mNext;
                info.mNext = null;
                info.setDefault();
                sPoolSize--;
                return info;
            }
        }
        // When the list is empty, allocation happens outside the lock.
        return new ToastInfo().setDefault();
    }

    public void recycle() {
        synchronized (mPoolSync) {
            // Once three instances are pooled, further ones are simply not kept.
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = mPool;
                mPool = this;
                sPoolSize++;
            }
        }
    }

    private ToastInfo setDefault() {
        this.mText = "You're Off-Line Right Now.";
        // Duration 0 equals ToastManager.LENGTH_SHORT; the 60 s limit matters only under
        // OUTLIMITTIME.
        this.mDuration = 0;
        this.mTextColor = Color.WHITE;
        this.mTextSize = 16;
        this.mSingleLine = false;
        this.mBackgroundColor = 0xee282828;
        this.mLimitSeconds = 60;
        this.mModel = MODEL.EVERYCALL;
        this.mTextGravity = Gravity.LEFT;

        return this;
    }

    /**
     * Link to the next pooled instance; null while the instance is in use.
     */
    private ToastInfo mNext;

    private CharSequence mText;

    private int mDuration;

    private int mTextColor;

    private float mTextSize;

    private boolean mSingleLine;

    private int mBackgroundColor;

    private int mLimitSeconds;

    private MODEL mModel;

    private int mTextGravity;

    private ToastInfo() {
    }

    public CharSequence getText() {
        return mText;
    }

    public ToastInfo setText(CharSequence text) {
        this.mText = text;
        return this;
    }

    public int getDuration() {
        return mDuration;
    }

    public ToastInfo setDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public ToastInfo setTextColor(int textColor) {
        this.mTextColor = textColor;
        return this;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public ToastInfo setTextSize(float textSize) {
        this.mTextSize = textSize;
        return this;
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    public ToastInfo setSingleLine(boolean singleLine) {
        this.mSingleLine = singleLine;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public ToastInfo setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        return this;
    }

    public int getLimitSeconds() {
        return mLimitSeconds;
    }

    public ToastInfo setLimitSeconds(int limitSeconds) {
        this.mLimitSeconds = limitSeconds;
        return this;
    }

    public MODEL getModel() {
        return mModel;
    }

    public ToastInfo setModel(MODEL model) {
        this.mModel = model;
        return this;
    }

    public int getTextGravity() {
        return mTextGravity;
    }

    public ToastInfo setTextGravity(int textGravity) {
        this.mTextGravity = textGravity;
        return this;
    }
}
