/*
 * Wraps a native subtitle reader. createContext gets a native handle through NeuTools and
 * registers this instance in a static map. readSubtile asks native code to read at a position, and
 * native code reports each parsed entry through onSrtParsedData with that handle. The callback
 * then finds the instance and passes a SubtitleItem to its listener, so a listener must be set
 * before reading.
 */
package com.garlavo.media.core;

import android.util.SparseArray;

public class LibSRT {

    /**
     * Holds one subtitle entry's start and end values and text, exactly as native code reported
     * them.
     */
    public static class SubtitleItem{
        public long From, To;
        public String Text;

        public SubtitleItem(long from, long to, String text){
            this.From = from;
            this.To = to;
            this.Text = text;
        }

        public String toString(){
            return String.format("Subtitle: from: %d  to: %d text is: %s", From, To, Text);
        }
    }

    public interface OnSrtParsedDataListener{
        void onSrtParsedData(SubtitleItem subtitleItem);
    }

    private int mNativeContext;
    private OnSrtParsedDataListener mListener;
    /**
     * Maps native subtitle handles to instances so the static callback can reach the right
     * listener.
     */
    static SparseArray<Object> gContexts = new SparseArray<>();

    public static boolean loadLibrary(){
        boolean isOk = false;

        try{
            System.loadLibrary("neu_timedtext");
            isOk = true;
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }

        return isOk;
    }

    public void createContext(String srtSource, String libPath){
        this.mNativeContext = NeuTools.jni_srtCreate(srtSource, srtSource);

        synchronized(gContexts) {
            gContexts.put(this.mNativeContext, this);
        }
    }

    /**
     * Unregistered before native destroy, so a late callback for this handle will not find this
     * instance.
     */
    public void destroyContext(){
        synchronized(gContexts) {
            gContexts.remove(this.mNativeContext);
        }

        NeuTools.jni_srtDestroy(this.mNativeContext);
    }

    public void setSrtParsedDataListener(OnSrtParsedDataListener listener){
        this.mListener = listener;
    }

    public void readSubtile(long pos){
        NeuTools.jni_srtRead(mNativeContext, pos);
    }

    public void resetContext(){
        this.mNativeContext = NeuTools.jni_srtReset(this.mNativeContext);
    }

    /**
     * The listener runs while the map lock is held, so it should not call createContext or
     * destroyContext on another thread and wait for it.
     */
    protected static void onSrtParsedData(int CONTEXT, long from, long to, String text){
        synchronized(gContexts) {

            LibSRT jThis = (LibSRT) gContexts.get(CONTEXT);
            jThis.mListener.onSrtParsedData(new SubtitleItem(from, to, text));
        }
    }
}
