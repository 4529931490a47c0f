/*
 * Detects two back presses within a time window. The first press shows a toast and records the
 * time, and a press within mTimeInterval ms of the previous one calls the listener.
 */
package com.garlavo.collegesports.util;

import android.content.Context;
import android.widget.Toast;

public class DoubleBackDetector {
	private Context mContext;
	private int mTimeInterval = 2000;
	private String mMessage = "Press back again to exit";
	private Listener mListener;

	/**
	 * Starts at 0, so the first press always falls outside the window and shows the toast.
	 */
	private long mFirstBackPressedTime;

	public DoubleBackDetector(Context context) {
		mContext = context;
	}

	public void setTimeInterval(int timeInterval) {
		mTimeInterval = timeInterval;
	}

	public void setMessage(int resid) {
		mMessage = mContext.getResources().getString(resid);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void onBackPressed() {
		if (mFirstBackPressedTime + mTimeInterval > System.currentTimeMillis()) {
			if (mListener != null)
				mListener.onDoubleBackDetected();
		} else
			Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
		// Reset on every press, including a detected one, so a third quick press fires the
		// listener again.
		mFirstBackPressedTime = System.currentTimeMillis();
	}

	public interface Listener {
		void onDoubleBackDetected();
	}

}
