/*
 * Shows a scrollable two-dimensional table whose cells come from a TableAdapter organised as
 * groups of rows crossed with columns. When the data changes, onDataSetChanged sums every column
 * width and row height into the content size and the pinned-column width. The next onLayout scraps
 * the current children into RecycleBin and fill() makes one child view per cell, stacking cells
 * edge to edge. The first getHorizontalLeading() columns get negative column indices; fix() shifts
 * them by the scroll offset so they stay on screen, and drawChild clips the other cells away from
 * them. Touch handling picks a drag axis past the touch slop, scrolls with scrollBy, and flings
 * with a Scroller that computeScroll drives frame by frame.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Children are only ever added, attached and detached by the layout pass, so the public add and
 * remove methods below throw instead of taking part.
 */
public class TableView extends ViewGroup {
    public static final String TAG = "TableView";

    /**
     * Each drag mode is a distinct bit, so onDrag and ACTION_UP test the axis with a bitwise AND.
     */
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DRAGGING_HORIZONTALLY = 1;
    private static final int TOUCH_MODE_DRAGGING_VERTICALLY = 2;
    private static final int INVALID_POINTER = -1;

    /**
     * Any negative view type, this one included, is never kept in the scrap lists for reuse.
     */
    public static final int ITEM_VIEW_TYPE_IGNORE = -1;

    /**
     * Scratch record reused for every cell during fill(); row and column hold the indices passed
     * to the adapter, so leading rows and columns are negative, and the edges are in content
     * coordinates that include the top and left padding.
     */
    private static class Cell {
        int group;
        int row;
        int column;
        int left;
        int top;
        int right;
        int bottom;
        int viewType;
        boolean recycled;
    }

    /**
     * Per-child data written by setupView: viewType picks the scrap list, column below zero marks
     * a pinned column, and matchParent widens the child to the table's inner width.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;
        int group;
        int row;
        int column;
        /**
         * Unpinned left edge in content coordinates; fix() uses it as the base position for every
         * child on each scroll.
         */
        int left;
        int top;
        boolean matchParent;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    /**
     * Holds detached child views per view type between layouts so the adapter can rebind them as
     * convertView; setViewTypeCount must run before getScrapView or addScrapView, which index the
     * array without a null check.
     */
    private class RecycleBin {
        private ArrayList<View>[] mScrapViews;

        /**
         * Removing from the end of each list keeps the remaining indices valid; removeDetachedView
         * finishes removing views that were only detached from this group.
         */
        void clear() {
            final ArrayList<View>[] scrapViews = mScrapViews;
            if (scrapViews != null) {
                for (int i = 0; i < scrapViews.length; i++) {
                    final ArrayList<View> scrap = scrapViews[i];
                    final int size = scrap.size();
                    for (int j = 0; j < size; j++) {
                        final View view = scrap.remove(size - 1 - j);
                        removeDetachedView(view, false);
                    }
                }
                mScrapViews = null;
            }
        }

        /**
         * Replaces the scrap lists with one new empty list per type, so a type from
         * getItemViewType must lie in 0 to count minus one or be negative.
         */
        void setViewTypeCount(int count) {
            if (count < 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
            }
            //noinspection unchecked
            ArrayList<View>[] scrapViews = new ArrayList[count];
            for (int i = 0; i < count; i++) {
                scrapViews[i] = new ArrayList<View>();
            }
            mScrapViews = scrapViews;
        }

        /**
         * Types 0 and above are kept; negative types such as ITEM_VIEW_TYPE_IGNORE are left out.
         */
        boolean shouldRecycleViewType(int type) {
            return type >= 0;
        }

        /**
         * Returns null for an empty list or an out-of-range type, and the adapter then has to
         * build a fresh view.
         */
        View getScrapView(int type) {
            if (type >= 0 && type < mScrapViews.length) {
                ArrayList<View> scrapViews = mScrapViews[type];
                int size = scrapViews.size();
                if (size > 0) {
                    // the most recently scrapped view is handed back for reuse
                    return scrapViews.remove(size - 1);
                }
            }
            return null;
        }

        /**
         * Views without layout params, or with a negative type, are not stored.
         */
        void addScrapView(View view) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp != null) {
                int viewType = lp.viewType;
                if (shouldRecycleViewType(viewType)) {
                    // The temporary-detach calls on the view and its direct children pair with
                    // onFinishTemporaryDetach in obtainView when the view is reused.
                    view.onStartTemporaryDetach();
                    if (view instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) view;
                        int count = vg.getChildCount();
                        for (int i = 0; i < count; i++) {
                            vg.getChildAt(i).onStartTemporaryDetach();
                        }
                    }
                    mScrapViews[viewType].add(view);
                }
            }
        }
    }

    /**
     * Adapter base that keeps its observers in a DataSetObservable; calling notifyDataSetChanged
     * or notifyDataSetInvalidated reaches a TableView through the observer registered in
     * setAdapter.
     */
    public static abstract class BaseTableAdapter implements TableAdapter {
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        public void notifyDataSetInvalidated() {
            mDataSetObservable.notifyInvalidated();
        }
    }

    /**
     * Rows are asked for per group as index minus getVerticalLeading(group), and columns as index
     * minus getHorizontalLeading(), so with a leading count of 2 the first two indices are -2 and
     * -1.
     */
    public interface TableAdapter {
        int getGroupCount();

        int getVerticalLeading(int group);

        int getRowCount(int group);

        int getHeight(int group, int row);

        int getColumnCount();

        int getHorizontalLeading();

        int getWidth(int column);

        int getViewTypeCount();

        /**
         * Must return a type below getViewTypeCount(), or a negative type for a view that is never
         * recycled.
         */
        int getItemViewType(int group, int row, int column);

        View getView(int group, int row, int column, View convertView, ViewGroup parent);

        void registerDataSetObserver(DataSetObserver observer);

        void unregisterDataSetObserver(DataSetObserver observer);
    }

    /**
     * Shared by fill and obtainView; it is overwritten for every cell, so nothing may keep it past
     * one makeAndSetupView call.
     */
    private final Cell mCell = new Cell();

    private final RecycleBin mRecycler = new RecycleBin();

    /**
     * Starts true so the first layout builds the children; onLayout clears it after rebuilding.
     */
    private boolean mDataChanged = true;

    /**
     * Sums of the adapter widths and heights, without padding; they drive measuring, scroll
     * clamping and scroll-bar ranges.
     */
    private int mComputedWidth;
    private int mComputedHeight;

    /**
     * Total width of the leading columns, so non-pinned cells are clipped from this x and the
     * shadow is drawn here.
     */
    private int mClipLeft;

    /**
     * True only while an adapter is set and reports at least one group and one column; touch,
     * fling and scroll ranges do nothing otherwise.
     */
    private boolean mValid;

    private Drawable mShadow;

    private int mTouchMode = TOUCH_MODE_IDLE;
    private boolean mLockScrolling;

    private TableAdapter mAdapter;

    private int mActivePointerId = INVALID_POINTER;
    private int mLastMotionX;
    private int mLastMotionY;

    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mMinimumVelocity;

    private VelocityTracker mVelocityTracker;

    private Scroller mScroller;

    /**
     * Set while onDataSetInvalidated resets the scroll so onScrollChanged skips scroll-bar wake-up
     * and re-pinning for that call.
     */
    private boolean mBlockScrollChanging;

    public TableView(Context context) {
        super(context);
        initialize(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Reads the scaled slop and fling velocity limits once; the touch methods compare against
     * these.
     */
    private void initialize(Context context, AttributeSet attrs) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();

        mScroller = new Scroller(context);
    }

    /**
     * Cells of non-pinned columns are clipped to start at mClipLeft within the visible area, so
     * when they scroll left they are not painted under the pinned columns, which are drawn without
     * this clip.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.column >= 0) {
            canvas.save();
            int sx = getScrollX();
            int sy = getScrollY();
            // Adding the scroll offsets turns the visible rectangle into the content coordinates
            // the canvas uses.
            canvas.clipRect(mClipLeft + sx, 0, canvas.getWidth() + sx, canvas.getHeight() + sy, Region.Op.INTERSECT);
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * Draws the shadow at the right edge of the pinned columns after the children, so it lies over
     * them; with no pinned columns nothing is drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mClipLeft != 0) {
            Drawable shadow = mShadow;
            if (shadow != null) {
                int w = shadow.getIntrinsicWidth();
                if (w > 0) {
                    int sx = getScrollX();
                    // Opacity grows with horizontal scroll: with a 20 px shadow, scrollX 10 gives
                    // 127, and scrollX 20 or more is capped at 255; at scrollX 0 it is skipped.
                    int alpha = (int) ((sx / (float) w) * 255);

                    if (alpha > 0) {
                        shadow.setAlpha(Math.min(alpha, 255));

                        // The bounds are in content coordinates, so adding the scroll offsets
                        // keeps the shadow on the visible edge and spanning the view's height.
                        int l = mClipLeft + sx;
                        int t = getScrollY();
                        shadow.setBounds(l, t, l + w, t + getHeight());
                        shadow.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Throws because children come only from the adapter through fill().
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in TableView");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in TableView");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in TableView");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in TableView");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in TableView");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in TableView");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in TableView");
    }

    /**
     * Wants the content size, or the suggested minimum if that is larger; getDefaultSize uses it
     * only under an UNSPECIFIED spec, otherwise it takes the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(mComputedWidth, getSuggestedMinimumWidth());
        int height = Math.max(mComputedHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(height, heightMeasureSpec));
    }

    /**
     * Children are rebuilt only after a data change: all are scrapped and detached, then either
     * recreated from the adapter or, with no valid data, removed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            mDataChanged = false;
            recycle();
            if (mValid) {
                fill();
            } else {
                resetTable();
            }
        }
        // Runs on every layout so pinned columns match the current scroll even when nothing was
        // rebuilt.
        fix();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each branch yields a TableView LayoutParams, which checkLayoutParams requires.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof LayoutParams) ? new LayoutParams((LayoutParams) p)
                : (p instanceof ViewGroup.MarginLayoutParams) ? new LayoutParams((ViewGroup.MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof LayoutParams) && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Returns true at once for a move while a drag is under way; otherwise it follows the gesture
     * and steals it as soon as a drag axis is chosen.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        if (MotionEventCompat.getActionMasked(ev) != MotionEvent.ACTION_MOVE || mTouchMode == TOUCH_MODE_IDLE) {
            switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // A touch outside the content area never starts a drag, so children or the parent
                // keep the gesture.
                if (!inChild(x, y)) {
                    mTouchMode = TOUCH_MODE_IDLE;
                    recycleVelocityTracker();
                    break;
                }
                // If a fling is still running the mode is set to its moving axis, so a touch-down
                // is intercepted and can stop it.
                mTouchMode = getTouchMode(mScroller);
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);

                obtainVelocityTracker(false).addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchMode = TOUCH_MODE_IDLE;
                mActivePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                final int id = mActivePointerId;
                if (id == INVALID_POINTER) {
                    break;
                }

                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, id);
                if (pointerIndex == -1) {
                    // unknown pointer: leave the touch mode as it is
                    Log.e(TAG, "Invalid pointerId = " + id + ", in onInterceptTouchEvent");
                    break;
                }

                final int x = (int) MotionEventCompat.getX(ev, pointerIndex);
                final int y = (int) MotionEventCompat.getY(ev, pointerIndex);

                int vDx = x - mLastMotionX;
                int vDy = y - mLastMotionY;

                // getTouchMode may move mLastMotionX or mLastMotionY forward when an axis is past
                // the slop but cannot scroll that way, so the slop is then measured again from the
                // new point.
                int touchMode = getTouchMode(vDx, vDy);
                if (touchMode != TOUCH_MODE_IDLE) {
                    mTouchMode = touchMode;
                    mLastMotionX = x;
                    mLastMotionY = y;

                    obtainVelocityTracker(false).addMovement(ev);
                    requestParentDisallowInterceptTouchEvent();
                }
                break;
            }
            default:
                break;
            }

            intercept = mTouchMode != TOUCH_MODE_IDLE;
        }
        return intercept;
    }

    /**
     * Returns true for every event except a down with no valid data, which returns false before
     * tracking starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event, the down included, goes into the velocity tracker, so ACTION_UP always
        // finds one.
        obtainVelocityTracker(false).addMovement(ev);
        switch (MotionEventCompat.getActionMasked(ev)) {
        case MotionEvent.ACTION_DOWN: {
            if (!mValid) {
                return false;
            }

            mTouchMode = getTouchMode(mScroller);
            if (mTouchMode != TOUCH_MODE_IDLE) {
                requestParentDisallowInterceptTouchEvent();
            }

            // Touching down stops a running fling where it is.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            mLastMotionX = (int) ev.getX();
            mLastMotionY = (int) ev.getY();
            mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
            if (pointerIndex == -1) {
                Log.e(TAG, "Invalid pointerId = " + mActivePointerId + ", in onTouchEvent");
                break;
            }

            final int x = (int) MotionEventCompat.getX(ev, pointerIndex);
            final int y = (int) MotionEventCompat.getY(ev, pointerIndex);

            int dx = x - mLastMotionX;
            int dy = y - mLastMotionY;

            // A drag may begin here when onInterceptTouchEvent did not choose one, for example
            // when the touch landed on no child that consumed it.
            if (mTouchMode == TOUCH_MODE_IDLE) {
                int touchMode = getTouchMode(dx, dy);
                if (touchMode != TOUCH_MODE_IDLE) {
                    mTouchMode = touchMode;
                    requestParentDisallowInterceptTouchEvent();
                }
            }

            if (mTouchMode != TOUCH_MODE_IDLE) {
                mLastMotionX = x;
                mLastMotionY = y;
                onDrag(dx, dy);
            }
            break;
        }
        // Velocities are measured in pixels per second, capped at the system maximum, and any at
        // or below the minimum fling speed count as zero.
        case MotionEvent.ACTION_UP: {
            if (mTouchMode == TOUCH_MODE_IDLE) {
                break;
            }

            if (mValid) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                int xVelocity = 0;
                int yVelocity = 0;

                // With lock scrolling on, only the axis of the current drag mode can fling;
                // otherwise both axes are read.
                if (!mLockScrolling || (mTouchMode & TOUCH_MODE_DRAGGING_HORIZONTALLY) != 0) {
                    xVelocity = (int) velocityTracker.getXVelocity(mActivePointerId);
                    if (Math.abs(xVelocity) <= mMinimumVelocity) {
                        xVelocity = 0;
                    }
                }
                if (!mLockScrolling || (mTouchMode & TOUCH_MODE_DRAGGING_VERTICALLY) != 0) {
                    yVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);
                    if (Math.abs(yVelocity) <= mMinimumVelocity) {
                        yVelocity = 0;
                    }
                }

                if (xVelocity != 0 || yVelocity != 0) {
                    // Negated because content scrolls against the finger: a swipe to the left
                    // gives negative xVelocity and a fling toward larger scrollX.
                    fling(-xVelocity, -yVelocity);
                }
            }

            mActivePointerId = INVALID_POINTER;
            onCancel();
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            if (mTouchMode != TOUCH_MODE_IDLE) {
                mActivePointerId = INVALID_POINTER;
                onCancel();
            }
            break;
        }
        // The new pointer takes over the drag, and its position becomes the base so the next move
        // does not jump.
        case MotionEventCompat.ACTION_POINTER_DOWN: {
            int index = ev.getActionIndex();
            mLastMotionX = (int) MotionEventCompat.getX(ev, index);
            mLastMotionY = (int) MotionEventCompat.getY(ev, index);
            mActivePointerId = MotionEventCompat.getPointerId(ev, index);
            break;
        }
        // After the active pointer may have switched, the base position is taken from whichever
        // pointer is now active.
        case MotionEventCompat.ACTION_POINTER_UP: {
            onSecondaryPointerUp(ev);

            final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
            mLastMotionX = (int) MotionEventCompat.getX(ev, pointerIndex);
            mLastMotionY = (int) MotionEventCompat.getY(ev, pointerIndex);
            break;
        }
        default:
            break;
        }

        return true;
    }

    /**
     * Moves the view one step along a running fling and asks for another frame until the Scroller
     * reports it is done.
     */
    @Override
    public void computeScroll() {
        final Scroller scroller = mScroller;
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            // Ending the animation once the final point is reached makes isFinished true, so
            // getTouchMode(Scroller) stops reporting a drag for a fling that is over.
            if (x == scroller.getFinalX() && y == scroller.getFinalY()) {
                scroller.abortAnimation();
            }

            scrollTo(x, y);

            // awakenScrollBars invalidates the view only when it starts a fade animation;
            // otherwise the next frame is posted here.
            if (!awakenScrollBars()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * Every scroll, including scrollBy and fling steps, is clamped so the inner area never shows
     * space outside the content.
     */
    @Override
    public void scrollTo(int x, int y) {
        x = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), mComputedWidth);
        y = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), mComputedHeight);
        super.scrollTo(x, y);
    }

    /**
     * Each scroll change re-pins the leading columns through fix().
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mBlockScrollChanging) {
            awakenScrollBars();
            fix();
        }
    }

    /**
     * Pinned columns get left = lp.left + scrollX, so with lp.left 0 and scrollX 150 a pinned cell
     * sits at content x 150, which is still screen x 0; other cells go back to lp.left.
     */
    private void fix() {
        //pin child
        final int sx = getScrollX();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.column < 0) {
                child.offsetLeftAndRight(lp.left + sx - child.getLeft());
            } else {
                // The offset is skipped when zero, so unmoved cells are not touched.
                int offset = lp.left - child.getLeft();
                if (offset != 0) {
                    child.offsetLeftAndRight(offset);
                }
            }
        }
    }

    /**
     * Largest scrollX: for 1000 px of content and a 300 px inner width it is 700; it is 0 when the
     * content is narrower or the data is invalid.
     */
    public int getScrollRangeX() {
        return !mValid ? 0 : Math.max(0, mComputedWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Paired with the default extent of the view's width, this sizes the horizontal scroll-bar
     * thumb.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return mComputedWidth;
    }

    /**
     * A negative direction asks whether content can move toward its start, a positive one toward
     * its end.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        boolean can = false;
        if (mValid) {
            if (direction < 0) {
                can = getScrollX() > 0;
            } else {
                can = getScrollX() < getScrollRangeX();
            }
        }
        return can;
    }

    public int getScrollRangeY() {
        return !mValid ? 0 : Math.max(0, mComputedHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mComputedHeight;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean can = false;
        if (mValid) {
            if (direction < 0) {
                can = getScrollY() > 0;
            } else {
                can = getScrollY() < getScrollRangeY();
            }
        }
        return can;
    }

    /**
     * With this on, a drag or fling only moves along the axis chosen at its start.
     */
    public void setLockScrolling(boolean lockScrolling) {
        mLockScrolling = lockScrolling;
    }

    /**
     * A resource id of 0 or less clears the shadow.
     */
    public void setShadow(int shadow) {
        setShadow(shadow > 0 ? getResources().getDrawable(shadow) : null);
    }

    public void setShadow(Drawable shadow) {
        if (mShadow != shadow) {
            mShadow = shadow;
            // Drawing is enabled only when the shadow has a positive width, the case draw()
            // paints.
            setWillNotDraw(shadow == null || shadow.getIntrinsicWidth() <= 0);
            invalidate();
        }
    }

    /**
     * Moves the observer from the old adapter to the new one, then resets the table to scroll 0
     * and recomputes its size; a null adapter leaves the table empty.
     */
    public void setAdapter(TableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        notifyDataSetInvalidated();
    }

    public void notifyDataSetChanged() {
        onDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        onDataSetInvalidated();
    }

    /**
     * Starts a fling from the current scroll position, bounded by 0 and the current scroll ranges,
     * and has computeScroll animate it.
     */
    public void fling(int velocityX, int velocityY) {
        if (mValid) {
            mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Routes adapter notifications to the same handlers as the public notify methods.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            onDataSetInvalidated();
        }
    };

    /**
     * Flags a cell view so setupView measures it to the table's full inner width instead of its
     * column width; with no layout params it gets new TableView ones.
     */
    public static void setMatchParent(View view, boolean matchParent) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            LayoutParams tvLp;
            if (lp instanceof LayoutParams) {
                tvLp = (LayoutParams) lp;
                if (tvLp.matchParent != matchParent) {
                    tvLp.matchParent = matchParent;
                    // Forcing layout makes isLayoutRequested true, so the next setupView measures
                    // the view again even when it is recycled.
                    view.forceLayout();
                }
            } else {
                if (lp == null) {
                    tvLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    tvLp = new LayoutParams(lp);
                }
                tvLp.matchParent = matchParent;
                view.setLayoutParams(tvLp);
            }
        }
    }

    /**
     * Recomputes the table's size from the adapter and asks for a layout, which rebuilds all
     * children because mDataChanged is set.
     */
    private void onDataSetChanged() {
        mDataChanged = true;
        TableAdapter adapter = mAdapter;
        if (adapter != null) {
            // Scrap lists must be resized before the next layout, because addScrapView and
            // getScrapView index them by view type.
            mRecycler.setViewTypeCount(adapter.getViewTypeCount());

            int GT = adapter.getGroupCount();
            int CT = adapter.getColumnCount();
            // Zero groups or zero columns make the table invalid, though sizes are still summed
            // below.
            mValid = GT > 0 && CT > 0;

            int width = 0;
            final int horizontalLeading = adapter.getHorizontalLeading();
            int clipLeft = 0;
            // With leading 1 and widths 100, 80 and 60, clipLeft ends at 100 and the width at 240.
            for (int i = 0; i < CT; i++) {
                width += adapter.getWidth(i - horizontalLeading);
                if (i < horizontalLeading) {
                    clipLeft = width;
                }
            }
            mClipLeft = clipLeft;
            mComputedWidth = width;

            int height = 0;
            for (int g = 0; g < GT; g++) {
                final int RT = adapter.getRowCount(g);
                final int verticalLeading = adapter.getVerticalLeading(g);
                // Groups are stacked with no gap, so the height is the sum of every row height in
                // every group.
                for (int r = 0; r < RT; r++) {
                    height += adapter.getHeight(g, r - verticalLeading);
                }
            }
            mComputedHeight = height;
        } else {
            mValid = false;
            mComputedWidth = 0;
            mComputedHeight = 0;
        }
        // Clamps the scroll position to the new content size before layout.
        scrollTo(getScrollX(), getScrollY());
        requestLayout();
    }

    /**
     * Drops all children and scrap views, returns to the top-left, then recomputes as for a
     * change.
     */
    private void onDataSetInvalidated() {
        resetTable();
        mRecycler.clear();

        // The flag is cleared in finally so a failing scroll cannot leave scroll changes blocked.
        mBlockScrollChanging = true;
        try {
            scrollTo(0, 0);
        } finally {
            mBlockScrollChanging = false;
        }
        onDataSetChanged();
    }

    /**
     * Clearing mDataChanged keeps the next onLayout from rebuilding until new data arrives.
     */
    private void resetTable() {
        removeAllViewsInLayout();
        mDataChanged = false;
        invalidate();
    }

    /**
     * Every child goes to scrap by type and then all are detached; views with a negative type are
     * detached without being kept.
     */
    private void recycle() {
        final int count = getChildCount();
        final RecycleBin bin = mRecycler;
        for (int it = 0; it < count; it++) {
            View view = getChildAt(it);
            bin.addScrapView(view);
        }
        detachAllViewsFromParent();
    }

    /**
     * Creates a view for every cell, not only visible ones, going group by group, row by row, then
     * column by column, so children are stored in that order.
     */
    private void fill() {
        final Cell cell = mCell;
        TableAdapter adapter = mAdapter;
        final int GT = adapter.getGroupCount();
        final int CT = adapter.getColumnCount();
        final int horizontalLeading = adapter.getHorizontalLeading();
        int hh = getPaddingTop();
        // Rows start below the top padding: with padding 10 and heights 40 and 50, rows span 10 to
        // 50 and 50 to 100.
        cell.bottom = hh;
        for (int g = 0; g < GT; g++) {
            cell.group = g;
            final int RT = adapter.getRowCount(g);
            final int verticalLeading = adapter.getVerticalLeading(g);
            for (int r = 0; r < RT; r++) {
                cell.row = r - verticalLeading;
                cell.top = cell.bottom;
                cell.bottom += adapter.getHeight(g, r - verticalLeading);
                // Each row restarts at the left padding, and columns are laid left to right from
                // there.
                int ww = getPaddingLeft();
                cell.right = ww;
                for (int c = 0; c < CT; c++) {
                    cell.column = c - horizontalLeading;
                    cell.left = cell.right;
                    cell.right += adapter.getWidth(c - horizontalLeading);

                    makeAndSetupView(cell);
                }
            }
        }
    }

    /**
     * Gets a view for the current cell from scrap or the adapter, then attaches, measures and
     * places it.
     */
    private View makeAndSetupView(Cell cell) {
        View child = obtainView(cell);
        setupView(child, cell);
        return child;
    }

    /**
     * Attaches the view and sizes it exactly to its cell, or to the full inner width when
     * matchParent is set; a recycled view that asked for no layout is only moved.
     */
    private void setupView(View view, Cell cell) {
        // A fresh view always needs measuring; a recycled one needs it only if it has requested
        // layout since it was last laid out.
        boolean requestMeasure = !cell.recycled || view.isLayoutRequested();

        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }
        lp.viewType = cell.viewType;
        lp.group = cell.group;
        lp.row = cell.row;
        lp.column = cell.column;
        lp.left = cell.left;
        lp.top = cell.top;
        // A scrap view is only detached, so it is reattached; a new view is added in layout
        // without requesting another layout.
        if (cell.recycled) {
            attachViewToParent(view, -1, lp);
        } else {
            addViewInLayout(view, -1, lp, true);
        }

        if (requestMeasure) {
            if (lp.matchParent) {
                int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell.bottom - cell.top, MeasureSpec.EXACTLY));
            } else {
                view.measure(MeasureSpec.makeMeasureSpec(cell.right - cell.left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell.bottom - cell.top, MeasureSpec.EXACTLY));
            }
        } else {
            // Clears the recycled view's pending-layout state because it keeps its earlier
            // measurement.
            cleanupLayoutState(view);
        }

        if (requestMeasure) {
            view.layout(cell.left, cell.top, cell.left + view.getMeasuredWidth(), cell.top + view.getMeasuredHeight());
        } else {
            // A recycled view keeps its size and is shifted by the difference: old left 100 and
            // cell.left 250 move it 150 px.
            view.offsetLeftAndRight(cell.left - view.getLeft());
            view.offsetTopAndBottom(cell.top - view.getTop());
        }
    }

    /**
     * Offers the adapter a scrap view of the cell's type and records in cell.recycled whether that
     * view came back.
     */
    View obtainView(Cell cell) {
        cell.recycled = false;
        cell.viewType = mAdapter.getItemViewType(cell.group, cell.row, cell.column);

        // The view type must be set on the cell before this call, since it selects the scrap list
        // and later goes into the layout params.
        final View oldView = mRecycler.getScrapView(cell.viewType);
        final View child = mAdapter.getView(cell.group, cell.row, cell.column, oldView, this);
        if (oldView != null) {
            // The adapter built another view, so the unused scrap view is returned to its list.
            if (child != oldView) {
                mRecycler.addScrapView(oldView);
            } else {
                // The reused view and its direct children end the temporary detach begun in
                // addScrapView.
                cell.recycled = true;

                child.onFinishTemporaryDetach();
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                        vg.getChildAt(i).onFinishTemporaryDetach();
                    }
                }
            }
        }
        return child;
    }

    /**
     * Maps a scroll offset into 0 to total minus page: page 300 and total 1000 turn 800 into 700
     * and -5 into 0, and content shorter than the page always gives 0.
     */
    private int clamp(int sample, int page, int total) {
        int result;
        if (total < page || sample < 0) {
            result = 0;
        } else if (page + sample > total) {
            result = total - page;
        } else {
            result = sample;
        }
        return result;
    }

    /**
     * Converts a touch point to content coordinates and checks it falls within the padded content
     * rectangle.
     */
    private boolean inChild(int x, int y) {
        boolean in = false;
        if (mValid) {
            final int contentX = x + getScrollX();
            final int contentY = y + getScrollY();
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            in = (contentX >= paddingLeft && contentX < (mComputedWidth + paddingLeft))
                    && (contentY >= paddingTop && contentY < (mComputedHeight + paddingTop));
        }
        return in;
    }

    /**
     * Reports the axis a running fling is still moving on, horizontal first; a finished scroller
     * gives idle.
     */
    private int getTouchMode(Scroller scroller) {
        if (!scroller.isFinished()) {
            if (scroller.getCurrX() != scroller.getFinalX()) {
                return TOUCH_MODE_DRAGGING_HORIZONTALLY;
            } else if (scroller.getCurrY() != scroller.getFinalY()) {
                return TOUCH_MODE_DRAGGING_VERTICALLY;
            }
        }
        return TOUCH_MODE_IDLE;
    }

    /**
     * Tries the axis with the larger motion first, then the other: with slop 8, dx -30 and dy 5,
     * horizontal is chosen if scrolling right is possible, else vertical fails because 5 is within
     * the slop.
     */
    private int getTouchMode(int dx, int dy) {
        int touchMode = TOUCH_MODE_IDLE;
        final int xDiff = Math.abs(dx);
        final int yDiff = Math.abs(dy);
        if (xDiff > yDiff) {
            if (canTouchHorizontally(xDiff, dx)) {
                touchMode = TOUCH_MODE_DRAGGING_HORIZONTALLY;
            } else if (canTouchVertically(yDiff, dy)) {
                touchMode = TOUCH_MODE_DRAGGING_VERTICALLY;
            }
        } else {
            if (canTouchVertically(yDiff, dy)) {
                touchMode = TOUCH_MODE_DRAGGING_VERTICALLY;
            } else if (canTouchHorizontally(xDiff, dx)) {
                touchMode = TOUCH_MODE_DRAGGING_HORIZONTALLY;
            }
        }
        return touchMode;
    }

    /**
     * Motion past the slop that cannot scroll that way moves the base point up to the current x,
     * so motion against an edge is dropped rather than stored up.
     */
    private boolean canTouchHorizontally(int enableThreshold, int dx) {
        //noinspection RedundantIfStatement
        if (enableThreshold > mTouchSlop) {
            if (canScrollHorizontally(-dx)) {
                return true;
            } else {
                mLastMotionX += dx;
            }
        }
        return false;
    }

    private boolean canTouchVertically(int enableThreshold, int dy) {
        //noinspection RedundantIfStatement
        if (enableThreshold > mTouchSlop) {
            if (canScrollVertically(-dy)) {
                return true;
            } else {
                mLastMotionY += dy;
            }
        }
        return false;
    }

    /**
     * Content moves with the finger; with lock scrolling on, the axis outside the drag mode is
     * zeroed, so a horizontal drag leaves dy at 0.
     */
    private void onDrag(int dx, int dy) {
        if (mLockScrolling) {
            if ((mTouchMode & TOUCH_MODE_DRAGGING_HORIZONTALLY) == 0) {
                dx = 0;
            }
            if ((mTouchMode & TOUCH_MODE_DRAGGING_VERTICALLY) == 0) {
                dy = 0;
            }
        }
        scrollBy(-dx, -dy);
    }

    /**
     * Called after up or cancel to end the drag and release the velocity tracker.
     */
    private void onCancel() {
        mTouchMode = TOUCH_MODE_IDLE;
        recycleVelocityTracker();
    }

    /**
     * When the lifted pointer was the active one, tracking moves to another pointer among the
     * first two indexes, with its position as the new base and velocity history cleared.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = (int) MotionEventCompat.getX(ev, newPointerIndex);
            mLastMotionY = (int) MotionEventCompat.getY(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Keeps the parent from taking the gesture once this view has chosen a drag.
     */
    private void requestParentDisallowInterceptTouchEvent() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Creates a tracker on first use; an existing one is kept, and only cleared when asked to.
     */
    private VelocityTracker obtainVelocityTracker(boolean clear) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (clear) {
            mVelocityTracker.clear();
        }
        return mVelocityTracker;
    }

    /**
     * Returns the tracker to the system pool and drops the reference so the next gesture obtains a
     * new one.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
