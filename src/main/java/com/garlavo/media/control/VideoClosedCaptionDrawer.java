/*
 * Draws the current caption as centred lines, each on its own background box, sized and placed
 * from the view's height. The caption comes from a ClosedCaptionRender that may change it off the
 * main thread, so the render stores the text and asks for a redraw. When a VideoMeasure is set,
 * the view takes the video's measured size, so the captions sit at the bottom of the picture.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.media.core.ClosedCaptionRender;

/**
 * Draws the closed caption showing over the video, at the bottom of the video's area.
 */
public class VideoClosedCaptionDrawer extends View {

    /** How captions look: colours, and the text size as a fraction of the video's height. */
    public static class CCConfigurator {
        public int textColor = Color.WHITE;
        public int backgroundColor = 0xB0000000;
        public float textSizeFraction = 0.06f;
    }

    private final CCConfigurator mConfiguration = new CCConfigurator();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VideoView.VideoMeasure mVideoMeasure;
    /**
     * Volatile because the render writes it from its own thread while onDraw reads it on the main
     * thread.
     */
    private volatile String mCaption;

    private final ClosedCaptionRender mRender = new ClosedCaptionRender() {
        @Override
        protected void onCaptionChanged(String text) {
            mCaption = text;
            // postInvalidate works from any thread, unlike invalidate.
            postInvalidate();
        }
    };

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
        // Needed so onDraw is called at all; a plain View skips drawing by default.
        setWillNotDraw(false);
    }

    void setVideoMeasure(VideoView.VideoMeasure measure) {
        mVideoMeasure = measure;
    }

    public ClosedCaptionRender getRender() {
        return mRender;
    }

    public CCConfigurator getConfiguration() {
        return mConfiguration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A local copy, so the measure cannot change between the null check and its use.
        VideoView.VideoMeasure measure = mVideoMeasure;
        if (measure != null) {
            measure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measure.getMeasuredWidth(), measure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String caption = mCaption;
        if (TextUtils.isEmpty(caption)) {
            return;
        }
        // Text size follows the view's height and is never below 12px: a 1000px-high view gives
        // 60px, and a 100px-high view gives 12 rather than 6.
        float size = Math.max(getHeight() * mConfiguration.textSizeFraction, 12f);
        mPaint.setTextSize(size);
        String[] lines = caption.split("\n");
        float lineHeight = size * 1.2f;
        // Places the block of lines so it ends half a text size above the bottom. For a 1000px
        // view, 60px text and two lines: line height 72, top = 1000 - 144 - 30 = 826, and the
        // baselines fall at 886 and 958.
        float top = getHeight() - lineHeight * lines.length - size / 2;
        for (int i = 0; i < lines.length; i++) {
            float width = mPaint.measureText(lines[i]);
            float left = (getWidth() - width) / 2;
            float baseline = top + lineHeight * (i + 1) - size * 0.2f;
            mPaint.setColor(mConfiguration.backgroundColor);
            // The box reaches a full text size above the baseline and a quarter below it, with a
            // quarter size of margin on each side; it is drawn before the text so the text lies on
            // top.
            canvas.drawRect(left - size / 4, baseline - size, left + width + size / 4, baseline + size * 0.25f, mPaint);
            mPaint.setColor(mConfiguration.textColor);
            canvas.drawText(lines[i], left, baseline, mPaint);
        }
    }
}
