/*
 * A static front end that lets any thread show a toast. show wraps a ToastInfo in a Message and
 * sends it to a Handler on the main looper. That Handler feeds each info to one shared MyToast in
 * the order the messages were sent. initToastManager must run first; before that, show logs an
 * error and drops the info.
 */
package com.garlavo.common.widget;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlavo.common.application.Log;

/**
 * 功能:Neulion自定义Toast，保证每一个Toast过来的顺序一致，以便用户能正常的把Toast显示出来
 * <p>
 * 用法：
 * <p>
 * <pre>
 * 1.在Application中调用initToastManager方法初始化
 * class MyApplication extends Application {
 * 
 * 	&#064;Override
 * 	public void onCreate() {
 * 		//init
 * 		ToastManager.initToastManager(this);
 * 	}
 * }
 * </pre>
 * <p>
 * <pre>
 * 2.在非MainThread中调用，可以调用show方法
 * new Thread() {
 * 
 * 	&#064;Override
 * 	public void run() {
 * 		//Method 1
 * 		ToastManager.show(&quot;This is a test.&quot;, ToastManager.LENGTH_SHORT);
 * 		//Method 2
 * 		ToastInfo info = ToastInfo.obtain();
 * 		info.setText(&quot;This is a test.&quot;).setDuration(ToastManager.LENGTH_LONG).setModel(MODEL.OUTLIMITTIME).setLimitSeconds(120);
 * 		ToastManager.show(info);
 * 	}
 * }.start();
 * </pre>
 */
public class ToastManager {

    public static final String TAG = "ToastManager";

    /**
     * Same values as Toast's LENGTH_SHORT and LENGTH_LONG, passed on to Toast.setDuration.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static Application sApplication;
    protected static Handler sHandler;
    protected static MyToast sToast;

    public static void initToastManager(Application application) {
        if (application == null) {
            Log.e(TAG, "\"application\" is null!!!");
        } else {
            // A second call replaces the shared toast and handler.
            sApplication = application;
            sToast = new MyToast(sApplication);
            sHandler = new MyHandler(sApplication.getMainLooper());
        }
    }

    private static Message getMessage(ToastInfo info) {
        Message msg = Message.obtain();
        msg.obj = info;
        return msg;
    }

    public static void show(CharSequence text, int duration) {
        ToastInfo info = ToastInfo.obtain();
        info.setText(text);
        info.setDuration(duration);

        show(info);
    }

    public static void show() {
        // Shows a pooled info with all default settings.
        show(ToastInfo.obtain());
    }

    /**
     * Ownership of the info passes here; MyToast may return it to the pool after display, so
     * callers must not keep using it.
     */
    public static void show(ToastInfo info) {
        if (info != null) {
            if (sHandler != null) {
                sHandler.sendMessage(getMessage(info));
            } else {
                Log.e(TAG, "The instance of \"sHandler\" is null, you had never initManager in Application.");
            }
        }
    }

    private static class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; the info is set and shown in one step, so each message is
            // displayed with its own info.
            ToastInfo info = (ToastInfo) msg.obj;
            if (sToast != null) {
                sToast.setToastInfo(info);
                sToast.show();
            } else {
                Log.e(TAG, "The instance of \"sToast\" is null, you had never initManager in Application.");
            }
        }
    }
}
