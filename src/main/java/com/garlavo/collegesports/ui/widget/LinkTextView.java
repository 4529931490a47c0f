/*
 * Wraps the platform TextView and adds a single setter typed to LinkTextViewMovementMethod; the
 * two constructors pass straight to TextView.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose links go to the listener of its LinkTextViewMovementMethod.
 */
public class LinkTextView extends TextView {

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Taps on link spans reach the movement method only once it has been set here.
     */
    public void setLinkTextViewMovementMethod(LinkTextViewMovementMethod movementMethod) {
        setMovementMethod(movementMethod);
    }
}
