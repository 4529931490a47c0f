package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.framework.ui.util.NLViews;

/**
 * <p/> LoadingLayout provides a pull to refresh loading layout that flips between a progress container and a
 * message container ( icon, primary and secondary message ).
 * <p/> Call {@link #setMessageShown(boolean)} to switch between the progress and the message. Tapping the message
 * container or completing a swipe invokes the listener set by {@link #setOnRefreshListener(OnRefreshListener)}.
 */
public class LoadingLayout extends SwipeRefreshLayoutEx {

    /*
     * ----------------------------------------------------------------------------------------------------
     * Data Fields
     * ----------------------------------------------------------------------------------------------------
     */

    private boolean mMessageShown;
    /**
     * Set once the message stub has been inflated and its views looked up; cleared on every layout
     * change so the new layout's views are looked up again.
     */
    private boolean mMessageLoaded;

    private View mProgressContainer;
    private View mMessageContainer;
    private View mIcon;
    private TextView mPrimaryMessage;
    private TextView mSecondaryMessage;

    /**
     * The icon and message values are kept here so they can be applied when the message views only
     * exist later, after the stub is inflated.
     */
    private Drawable mIconDrawable;
    private int mIconResource;
    private CharSequence mPrimaryMessageText;
    private int mPrimaryMessageResource;
    private CharSequence mSecondaryMessageText;
    private int mSecondaryMessageResource;

    private OnRefreshListener mOnRefreshListener;

    /*
     * ----------------------------------------------------------------------------------------------------
     * Constructors
     * ----------------------------------------------------------------------------------------------------
     */

    public LoadingLayout(Context context) {
        super(context);
        // Called after super so the layout inflation in initialize targets a fully constructed
        // parent.
        initialize(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Private Methods
     * ----------------------------------------------------------------------------------------------------
     */

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
        // Clickable so touches on empty space are consumed by this layout rather than falling
        // through to views behind it.
        setClickable(true);
        // The parent listener is installed once here and forwards to mOnRefreshListener, so the
        // public setter can replace or clear the listener without touching the parent.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout, 0, 0);

            // Order matters: the layout is inflated first, then icon and messages are stored for
            // ensureMessage to apply. Index 0 is the layout, 1 the icon, 2 and 3 the messages; a
            // missing resource gives 0, which setLayout ignores.
            setLayout(attributes.getResourceId(0, 0));
            setIcon(attributes.getResourceId(1, 0));
            setPrimaryMessage(attributes.getString(2));
            setSecondaryMessage(attributes.getString(3));

            attributes.recycle();
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Public Methods
     * ----------------------------------------------------------------------------------------------------
     */

    /**
     * <p/> Register a callback to be invoked when a swipe gesture has completed or the message container is tapped.
     *
     * @param listener The callback to invoke
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** @param layout The resource layout id of the LoadingLayout to inflate. */
    public void setLayout(int layout) {
        // changed is true when old children were removed, when a new layout was inflated, or both;
        // calling with 0 on an empty layout does nothing.
        boolean changed = false;

        if (this.getChildCount() != 0) {
            changed = true;
            removeAllViews();
        }

        if (layout > 0) {
            changed = true;
            LayoutInflater.from(getContext()).inflate(layout, this);
        }

        if (changed) {
            onLayoutChanged();
        }
    }

    /**
     * <p/> This method is invoked when the loading layout changed.
     * <p/> This implementation looks up the progress container again and refreshes the shown state of the views.
     */
    protected void onLayoutChanged() {
        // Views from the previous layout are gone, so the cached message views must be
        // rediscovered.
        mMessageLoaded = false;
        mProgressContainer = findProgressContainer();

        // Forced and unanimated so the new progress and message containers reflect the current
        // state even though mMessageShown did not change.
        setMessageShown(mMessageShown, false, true);
    }

    /**
     * Shows either the message or the progress.
     *
     * @param shown True to display the message container, false to display the progress container.
     */
    public void setMessageShown(boolean shown) {
        setMessageShown(shown, true);
    }

    /**
     * Shows either the message or the progress.
     *
     * @param shown   True to display the message container, false to display the progress container.
     * @param animate True to display with animation, false without animation.
     */
    public void setMessageShown(boolean shown, boolean animate) {
        setMessageShown(shown, animate, false);
    }

    public void setIcon(int resId) {
        View view = mIcon;

        mIconDrawable = null;
        // Storing a resource clears the drawable and vice versa, so only the last call wins when
        // the message views are filled in later.
        mIconResource = resId;
        // mIcon is null until the message has been loaded, in which case updateImage does nothing
        // and the stored value is applied by ensureMessage.
        updateImage(view, null, resId);
    }

    public void setIcon(Drawable drawable) {
        View view = mIcon;

        mIconDrawable = drawable;
        mIconResource = 0;
        updateImage(view, drawable, 0);
    }

    public void setPrimaryMessage(int resId) {
        TextView view = mPrimaryMessage;

        mPrimaryMessageText = null;
        mPrimaryMessageResource = resId;
        updateText(view, null, resId);
    }

    public void setPrimaryMessage(CharSequence text) {
        TextView view = mPrimaryMessage;

        mPrimaryMessageText = text;
        mPrimaryMessageResource = 0;
        updateText(view, text, 0);
    }

    public void setSecondaryMessage(int resId) {
        TextView view = mSecondaryMessage;

        mSecondaryMessageText = null;
        mSecondaryMessageResource = resId;
        updateText(view, null, resId);
    }

    public void setSecondaryMessage(CharSequence text) {
        TextView view = mSecondaryMessage;

        mSecondaryMessageText = text;
        mSecondaryMessageResource = 0;
        updateText(view, text, 0);
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Properties
     * ----------------------------------------------------------------------------------------------------
     */

    /** @return The Progress View container which maybe will be shown while the main view is loading data. */
    private View findProgressContainer(){
        return findViewById(R.id.comp_loading_progress_container);
    }

    private View findMessageContainer() {
        return findViewById(R.id.comp_loading_message_container);
    }

    private View findIcon() {
        return findViewById(R.id.comp_loading_icon);
    }

    private TextView findPrimaryMessage() {
        return (TextView) findViewById(R.id.comp_loading_primary_message);
    }

    private TextView findSecondaryMessage() {
        return (TextView) findViewById(R.id.comp_loading_secondary_message);
    }

    /**
     * Shows either the message or the progress.
     *
     * @param shown   True to display the message container, false to display the progress container.
     * @param animate True to display with animation, false without animation.
     * @param force   True to flip the views even if the shown state is unchanged.
     */
    private void setMessageShown(boolean shown, boolean animate, boolean force) {
        // The message views must exist before flipping to them.
        if (shown) {
            ensureMessage();
        }

        // Without force, repeated calls with the same state skip the flip.
        if (force || mMessageShown != shown) {
            mMessageShown = shown;

            if (shown) {
                NLViews.flip(mMessageContainer, mProgressContainer, animate);
            } else {
                NLViews.flip(mProgressContainer, mMessageContainer, animate);
            }
        }
    }

    private void ensureMessage() {
        if (!mMessageLoaded) {
            // The stub is absent both after its first inflation and in layouts without one; the
            // lookups below then find the views directly.
            ViewStub stub = (ViewStub) findViewById(R.id.comp_loading_message_stub);
            if (stub != null) {
                stub.inflate();
            }

            mMessageContainer = findMessageContainer();
            mIcon = findIcon();
            mPrimaryMessage = findPrimaryMessage();
            mSecondaryMessage = findSecondaryMessage();

            // The container tap shares the refresh listener with the swipe gesture.
            NLViews.setOnClickListener(mMessageContainer, mOnRetryClickListener);

            updateImage(mIcon, mIconDrawable, mIconResource);
            updateText(mPrimaryMessage, mPrimaryMessageText, mPrimaryMessageResource);
            updateText(mSecondaryMessage, mSecondaryMessageText, mSecondaryMessageResource);
        }
    }

    private static void updateImage(View view, Drawable drawable, int resId) {
        if (view != null) {
            if (view instanceof ImageView) {
                // A positive resource id takes precedence; otherwise the drawable is applied, and
                // a null drawable clears the image.
                if (resId > 0) {
                    ((ImageView) view).setImageResource(resId);
                } else {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            } else {
                if (resId > 0) {
                    view.setBackgroundResource(resId);
                } else {
                    // Views that are not ImageView get the icon as background instead.
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    private static void updateText(TextView view, CharSequence text, int resId) {
        if (view != null) {
            if (resId > 0) {
                view.setText(resId);
            } else {
                view.setText(text);

            }
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Nested Classes
     * ----------------------------------------------------------------------------------------------------
     */

    private final OnClickListener mOnRetryClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    };

}
