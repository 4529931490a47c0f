/*
 * Hosts one content view plus an optional header laid out above the top edge and an optional
 * footer laid out below the bottom edge, and reveals them by scrolling the whole layout when the
 * user drags past the content's scroll limit. Touch handling turns finger movement into a signed
 * offset (negative shows the header, positive the footer), which setOffset clamps, hands to the
 * header and footer wrappers, and applies as the layout's scrollY. On release, onCancel compares
 * the offset with a wrapper-supplied threshold and calls innerSetState, which either snaps or
 * starts the scroller; computeScroll then steps the offset each frame and notifies the state
 * listener when the animation ends. Header, footer and target slots are filled from child gravity
 * as children are added, and each slot pairs a view with a wrapper that answers offset and
 * scrollability questions.
 */
package com.garlavo.collegesports.ui.widget.swipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * Registers itself as its own hierarchy listener so every added child is sorted into the header,
 * footer or target slot by its layout gravity; each slot holds at most one view.
 */
public class SwipeLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Mode bits tested in getTouchMode before a drag may start; MODE_BOTH is 1 | 2 = 3, enabling
     * both directions.
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_HEADER = 1;

    public static final int MODE_FOOTER = 2;

    public static final int MODE_BOTH = MODE_HEADER | MODE_FOOTER;

    /**
     * Refresh states; STATE_RESET rests at offset 0, the refreshing states rest at the wrapper's
     * confirmed offset.
     */
    public static final int STATE_RESET = 0;

    public static final int STATE_REFRESHING_HEADER = 1;

    public static final int STATE_REFRESHING_FOOTER = 2;

    /**
     * Offset kinds asked of wrappers: the maximum bounds setOffset, the ready value is the release
     * threshold in onCancel, and the confirmed value is the resting offset in innerSetState.
     */
    public static final int TYPE_OFFSET_MAXIMUM = 0;

    public static final int TYPE_OFFSET_REFRESH_READY = 1;

    public static final int TYPE_OFFSET_REFRESH_CONFIRMED = 2;

    /**
     * Touch modes are ordered: onInterceptTouchEvent claims the gesture only when the mode is
     * above TOUCH_MODE_CAPTURED, that is, while dragging the header or footer.
     */
    private static final int TOUCH_MODE_IDLE = 0;

    private static final int TOUCH_MODE_CAPTURED = 1;

    private static final int TOUCH_MODE_DRAGGING_HEADER = 2;

    private static final int TOUCH_MODE_DRAGGING_FOOTER = 3;

    private static final int INVALID_POINTER = -1;

    /**
     * Duration in milliseconds of each settle animation started by innerSetState.
     */
    private static final int SCROLL_DURATION = 250;

    /**
     * Share of finger movement applied to the offset, so a 100 px drag moves the layout 25 px.
     */
    private static final float DEFAULT_FRICTION = 0.25f;

    private ScrollerCompat mScroller;

    private View mTarget;

    private View mHeader;

    private View mFooter;

    private HeaderWrapper mHeaderWrapper;

    private FooterWrapper mFooterWrapper;

    private TargetWrapper mTargetWrapper;

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so most of
     * the distance is covered early.
     */
    public static final Interpolator INTERPOLATOR = new Interpolator() {

        @Override
        public float getInterpolation(float t) {
            t = t - 1.0f;
            return t * t * t * t * t + 1.0f;
        }

    };

    /**
     * Caller's hierarchy listener; the layout itself is registered with the superclass, so calls
     * are forwarded from onChildViewAdded and onChildViewRemoved.
     */
    private OnHierarchyChangeListener mOnHierarchyChangeListener;

    /**
     * False by default, which makes children's requests to stop interception ineffective, so this
     * layout can still take over a drag from a scrolling child.
     */
    private boolean mDisallowInterceptTouchEventEnabled;

    private OnStateChangedListener mOnStateChangedListener;

    /**
     * Y of the active pointer used as the reference for the next delta; it is not advanced while
     * only CAPTURED, so the delta grows until it passes the touch slop.
     */
    private float mMotionY;

    /**
     * Signed layout offset in pixels: negative reveals the header, positive the footer; its
     * integer part becomes scrollY.
     */
    private float mOffsetY;

    private int mTouchSlop;

    private float mFriction;

    private int mActivePointerId;

    private int mTouchMode;

    private int mCurrState;

    private int mLastState;

    /**
     * Set while setState passes through an intermediate reset so that step does not reach the
     * listener.
     */
    private boolean mBlockStateListener;

    private int mMode;

    public SwipeLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @SuppressWarnings("UnusedParameters")
    private void initialize(Context context, AttributeSet attrs) {
        mMode = MODE_BOTH;
        mLastState = STATE_RESET;
        mCurrState = STATE_RESET;
        mActivePointerId = INVALID_POINTER;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mFriction = DEFAULT_FRICTION;
        mScroller = ScrollerCompat.create(context, INTERPOLATOR);
        // Goes to the superclass directly because this class's own setOnHierarchyChangeListener
        // only stores the caller's listener.
        super.setOnHierarchyChangeListener(this);
    }

    /**
     * Stores the caller's listener without replacing this layout's registration with the
     * superclass.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListener = listener;
    }

    /**
     * The layout's size comes from the target alone; header and footer are measured with the same
     * specs so their heights are known for layout and offsets. With no target the wanted size is
     * 0, so resolveSize yields 0 unless the spec is EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View contentView = mTarget;
        int widthSize = 0;
        int heightSize = 0;
        measureComponent(contentView, widthMeasureSpec, heightMeasureSpec);
        measureComponent(mHeader, widthMeasureSpec, heightMeasureSpec);
        measureComponent(mFooter, widthMeasureSpec, heightMeasureSpec);
        if (null != contentView) {
            widthSize = contentView.getMeasuredWidth();
            heightSize = contentView.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
    }

    /**
     * Ignores the passed bounds; each child is placed from padding, margins and its gravity slot.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutComponent(mTarget);
        layoutComponent(mHeader);
        layoutComponent(mFooter);
    }

    /**
     * Default params match the parent's width and wrap the height, with NO_GRAVITY, so such a
     * child becomes the target.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only a source already of this LayoutParams type keeps its gravity; other sources convert
     * with NO_GRAVITY.
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? new LayoutParams((LayoutParams) p) : p instanceof MarginLayoutParams ?
                new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Rejecting foreign params makes addView convert them first, which the LayoutParams casts in
     * onChildViewAdded and the layout helpers rely on.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    /**
     * Params inflated from XML read android:layout_gravity to pick the child's slot.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Watches the gesture before children see it: DOWN records the start, and MOVE while CAPTURED
     * asks getTouchMode whether the delta has passed the slop in an allowed direction. Once a drag
     * mode is chosen, returning true routes the remaining events to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handle = false;
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (TOUCH_MODE_CAPTURED == mTouchMode && INVALID_POINTER != mActivePointerId) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                    if (-1 != pointerIndex) {
                        float y = MotionEventCompat.getY(ev, pointerIndex);
                        float dy = y - mMotionY;
                        int nMode = getTouchMode(dy);
                        if (TOUCH_MODE_IDLE != nMode) {
                            mTouchMode = nMode;
                            // Moving the reference to the current y means the distance spent
                            // crossing the slop is not applied to the offset.
                            mMotionY = y;
                            requestParentDisallowInterceptTouchEvent();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchMode = TOUCH_MODE_IDLE;
                mActivePointerId = INVALID_POINTER;
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // True for the two dragging modes; on DOWN this is already true when onDown resumed a drag
        // during an animation or refresh.
        handle = TOUCH_MODE_CAPTURED < mTouchMode;
        return handle;
    }

    /**
     * Receives events once interception succeeded or no child consumed them. Returning false on a
     * DOWN outside the target ends delivery of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN on the target claims the gesture and stops any settle animation, leaving
                // the offset where the last frame put it.
                if (onDown(ev)) {
                    requestParentDisallowInterceptTouchEvent();
                    if (!mScroller.isFinished())
                        mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (TOUCH_MODE_IDLE != mTouchMode) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                    if (INVALID_POINTER != pointerIndex) {
                        float y = MotionEventCompat.getY(ev, pointerIndex);
                        float dy = y - mMotionY;
                        if (TOUCH_MODE_CAPTURED == mTouchMode) {
                            int nMode = getTouchMode(dy);
                            if (TOUCH_MODE_IDLE != nMode) {
                                mTouchMode = nMode;
                                // Removes the slop from the first applied delta so the offset
                                // starts from zero at the slop edge: a delta of 30 with a slop of
                                // 24 moves by 6.
                                dy += dy > 0 ? -mTouchSlop : mTouchSlop;
                                requestParentDisallowInterceptTouchEvent();
                            }
                        }
                        // While still CAPTURED the reference y is kept, so small movements keep
                        // adding up toward the slop.
                        if (TOUCH_MODE_CAPTURED != mTouchMode) {
                            mMotionY = y;
                            onDrag(dy, ev);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onCancel();
                break;
            // A newly pressed pointer becomes the active one, and its y becomes the reference.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                int index = MotionEventCompat.getActionIndex(ev);
                mMotionY = MotionEventCompat.getY(ev, index);
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
            }
            break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // After onSecondaryPointerUp may have switched pointers, the reference y is
                // re-read for whichever pointer is now active.
                mMotionY = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
                break;
        }
        return TOUCH_MODE_IDLE != mTouchMode;
    }

    /**
     * Requests come from children; they reach the superclass only when
     * setDisallowInterceptTouchEventEnabled(true) was called.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (mDisallowInterceptTouchEventEnabled) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Runs during drawing; each frame applies the scroller's current y as the offset. Aborting on
     * reaching the final y makes isFinished true in that same frame, so the listener fires then
     * instead of a frame later.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        ScrollerCompat scroller = mScroller;
        if (scroller.computeScrollOffset()) {
            int curry = scroller.getCurrY();
            if (curry == scroller.getFinalY()) {
                scroller.abortAnimation();
            }
            setOffset(curry);
            if (scroller.isFinished()) {
                onSateChanged();
            } else {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * Sorts the child by exact gravity: only Gravity.TOP or Gravity.BOTTOM pick the header or
     * footer, and any other value, including combined gravities such as TOP | LEFT, makes the
     * child the target. A second child for a filled slot throws IllegalStateException.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        if (null != mOnHierarchyChangeListener) {
            mOnHierarchyChangeListener.onChildViewAdded(parent, child);
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        switch (lp.gravity) {
            case Gravity.TOP:
                if (null != mHeader)
                    throw new IllegalStateException("Header view is already added.");
                mHeader = child;
                if (mHeader instanceof HeaderWrapper) {
                    mHeaderWrapper = (HeaderWrapper) mHeader;
                } else {
                    // A plain view gets SimpleHeaderWrapperImpl, which implements both wrapper
                    // roles and is also used for a plain footer.
                    mHeaderWrapper = new SimpleHeaderWrapperImpl(mHeader);
                }
                break;
            case Gravity.BOTTOM:
                if (null != mFooter)
                    throw new IllegalStateException("Footer view is already added.");
                mFooter = child;
                if (mFooter instanceof FooterWrapper) {
                    mFooterWrapper = (FooterWrapper) mFooter;
                } else {
                    mFooterWrapper = new SimpleHeaderWrapperImpl(mFooter);
                }
                break;
            default:
                if (null != mTarget)
                    throw new IllegalStateException("Target view is already added.");
                mTarget = child;
                if (mTarget instanceof TargetWrapper) {
                    mTargetWrapper = (TargetWrapper) mTarget;
                } else {
                    // A target that does not supply its own wrapper gets one chosen by API level
                    // and view type.
                    mTargetWrapper = TargetWrapperFactory.createWrapper(mTarget);
                }
                break;
        }
    }

    /**
     * Clearing the matching slot lets a replacement be added later without the duplicate check
     * throwing.
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (null != mOnHierarchyChangeListener) {
            mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
        }
        if (child == mTarget) {
            mTarget = null;
            mTargetWrapper = null;
        } else if (child == mHeader) {
            mHeader = null;
            mHeaderWrapper = null;
        } else if (child == mFooter) {
            mFooter = null;
            mFooterWrapper = null;
        }
    }

    /**
     * The mode is only read when a drag starts; for example clearMode(MODE_FOOTER) on MODE_BOTH
     * leaves 1, so only the header can be pulled, while setState ignores the mode.
     */
    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void addMode(int mode) {
        mMode |= mode;
    }

    public void clearMode(int mode) {
        mMode &= ~mode;
    }

    public int getState() {
        return mCurrState;
    }

    /**
     * Animates the move to the new state's resting offset.
     */
    public void setState(int nState) {
        setState(nState, true);
    }

    /**
     * Switching to a different refreshing state first snaps silently to STATE_RESET with the listener
     * blocked, then applies the new state. The listener therefore reports only the final
     * transition, with the earlier state as lastState.
     */
    public void setState(int nState, boolean animate) {
        // Setting the same state again or STATE_RESET goes straight through; re-applying a
        // refreshing state moves the offset back to its confirmed value.
        if (nState == mCurrState || STATE_RESET == nState) {
            innerSetState(nState, animate);
        } else {
            int lastState = mCurrState;
            mBlockStateListener = true;
            innerSetState(STATE_RESET, false);
            mBlockStateListener = false;
            // Restores the original state so the final innerSetState records it as mLastState
            // instead of STATE_RESET.
            mCurrState = lastState;
            innerSetState(nState, animate);
        }
    }

    /**
     * Replaces the target through removeView and addView, which update the slot fields via the
     * hierarchy callbacks. Gravity is forced to NO_GRAVITY, and the index keeps the target after a
     * header when one exists.
     */
    public void setTarget(View target) {
        if (mTarget != target) {
            if (null != mTarget) removeView(mTarget);
            if (null != target) {
                LayoutParams lp = SwipeLayout.generateLayoutParams(target.getLayoutParams(), Gravity.NO_GRAVITY);
                target.setLayoutParams(lp);
                addView(target, null == mHeader ? 0 : 1);
            }
        }
    }

    /**
     * The header is forced to Gravity.TOP and inserted first among the children.
     */
    public void setHeader(View header) {
        if (mHeader != header) {
            if (null != mHeader) removeView(mHeader);
            if (null != header) {
                LayoutParams lp = SwipeLayout.generateLayoutParams(header.getLayoutParams(), Gravity.TOP);
                header.setLayoutParams(lp);
                addView(header, 0);
            }
        }
    }

    /**
     * The footer is forced to Gravity.BOTTOM and appended after the other children.
     */
    public void setFooter(View footer) {
        if (mFooter != footer) {
            if (null != mFooter) removeView(mFooter);
            if (null != footer) {
                LayoutParams lp = SwipeLayout.generateLayoutParams(footer.getLayoutParams(), Gravity.BOTTOM);
                footer.setLayoutParams(lp);
                addView(footer, lp);
            }
        }
    }

    /**
     * Larger values make the layout follow the finger more closely; 0.5 applies half of each
     * movement.
     */
    public void setFriction(float friction) {
        mFriction = friction;
    }

    public void setDisallowInterceptTouchEventEnabled(boolean flag) {
        mDisallowInterceptTouchEventEnabled = flag;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    /**
     * Records the previous state, then works out the resting offset: the negated confirmed header
     * offset, the confirmed footer offset, or 0 for STATE_RESET or a missing wrapper. Example: a
     * header of 100 px with a 20 px top margin can be dragged to -120; its confirmed offset is
     * 100, so the scroller animates from -120 to -100 with a delta of 20.
     */
    private void innerSetState(int nState, boolean animate) {
        mLastState = mCurrState;
        mCurrState = nState;
        int tmpOffsetY = (int) mOffsetY;
        int finalOffsetY = 0;
        switch (nState) {
            case STATE_REFRESHING_HEADER:
                     finalOffsetY = null == mHeaderWrapper ? 0 :
                        -mHeaderWrapper.getHeaderOffset(this, TYPE_OFFSET_REFRESH_CONFIRMED);
                     break;
            case STATE_REFRESHING_FOOTER:
                finalOffsetY = null == mFooterWrapper ? 0 :
                        mFooterWrapper.getFooterOffset(this, TYPE_OFFSET_REFRESH_CONFIRMED);
                break;
        }
        // With animation the listener is notified from computeScroll when the scroll ends;
        // otherwise the offset snaps here and notification happens at once.
        if (animate && tmpOffsetY != finalOffsetY) {
            mScroller.startScroll(0, tmpOffsetY, 0, finalOffsetY - tmpOffsetY, SCROLL_DURATION);
            invalidate();
        } else {
            mScroller.abortAnimation();
            setOffset(finalOffsetY);
            onSateChanged();
        }
    }

    /**
     * Notifies only on a real change, so re-applying the current state is silent; the suppression
     * flag covers the intermediate reset in setState.
     */
    private void onSateChanged() {
        if (mBlockStateListener) return;

        if (mCurrState != mLastState && null != mOnStateChangedListener) {
            mOnStateChangedListener.onStateChanged(mCurrState, mLastState);
        }
    }

    /**
     * Clamps the new offset before applying it. When the old and new offsets are both zero or
     * positive, the bound is the footer's maximum (e.g. 95 becomes 80 for an 80 px footer);
     * otherwise it is the negated header maximum. A missing wrapper gives a bound of 0, keeping
     * that side closed.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void setOffset(float offset) {
        if (offset != mOffsetY) {
            HeaderWrapper headerWrapper = mHeaderWrapper;
            FooterWrapper footerWrapper = mFooterWrapper;
            if (mOffsetY >= 0 && offset >= 0) {
                offset = Math.min(offset,
                        null == footerWrapper ? 0 : footerWrapper.getFooterOffset(this, TYPE_OFFSET_MAXIMUM));
            } else {
                offset = Math.max(offset,
                        null == headerWrapper ? 0 : -headerWrapper.getHeaderOffset(this, TYPE_OFFSET_MAXIMUM));
            }
            mOffsetY = offset;
            int scrollY = (int) mOffsetY;
            // Both wrappers hear every offset, whichever side is open, before the layout scrolls.
            if (null != headerWrapper) headerWrapper.onOffsetChanged(this, scrollY);
            if (null != footerWrapper) footerWrapper.onOffsetChanged(this, scrollY);
            // Scrolling moves all children together, so a negative scrollY brings the header, laid
            // out above the top edge, into view.
            scrollTo(getScrollX(), scrollY);
        }
    }

    /**
     * A source already of this LayoutParams type is reused and its gravity overwritten; a null
     * source gets match-parent width and wrap-content height.
     */
    private static LayoutParams generateLayoutParams(ViewGroup.LayoutParams src, int gravity) {
        LayoutParams result = null == src ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                gravity) : src instanceof SwipeLayout.LayoutParams ? (SwipeLayout.LayoutParams) src : new
                SwipeLayout.LayoutParams(src);
        result.gravity = gravity;
        return result;
    }

    /**
     * Padding and the child's margins are taken from the parent's space before building each child
     * spec; GONE or absent children are skipped.
     */
    private void measureComponent(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if (null == child || child.getVisibility() == GONE) return;

        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final int widthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        final int heightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);

        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The header sits entirely above the top padding edge and the footer entirely below the bottom
     * one, so both stay hidden until the layout scrolls. Example: with no padding, a 100 px header
     * with a 10 px bottom margin spans -110 to -10, and in an 800 px layout a footer with a 10 px
     * top margin starts at 810.
     */
    private void layoutComponent(View child) {
        if (null == child || child.getVisibility() == GONE) return;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childLeft = getPaddingLeft() + lp.leftMargin;
        int childTop;
        int childRight = childLeft + child.getMeasuredWidth();
        int childBottom;
        switch (lp.gravity) {
            case Gravity.TOP:
                childBottom = getPaddingTop() - lp.bottomMargin;
                childTop = childBottom - child.getMeasuredHeight();
                break;
            case Gravity.BOTTOM: {
                childTop = getMeasuredHeight() - getPaddingBottom() + lp.topMargin;
                childBottom = childTop + child.getMeasuredHeight();
            }
            break;
            default:
                childTop = getPaddingTop() + lp.topMargin;
                childBottom = childTop + child.getMeasuredHeight();
                break;
        }
        child.layout(childLeft, childTop, childRight, childBottom);
    }

    /**
     * Adds the current scroll to the touch point because the target moves with the offset; the
     * left and top edges count as inside, the right and bottom edges do not.
     */
    private boolean inTarget(float x, float y) {
        View target = mTarget;
        if (null == target || target.getVisibility() != VISIBLE) return false;
        x += getScrollX();
        y += getScrollY();
        return !(y < target.getTop() || y >= target.getBottom() || x < target.getLeft() || x >= target.getRight());
    }

    /**
     * A drag begins only past the touch slop: a positive delta (finger moving down) opens the
     * header when the header bit is set, a header exists and the target cannot scroll up; a
     * negative delta opens the footer under the matching conditions. Example with a slop of 24: a
     * delta of +30 on a list at its top gives header dragging.
     */
    private int getTouchMode(float deltaY) {
        if (null != mTargetWrapper) {
            float absDeltaY = Math.abs(deltaY);
            if (absDeltaY > mTouchSlop) {
                if (deltaY > 0 && (mMode & MODE_HEADER) != 0 && null != mHeaderWrapper
                        && !mTargetWrapper.canScrollUp()) {
                    return TOUCH_MODE_DRAGGING_HEADER;
                }
                if (deltaY < 0 && (mMode & MODE_FOOTER) != 0 && null != mFooterWrapper && !mTargetWrapper
                        .canScrollDown()) {
                    return TOUCH_MODE_DRAGGING_FOOTER;
                }
            }
        }
        return TOUCH_MODE_IDLE;
    }

    /**
     * Reads the first pointer's coordinates. When the layout is idle and reset, the touch only
     * waits for the slop; during an animation or refresh it resumes dragging at once, on the
     * header side for a negative offset and the footer side otherwise.
     */
    private boolean onDown(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        boolean captured = inTarget(x, y);
        if (captured) {
            if (mScroller.isFinished() && STATE_RESET == mCurrState) {
                mTouchMode = TOUCH_MODE_CAPTURED;
            } else {
                if (mOffsetY < 0) {
                    mTouchMode = TOUCH_MODE_DRAGGING_HEADER;
                } else {
                    mTouchMode = TOUCH_MODE_DRAGGING_FOOTER;
                }
            }
            mMotionY = y;
            mActivePointerId = event.getPointerId(0);
        } else {
            mTouchMode = TOUCH_MODE_IDLE;
        }
        return captured;
    }

    /**
     * Finger movement down (positive delta) lowers the offset toward the header side. Header drags
     * are capped at 0 and footer drags floored at 0, so one drag can't cross sides: at -40 with
     * friction 0.25 a delta of +20 gives -45, while -200 gives 10, capped to 0.
     */
    private void onDrag(float deltaY, MotionEvent event) {
        float offset;
        if (mTouchMode == TOUCH_MODE_DRAGGING_HEADER) {
            offset = Math.min(mOffsetY - mFriction * deltaY, 0);
        } else {
            offset = Math.max(mOffsetY - mFriction * deltaY, 0);
        }
        setOffset(offset);
    }

    /**
     * Clears the touch state first, then settles: a header drag at or beyond the negated ready
     * offset starts header refreshing, a footer drag at or past its ready offset starts footer
     * refreshing, and anything short returns to reset. A touch that never became a drag changes
     * nothing.
     */
    private void onCancel() {
        int nMode = mTouchMode;
        mTouchMode = TOUCH_MODE_IDLE;
        mActivePointerId = INVALID_POINTER;
        if (nMode == TOUCH_MODE_DRAGGING_HEADER) {
            int treshold = null == mHeaderWrapper ? 0 :
                    -mHeaderWrapper.getHeaderOffset(this, TYPE_OFFSET_REFRESH_READY);
            if (mOffsetY <= treshold) {
                innerSetState(STATE_REFRESHING_HEADER, true);
            } else {
                innerSetState(STATE_RESET, true);
            }
        } else if (nMode == TOUCH_MODE_DRAGGING_FOOTER) {
            int treshold = null == mFooterWrapper ? 0 :
                    mFooterWrapper.getFooterOffset(this, TYPE_OFFSET_REFRESH_READY);
            if (mOffsetY >= treshold) {
                innerSetState(STATE_REFRESHING_FOOTER, true);
            } else {
                innerSetState(STATE_RESET, true);
            }
        }
    }

    /**
     * Reads the lifted pointer's index from the action bits; if it was the active pointer, the
     * other of the first two pointers takes over, along with its y as the new reference.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mMotionY = ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Once a drag is claimed, ancestors are asked not to intercept the rest of the gesture.
     */
    private void requestParentDisallowInterceptTouchEvent() {
        ViewParent parent = getParent();
        if (null != parent) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public interface OnPercentChangedListener {

        void onPercentChanged(float percent);

    }

    /**
     * Called with the new and previous state after each completed state change, at the end of the
     * animation when one runs.
     */
    public interface OnStateChangedListener {

        void onStateChanged(int currState, int lastState);

    }

    /**
     * Lets the layout ask whether the content can still scroll; a drag goes to the header or
     * footer only when the content can't scroll further in that direction.
     */
    public interface TargetWrapper {

        boolean canScrollUp();

        boolean canScrollDown();

    }

    /**
     * getHeaderOffset returns positive distances that the layout negates; onOffsetChanged receives
     * the signed layout offset.
     */
    public interface HeaderWrapper {

        int getHeaderOffset(SwipeLayout root, int offsetType);

        void onOffsetChanged(SwipeLayout root, int offsetY);

    }

    public interface FooterWrapper {

        int getFooterOffset(SwipeLayout root, int offsetType);

        void onOffsetChanged(SwipeLayout root, int offsetY);

    }

    /**
     * Fades the view in and slides its content as the offset grows, working the same way for a
     * header or a footer view.
     */
    public static class SimpleHeaderWrapperImpl implements HeaderWrapper, FooterWrapper {

        /**
         * BASE_ALPHA is the alpha at offset 0; BASE_SCROLL is the share of the still-hidden
         * distance by which the view's content is shifted.
         */
        private static final float BASE_ALPHA = 0.2f;

        private static final float BASE_SCROLL = 0.2f;

        private View mView;

        public SimpleHeaderWrapperImpl(View view) {
            mView = view;
        }

        @Override
        public int getHeaderOffset(SwipeLayout root, int offsetType) {
            LayoutParams lp = (LayoutParams) mView.getLayoutParams();
            int offset;
            switch (offsetType) {
                case TYPE_OFFSET_MAXIMUM:
                    offset = mView.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    break;
                case TYPE_OFFSET_REFRESH_READY:
                case TYPE_OFFSET_REFRESH_CONFIRMED:
                    offset = mView.getMeasuredHeight() + lp.bottomMargin;
                    break;
                default:
                    offset = 0;
                    break;
            }
            return offset;
        }

        @Override
        public int getFooterOffset(SwipeLayout root, int offsetType) {
            LayoutParams lp = (LayoutParams) mView.getLayoutParams();
            int offset;
            switch (offsetType) {
                case TYPE_OFFSET_MAXIMUM:
                    offset = mView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                    break;
                case TYPE_OFFSET_REFRESH_READY:
                case TYPE_OFFSET_REFRESH_CONFIRMED:
                    offset = mView.getMeasuredHeight() + lp.topMargin;
                    break;
                default:
                    offset = 0;
                    break;
            }
            return offset;
        }

        /**
         * Limits the offset to the ready distance, turns it into a fraction, and sets alpha from
         * 0.2 up to 1. Example: ready 100, offset -50 gives 0.5 and alpha 0.6, and content shifted
         * by 0.2 * 50 = 10 px, a shift that falls to 0 when fully revealed. Positive offsets use
         * getFooterOffset of this same view, since both wrappers hear every offset.
         */
        @Override
        public void onOffsetChanged(SwipeLayout root, int offsetY) {
            int maxOffset;
            offsetY = offsetY < 0 ? Math.max(offsetY, -(maxOffset = getHeaderOffset(root, TYPE_OFFSET_REFRESH_READY)))
                                  : Math.min(offsetY, maxOffset = getFooterOffset(root, TYPE_OFFSET_REFRESH_READY));
            int absOffsetY = Math.abs(offsetY);
            // A zero ready distance counts as fully revealed, giving full alpha.
            float percent = maxOffset > 0 ? absOffsetY / (float) maxOffset : 1;
            setAlpha(mView, BASE_ALPHA + (1 - BASE_ALPHA) * (percent < 1 ? percent : 1));
            mView.scrollTo(mView.getScrollX(), (offsetY < 0 ? 1 : -1) * (int) (BASE_SCROLL * (maxOffset -
                    absOffsetY)));
        }

        /**
         * View.setAlpha exists from API 11, so older platforms skip the fade.
         */
        @TargetApi(11)
        private static void setAlpha(View view, float alpha) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

            if (null != view) view.setAlpha(alpha);
        }

    }

    /**
     * The scroll limit is the child's height minus the view's inner height: a 1500 px child in a
     * 1000 px view with no padding can scroll down while scrollY is below 500.
     */
    public static class ScrollViewTargetWrapperImpl extends AbstractTargetWrapper<ScrollView> {

        public ScrollViewTargetWrapperImpl(ScrollView target) {
            super(target);
        }

        @Override
        public boolean canScrollUp() {
            return mTarget.getScrollY() > 0;
        }

        @Override
        public boolean canScrollDown() {
            ScrollView scrollView = mTarget;
            View child = scrollView.getChildAt(0);
            boolean canScrollDown = false;
            if (child != null) {
                int childHeight = child.getHeight();
                int scrollOffSet = childHeight - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
                canScrollDown = scrollView.getScrollY() < scrollOffSet;
            }
            return canScrollDown;
        }

    }

    public static class AbsListViewTargetWrapperImpl extends AbstractTargetWrapper<AbsListView> {

        public AbsListViewTargetWrapperImpl(AbsListView target) {
            super(target);
        }

        /**
         * An empty list reports false; otherwise it can scroll up if the first visible item is
         * past position 0 or the first child's top lies above the top padding.
         */
        @Override
        public boolean canScrollUp() {
            AbsListView absListView = mTarget;
            return absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());

        }

        /**
         * An absent or empty adapter reports true, so the footer can't be pulled then. When the
         * last item is visible, it reports true only if that child's bottom exceeds the list's
         * getBottom() value or the child isn't found.
         */
        @Override
        public boolean canScrollDown() {
            boolean canScrollDownMore = true;
            AbsListView absListView = mTarget;
            Adapter adapter = absListView.getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                int lastItemPosition = absListView.getCount() - 1;
                int lastVisiblePosition = absListView.getLastVisiblePosition();
                if (lastVisiblePosition >= lastItemPosition) {
                    final int childIndex = lastVisiblePosition -
                            absListView.getFirstVisiblePosition();
                    final View lastVisibleChild = absListView.getChildAt(childIndex);
                    canScrollDownMore = lastVisibleChild == null
                            || lastVisibleChild.getBottom() > absListView.getBottom();
                } else {
                    canScrollDownMore = true;
                }
            }
            return canScrollDownMore;
        }

    }

    /**
     * Base holding the wrapped view for the type-specific scroll checks.
     */
    public static abstract class AbstractTargetWrapper<T extends View> implements TargetWrapper {

        protected final T mTarget;

        public AbstractTargetWrapper(T target) {
            mTarget = target;
        }

    }

    /**
     * From API 14 one wrapper asks the view itself through ViewCompat; below that, list, scroll
     * and web views get dedicated checks, and any other view gets a wrapper that never scrolls, so
     * drags always go to the header or footer.
     */
    public static final class TargetWrapperFactory {

        private TargetWrapperFactory() {
        }

        public static TargetWrapper createWrapper(View target) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return target instanceof AbsListView ? new AbsListViewTargetWrapperImpl((AbsListView) target) :
                        target instanceof ScrollView ? new ScrollViewTargetWrapperImpl((ScrollView) target) :
                                target instanceof WebView ? new WebViewTargetWrapperImpl((WebView) target) : new
                                        DefaultTargetWrapperImpl(target);
            } else {
                return new ICSTargetWrapperImpl(target);
            }
        }

    }

    /**
     * Direction -1 asks about scrolling toward the top, 1 toward the bottom.
     */
    @TargetApi(14)
    public static class ICSTargetWrapperImpl extends AbstractTargetWrapper<View> {

        public ICSTargetWrapperImpl(View target) {
            super(target);
        }

        @Override
        public boolean canScrollUp() {
            return ViewCompat.canScrollVertically(mTarget, -1);
        }

        @Override
        public boolean canScrollDown() {
            return ViewCompat.canScrollVertically(mTarget, 1);
        }

    }

    public static class WebViewTargetWrapperImpl extends AbstractTargetWrapper<WebView> {

        public WebViewTargetWrapperImpl(WebView target) {
            super(target);
        }

        @Override
        public boolean canScrollUp() {
            return mTarget.getScrollY() > 0;
        }

        @Override
        public boolean canScrollDown() {
            WebView webView = mTarget;
            return webView.getScrollY() < (float) Math.floor((double) (webView.getContentHeight() * webView
                    .getScale())) - webView.getHeight();
        }

    }

    /**
     * Reports the content as never scrollable in either direction.
     */
    public static class DefaultTargetWrapperImpl extends AbstractTargetWrapper<View> {

        public DefaultTargetWrapperImpl(View target) {
            super(target);
        }

        @Override
        public boolean canScrollUp() {
            return false;
        }

        @Override
        public boolean canScrollDown() {
            return false;
        }

    }

    /**
     * Margin params plus the gravity that chooses the child's slot: TOP for header, BOTTOM for
     * footer, anything else for target.
     */
    public static class LayoutParams extends MarginLayoutParams {

        /**
         * A single attribute, so the gravity is read at index 0.
         */
        private static final int[] LAYOUT_ATTRS = new int[]{android.R.attr.layout_gravity};

        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
            this.gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        /**
         * Conversion from other params leaves gravity at NO_GRAVITY, making the child a target
         * unless gravity is set afterward.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /**
         * The only copy constructor that carries gravity over.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        public LayoutParams(int width, int height, int gravity) {
            this(width, height);
            this.gravity = gravity;
        }
    }
}
