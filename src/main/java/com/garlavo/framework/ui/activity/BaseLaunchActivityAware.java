/*
 * Lets a launch screen report that startup finished, with an option to defer.
 */
package com.garlavo.framework.ui.activity;

public interface BaseLaunchActivityAware {

  void notifyLaunchCompleted(boolean flag);

}
