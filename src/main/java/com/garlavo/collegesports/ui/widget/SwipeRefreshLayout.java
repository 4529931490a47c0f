package com.garlavo.collegesports.ui.widget;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
  public SwipeRefreshLayout(android.content.Context c) { super(c); }
  public SwipeRefreshLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
