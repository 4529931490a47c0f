/*
 * Watches for a finger lifting from a text view, finds the clickable span under that point and
 * passes it to the registered listener, consuming the event. Every other event goes to
 * LinkMovementMethod's own handling, and so does every release when no listener is set or no span
 * is hit.
 */
package com.garlavo.collegesports.ui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tapped link to its listener instead of opening it; without a listener the link opens as
 * usual.
 */
public class LinkTextViewMovementMethod extends LinkMovementMethod {

    public interface OnLinkClickListener {
        void OnLinkClick(ClickableSpan clickableSpan);
    }

    /**
     * Null until set. While it is null, onTouchEvent defers entirely to LinkMovementMethod.
     */
    private OnLinkClickListener mOnLinkClickListener;

    /** Each text view gets its own, so each can have its own listener. */
    public static LinkTextViewMovementMethod getInstance() {
        return new LinkTextViewMovementMethod();
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // ACTION_DOWN is not intercepted, so LinkMovementMethod still sees the press; only the
        // release is taken over.
        if (mOnLinkClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll; a tap at x 120 with 16 px left padding and 30 px
            // horizontal scroll lands at layout x 134.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Finds the line under y, then the character offset nearest x on that line; a
            // zero-width span query at that offset returns the spans covering it.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // When spans overlap, only the first one found is reported.
            if (links.length != 0) {
                mOnLinkClickListener.OnLinkClick(links[0]);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
