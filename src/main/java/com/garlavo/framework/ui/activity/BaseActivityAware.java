/*
 * Reports whether an activity's creation was cancelled by a launch redirect.
 */
package com.garlavo.framework.ui.activity;

public interface BaseActivityAware {

    boolean isActivityCanceled();

}
