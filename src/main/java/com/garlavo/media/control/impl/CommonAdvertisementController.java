package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.AdvertisementController;

public class CommonAdvertisementController extends AdvertisementController {

    private int mStopId;
    private int mCounterId;
    private int mRemainingId;
    private int mCurrentRemainingId;

    private TextView mCounter;
    private TextView mRemaining;
    private TextView mCurrentRemaining;

    private AdvertisementFormat mAdvertisementFormat;
    private OnStopListener mOnStopListener;

    public CommonAdvertisementController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Every id starts as NO_ID so unset attributes leave their views unbound.
     */
    private void initialize(Context context, AttributeSet attrs) {
        mStopId =
                mCounterId =
                        mRemainingId =
                                mCurrentRemainingId = View.NO_ID;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonAdvertisementController, 0, 0);

            // Indexes 0..3 follow the attribute order of M_CommonAdvertisementController; the
            // current value is the fallback when an attribute is absent.
            mStopId = a.getResourceId(0,
                    mStopId);
            mCounterId = a.getResourceId(1,
                    mCounterId);
            mRemainingId = a.getResourceId(2,
                    mRemainingId);
            mCurrentRemainingId = a.getResourceId(3,
                    mCurrentRemainingId);

            // TypedArray must be recycled after reading.
            a.recycle();
        }
    }

    /**
     * Views are looked up by id only after inflation, when children exist; lookup in the
     * constructor would find nothing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mStopId != View.NO_ID) {
            setStopButton(mStopId);
        }
        if (mCounterId != View.NO_ID) {
            setCounter(mCounterId);
        }
        if (mRemainingId != View.NO_ID) {
            setRemaining(mRemainingId);
        }
        if (mCurrentRemainingId != View.NO_ID) {
            setCurrentRemaining(mCurrentRemainingId);
        }
    }

    @Override
    protected void onAdvertisementStateChanged(AdvertisementState advertisement) {
        AdvertisementFormat format = getFormat();
        if (mCounter != null) {
            // The index is shown 1-based, so the first advertisement displays as 1 of count.
            int index = advertisement.getCurrentIndex() + 1;
            int count = advertisement.getCount();
            mCounter.setText(format.formatCounter(index, count));
        }
        if (mRemaining != null) {
            long ms = advertisement.getRemaining();
            mRemaining.setText(format.formatRemaining(ms));
        }
        if (mCurrentRemaining != null) {
            long ms = advertisement.getCurrentRemaining();
            mCurrentRemaining.setText(format.formatRemaining(ms));
        }
    }

    @Override
    protected boolean canUpdateAdvertisement() {
        // Updates are skipped while no text view is bound, since there is nothing to display.
        return super.canUpdateAdvertisement() && (mCounter != null || mRemaining != null || mCurrentRemaining != null);
    }

    public CommonAdvertisementController setStopButton(int id) {
        return setStopButton(findViewById(id));
    }

    /**
     * Set the {@code stop} button view.
     * A click on the button calls {@link #stop()}.
     *
     * @param button the stop button view
     * @return the instance of this
     */
    public CommonAdvertisementController setStopButton(View button) {
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop();
                }
            });
        }
        return this;
    }

    /**
     * Set the {@code counter} text view from the view of which the id is {@code id} in this view.
     *
     * @param id the id of the text view
     * @return the instance of this
     */
    public CommonAdvertisementController setCounter(int id) {
        return setCounter(findText(id));
    }

    /**
     * Set the {@code counter} text view. The text shows the counter formatted from {@code index} and {@code count}.
     *
     * @param counter the counter text view
     * @return the instance of this
     */
    public CommonAdvertisementController setCounter(TextView counter) {
        // Binding a view, even null, restarts the advertisement update.
        mCounter = counter;
        startUpdateAdvertisement();
        return this;
    }

    /**
     * Set the {@code remaining} text view from the view of which the id is {@code id} in this view.
     *
     * @param id the id of the text view
     * @return the instance of this
     * @see #setCurrentRemaining(int)
     * @see #setCounter(int)
     */
    public CommonAdvertisementController setRemaining(int id) {
        return setRemaining(findText(id));
    }

    /**
     * Set the {@code remaining} text view.
     *
     * @param remaining the remaining text view
     * @return the instance of this
     * @see #setCurrentRemaining(TextView)
     * @see #setCounter(TextView)
     */
    public CommonAdvertisementController setRemaining(TextView remaining) {
        mRemaining = remaining;
        startUpdateAdvertisement();
        return this;
    }

    /**
     * Set the {@code current remaining} text view from the view of which the id is {@code id} in this view.
     * <p>
     * The remaining time stands for the current advertisement to play.
     *
     * @param id the id of the text view
     * @return the instance of this
     * @see #setRemaining(int)
     * @see #setCounter(int)
     */
    public CommonAdvertisementController setCurrentRemaining(int id) {
        return setCurrentRemaining(findText(id));
    }

    /**
     * Set the {@code current remaining} text view.
     * <p>
     * The remaining time stands for the current advertisement to play.
     *
     * @param currentRemaining the current remaining text view
     * @return the instance of this
     * @see #setRemaining(TextView)
     * @see #setCounter(TextView)
     */
    public CommonAdvertisementController setCurrentRemaining(TextView currentRemaining) {
        mCurrentRemaining = currentRemaining;
        startUpdateAdvertisement();
        return this;
    }

    /**
     * Set the format for the advertisement counter, remaining or current remaining.
     *
     * @param format advertisement format
     * @throws NullPointerException if format is {@code null}
     */
    public void setFormat(AdvertisementFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mAdvertisementFormat = format;
    }

    /**
     * Get the format for the advertisement counter, remaining or current remaining.
     *
     * @return advertisement format
     */
    public AdvertisementFormat getFormat() {
        // A default format is created lazily on first use, so getFormat never returns null.
        if (mAdvertisementFormat == null) {
            mAdvertisementFormat = new CommonAdvertisementFormat();
        }
        return mAdvertisementFormat;
    }

    public void stop() {
        // A listener returning true consumes the stop; otherwise, or with no listener, the media
        // is released.
        if (mOnStopListener == null || !mOnStopListener.onStop(this)) {
            releaseMedia();
        }
    }

    private TextView findText(int id) {
        TextView text;
        View v = findViewById(id);
        // A missing view or one that is not a TextView yields null, which unbinds that field.
        if (v instanceof TextView) {
            text = (TextView) v;
        } else {
            text = null;
        }
        return text;
    }

    public void setOnStopListener(OnStopListener l) {
        mOnStopListener = l;
    }

    public interface OnStopListener {
        boolean onStop(CommonAdvertisementController controller);
    }
}
