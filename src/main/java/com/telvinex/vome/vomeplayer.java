/*
 * Wraps a native media engine behind a MediaPlayer-style Java API: the static block loads a
 * platform-matched native library, and most playback calls go straight to native methods. The
 * constructor registers the instance with native code through a weak reference; native code
 * reports events through postEventFromNative, which queues them on an EventHandler bound to a
 * Looper. The handler turns each message code into a listener callback on that Looper's thread.
 * start, pause, stop and completion also drive the audio renderer, the wake lock and the surface's
 * keep-screen-on flag, so those must go through these Java wrappers rather than the raw native
 * calls.
 */
package com.telvinex.vome;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class vomeplayer
  implements vomeplayerInterface
{
  public static final boolean HARDWARE_RENDER = false;
  private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";
  /**
   * The private MEDIA_* codes are the msg.what values that EventHandler switches on as literal
   * numbers, so changing one here alone does not change dispatch.
   */
  private static final int MEDIA_BUFFERING_UPDATE = 3;
  private static final int MEDIA_ERROR = 100;
  public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
  public static final int MEDIA_ERROR_SERVER_DIED = 100;
  public static final int MEDIA_ERROR_UNKNOWN = 1;
  private static final int MEDIA_INFO = 200;
  public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
  public static final int MEDIA_INFO_METADATA_UPDATE = 802;
  public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
  public static final int MEDIA_INFO_UNKNOWN = 1;
  public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
  private static final int MEDIA_NOP = 0;
  private static final int MEDIA_PLAYBACK_COMPLETE = 2;
  private static final int MEDIA_PREPARED = 1;
  private static final int MEDIA_SEEK_COMPLETE = 4;
  private static final int MEDIA_SET_VIDEO_SIZE = 5;
  private static final String TAG = "Javavomeplayer";
  private static final String className = "vome2";
  /**
   * Static, so the last array passed to setVideoBuffer is shared by every player instance in the
   * process.
   */
  public static byte[] mVideoByte;
  private EventHandler mEventHandler;
  private int mListenerContext;
  /**
   * EventHandler drops queued events, with a warning, whenever this is zero.
   */
  private int mNativeContext;
  private vomeplayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
  private vomeplayer.OnCompletionListener mOnCompletionListener;
  private vomeplayer.OnErrorListener mOnErrorListener;
  private vomeplayer.OnInfoListener mOnInfoListener;
  private vomeplayer.OnPreparedListener mOnPreparedListener;
  private vomeplayer.OnSeekCompleteListener mOnSeekCompleteListener;
  private vomeplayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
  private boolean mScreenOnWhilePlaying;
  /**
   * Set by stayAwake; together with mScreenOnWhilePlaying it decides whether the surface keeps the
   * screen on.
   */
  private boolean mStayAwake;
  private Surface mSurface;
  private SurfaceHolder mSurfaceHolder;
  public voAudioRender mAudioRender;
  public voVideoRender mVideoRender;
  private PowerManager.WakeLock mWakeLock = null;
  
  static
  {
    // Pick the native library build that matches the platform version
    String libName;
    // The branches are checked in order, so for example SDK 16 fails the >= 18 test, matches >= 14
    // and loads the "v40" build, while SDK 12 falls through to the exact match and loads "v31".
    if (Build.VERSION.SDK_INT >= 18) {
      libName = "vojni_vome2_sw_v" + "43";
    } else if (Build.VERSION.SDK_INT >= 14) {
      libName = "vojni_vome2_sw_v" + "40";
    } else if (Build.VERSION.SDK_INT == 13) {
      libName = "vojni_vome2_sw_v" + "30";
    } else if (Build.VERSION.SDK_INT == 12) {
      libName = "vojni_vome2_sw_v" + "31";
    } else if (Build.VERSION.SDK_INT == 11) {
      libName = "vojni_vome2_sw_v" + "30";
    } else if (Build.VERSION.SDK_INT >= 9) {
      libName = "vojni_vome2_sw_v" + "23";
    } else if (Build.VERSION.SDK_INT == 8) {
      libName = "vojni_vome2_sw_v" + "22";
    } else if (Build.VERSION.SDK_INT <= 7) {
      libName = "vojni_vome2_sw_v" + "20";
    } else {
      libName = "vojni_vome2_sw_v" + "43";
    }
    Log.v("Javavomeplayer", "build version: " + Build.VERSION.RELEASE + " Load Lib: " + libName);
    // packagePath only appears in the log lines below and is not passed to native_init.
    String packagePath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + "com.telvinex.player" + "/";
    Log.v("Javavomeplayer", "Before LoadLibrary " + libName);
    // Any failure to load throws from the static initializer, so the class cannot be used at all
    // on that device.
    System.loadLibrary(libName);
    Log.v("Javavomeplayer", "After LoadLibrary, Before native_init, package path is " + packagePath);
    native_init("");
    Log.v("Javavomeplayer", "After native_init, package path is " + packagePath);
  }
  
  public vomeplayer()
  {
    // Events are delivered on the creating thread if it has a Looper, otherwise on the main
    // thread; with neither, mEventHandler stays null and native events are discarded.
    Looper looper = Looper.myLooper();
    if (looper != null) {
      this.mEventHandler = new EventHandler(this, looper);
    } else {
      Looper mainLooper = Looper.getMainLooper();
      if (mainLooper != null) {
        this.mEventHandler = new EventHandler(this, mainLooper);
      } else {
        this.mEventHandler = null;
      }
    }
    this.mAudioRender = new voAudioRender();
    this.mVideoRender = new voVideoRender();
    // Native code is given only a weak reference, so it does not keep this player from being
    // collected.
    native_setup(new WeakReference(this));
  }
  
  /**
   * Called from native code with the weak reference from native_setup; if the player was collected
   * or has no handler the event is silently dropped, otherwise it is posted as a Message with
   * what, arg1, arg2 and obj copied across.
   */
  private static void postEventFromNative(Object playerRef, int what, int arg1, int arg2, Object obj)
  {
    vomeplayer player = (vomeplayer)((WeakReference) playerRef).get();
    if ((player == null) || (player.mEventHandler == null)) {
      return;
    }
    Message message = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
    player.mEventHandler.sendMessage(message);
  }
  
  private static native void native_init(String path);
  
  private final native int native_setDRM(int ptr);
  
  private final native void native_setup(Object playerRef);
  
  private native void _pause()
    throws IllegalStateException;
  
  private native void _release();
  
  private native void _reset();
  
  private native void _setVideoSurface();
  
  private native void _setVideoSurface2(Object surface);
  
  private native void _start()
    throws IllegalStateException;
  
  private native void _stop()
    throws IllegalStateException;
  
  private final native boolean native_getMetadata(boolean updateOnly, boolean applyFilter, Parcel reply);
  
  private final native int native_setMetadataFilter(Parcel request);
  
  private final native int native_setNofityDone();
  
  public void set_DRM(int ptr)
  {
    native_setDRM(ptr);
  }
  
  public final native void native_setparam(long param);
  
  public void set_notifydone()
  {
    native_setNofityDone();
  }
  
  /**
   * Only the array reference is stored; x and y are not used here.
   */
  public static void setVideoBuffer(byte[] bufByte, int x, int y)
  {
    mVideoByte = bufByte;
  }
  
  public native int snoop(short[] samples, int kind);
  
  public final native void setCiscoBufCb(int callback);
  
  /**
   * Starts a request Parcel with the IMediaPlayer interface token, ready to fill and pass to
   * invoke.
   */
  public Parcel newRequest()
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken("android.media.IMediaPlayer");
    return parcel;
  }
  
  public int invoke(Parcel request, Parcel reply)
  {
    // The reply is rewound to position 0 after the native call so the caller can read it from the
    // start.
    int result = native_invoke(request, reply);
    reply.setDataPosition(0);
    return result;
  }
  
  public void setDisplay(SurfaceHolder holder)
  {
    // The holder and its Surface are also copied into the video renderer, so both sides always see
    // the same display; a null holder clears both.
    this.mSurfaceHolder = holder;
    if (holder != null) {
      this.mSurface = holder.getSurface();
    } else {
      this.mSurface = null;
    }
    this.mVideoRender.mSurfaceHolder = this.mSurfaceHolder;
    this.mVideoRender.mSurface = this.mSurface;
    // Above SDK 8 the Surface object is handed to native code directly; on older versions the
    // argument-less variant is used.
    if (Build.VERSION.SDK_INT > 8) {
      _setVideoSurface2(this.mSurface);
    } else {
      _setVideoSurface();
    }
    // Applies the current keep-screen-on state to the new holder.
    updateSurfaceScreenOn();
  }
  
  public native Bitmap getFrameAt(int timeMs)
    throws IllegalStateException;
  
  public void finalize() {}
  
  private final native int native_invoke(Parcel request, Parcel reply);
  
  public native void setDataSource(String path)
    throws IOException, IllegalArgumentException, IllegalStateException;
  
  public native void setDataSource(FileDescriptor fd, long offset, long length)
    throws IOException, IllegalArgumentException, IllegalStateException;
  
  public native void setAudioStreamType(int streamType);
  
  public native void seekTo(int msec)
    throws IllegalStateException;
  
  public native int getVideoWidth();
  
  public native int getVideoHeight();
  
  public native boolean isPlaying();
  
  public native int getCurrentPosition();
  
  public native int getDuration();
  
  public native void setLooping(boolean looping);
  
  public native boolean isLooping();
  
  public native void setVolume(float leftVolume, float rightVolume);
  
  public native void prepare()
    throws IOException, IllegalStateException;
  
  public native void prepareAsync()
    throws IllegalStateException;
  
  public native int getAudioBufferTime();
  
  public native int getVideoBufferTime();
  
  /**
   * native_finalize is reached through close(); finalize() above does nothing.
   */
  public void close()
  {
    native_finalize();
  }
  
  public static vomeplayer create(Context context, Uri uri)
  {
    return create(context, uri, null);
  }
  
  /**
   * Display is attached before the synchronous prepare. IOException, IllegalArgumentException and
   * SecurityException are logged and yield null; IllegalStateException is not caught and
   * propagates to the caller.
   */
  public static vomeplayer create(Context context, Uri uri, SurfaceHolder holder)
  {
    try
    {
      vomeplayer player = new vomeplayer();
      player.setDataSource(context, uri);
      if (holder != null) {
        player.setDisplay(holder);
      }
      player.prepare();
      return player;
    }
    catch (IOException e)
    {
      Log.d("Javavomeplayer", "create failed:", e);
      return null;
    }
    catch (IllegalArgumentException e)
    {
      Log.d("Javavomeplayer", "create failed:", e);
      return null;
    }
    catch (SecurityException e)
    {
      Log.d("Javavomeplayer", "create failed:", e);
    }
    return null;
  }
  
  public static vomeplayer create(Context context, int resid)
  {
    try
    {
      // Opens the raw resource as a region of the package file, which is why the offset and length
      // are passed on with the descriptor.
      AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resid);
      if (descriptor == null) {
        return null;
      }
      vomeplayer player = new vomeplayer();
      player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
      
      // The descriptor is closed right after setDataSource and before prepare.
      descriptor.close();
      player.prepare();
      return player;
    }
    catch (IOException e)
    {
      Log.d("Javavomeplayer", "create failed:", e);
      return null;
    }
    catch (IllegalArgumentException e)
    {
      Log.d("Javavomeplayer", "create failed:", e);
      return null;
    }
    catch (SecurityException e)
    {
      Log.d("Javavomeplayer", "create failed:", e);
    }
    return null;
  }
  
  /**
   * A null or "file" scheme is treated as a local path. Other schemes are first opened through the
   * ContentResolver; if that throws SecurityException or IOException, the URI string itself is
   * passed to the native setDataSource as a fallback.
   */
  public void setDataSource(Context context, Uri uri)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
  {
    String scheme = uri.getScheme();
    if ((scheme == null) || (scheme.equals("file")))
    {
      setDataSource(uri.getPath());
      return;
    }
    AssetFileDescriptor descriptor = null;
    try
    {
      ContentResolver resolver = context.getContentResolver();
      descriptor = resolver.openAssetFileDescriptor(uri, "r");
      if (descriptor == null) {
        // A null descriptor ends the call without setting any source and without trying the
        // fallback.
        return;
      }
      // A negative declared length means the size is unknown, so the whole descriptor is used
      // instead of an offset and length.
      if (descriptor.getDeclaredLength() < 0L) {
        setDataSource(descriptor.getFileDescriptor());
      } else {
        setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
      }
      // The finally block still runs after this return, so the descriptor is closed once the
      // native call has returned.
      return;
    }
    catch (SecurityException e) {}catch (IOException e) {}finally
    {
      if (descriptor != null) {
        descriptor.close();
      }
    }
    Log.d("Javavomeplayer", "Couldn't open file on client side, trying server side");
    
    setDataSource(uri.toString());
  }
  
  public void setDataSource(FileDescriptor fd)
    throws IOException, IllegalArgumentException, IllegalStateException
  {
    // Starts at offset 0 with a fixed large length rather than a measured one.
    setDataSource(fd, 0L, 576460752303423487L);
  }
  
  public void start()
    throws IllegalStateException
  {
    // The wake lock and screen flag are raised and the audio renderer started before native
    // playback begins.
    stayAwake(true);
    this.mAudioRender.arstart();
    _start();
  }
  
  public void stop()
    throws IllegalStateException
  {
    // Here the order is reversed: native playback stops first, then the audio renderer.
    stayAwake(false);
    _stop();
    this.mAudioRender.arstop();
  }
  
  public void pause()
    throws IllegalStateException
  {
    stayAwake(false);
    _pause();
    this.mAudioRender.arpause();
  }
  
  /**
   * Replaces any existing wake lock with a new one of the given mode; if the old lock was held, i
   * records that and the new lock is acquired so a mode change during playback keeps the device
   * awake.
   */
  public void setWakeMode(Context context, int mode)
  {
    int i = 0;
    if (this.mWakeLock != null)
    {
      if (this.mWakeLock.isHeld())
      {
        i = 1;
        this.mWakeLock.release();
      }
      this.mWakeLock = null;
    }
    PowerManager powerManager = (PowerManager)context.getSystemService("power");
    // 0x20000000 is PowerManager.ON_AFTER_RELEASE, ORed into the caller's mode.
    this.mWakeLock = powerManager.newWakeLock(0x20000000 | mode, vomeplayer.class.getName());
    
    // Without reference counting a single release drops the lock however many times acquire was
    // called.
    this.mWakeLock.setReferenceCounted(false);
    if (i != 0) {
      this.mWakeLock.acquire();
    }
  }
  
  public void setScreenOnWhilePlaying(boolean screenOn)
  {
    // Only a real change triggers updateSurfaceScreenOn.
    if (this.mScreenOnWhilePlaying != screenOn)
    {
      this.mScreenOnWhilePlaying = screenOn;
      updateSurfaceScreenOn();
    }
  }
  
  /**
   * Acquires only when not held and releases only when held, so repeated calls with the same value
   * are harmless; with no wake lock set, only the screen flag is updated.
   */
  private void stayAwake(boolean awake)
  {
    if (this.mWakeLock != null) {
      if ((awake) && (!this.mWakeLock.isHeld())) {
        this.mWakeLock.acquire();
      } else if ((!awake) && (this.mWakeLock.isHeld())) {
        this.mWakeLock.release();
      }
    }
    this.mStayAwake = awake;
    updateSurfaceScreenOn();
  }
  
  private void updateSurfaceScreenOn()
  {
    if (this.mSurfaceHolder != null) {
      // The screen stays on only while both flags are true: after setScreenOnWhilePlaying(true)
      // and start(), it is on; pause() clears mStayAwake and turns it off.
      this.mSurfaceHolder.setKeepScreenOn((this.mScreenOnWhilePlaying) && (this.mStayAwake));
    }
  }
  
  public void release()
  {
    stayAwake(false);
    updateSurfaceScreenOn();
    // Listeners are cleared before the native release, so events still queued find no listener to
    // call.
    this.mOnPreparedListener = null;
    this.mOnBufferingUpdateListener = null;
    this.mOnCompletionListener = null;
    this.mOnSeekCompleteListener = null;
    this.mOnErrorListener = null;
    this.mOnInfoListener = null;
    this.mOnVideoSizeChangedListener = null;
    
    _release();
  }
  
  private final native void native_finalize();
  
  public void reset()
  {
    stayAwake(false);
    _reset();
    
    // Drops every queued event so no callback from before the reset is delivered afterward.
    this.mEventHandler.removeCallbacksAndMessages(null);
  }
  
  public void setOnPreparedListener(vomeplayer.OnPreparedListener listener)
  {
    this.mOnPreparedListener = listener;
  }
  
  public void setOnCompletionListener(vomeplayer.OnCompletionListener listener)
  {
    this.mOnCompletionListener = listener;
  }
  
  public void setOnBufferingUpdateListener(vomeplayer.OnBufferingUpdateListener listener)
  {
    this.mOnBufferingUpdateListener = listener;
  }
  
  public void setOnSeekCompleteListener(vomeplayer.OnSeekCompleteListener listener)
  {
    this.mOnSeekCompleteListener = listener;
  }
  
  public void setOnVideoSizeChangedListener(vomeplayer.OnVideoSizeChangedListener listener)
  {
    this.mOnVideoSizeChangedListener = listener;
  }
  
  public void setOnErrorListener(vomeplayer.OnErrorListener listener)
  {
    this.mOnErrorListener = listener;
  }
  
  public void setOnInfoListener(vomeplayer.OnInfoListener listener)
  {
    this.mOnInfoListener = listener;
  }
  
  /**
   * Runs on the Looper chosen in the constructor and maps each native message code to one listener
   * call; prepared, seek and buffering events just notify, completion and error also release the
   * wake lock, and video-size events also signal native code through set_notifydone after the
   * listener returns.
   */
  private class EventHandler
    extends Handler
  {
    private vomeplayer player;
    
    public EventHandler(vomeplayer player, Looper looper)
    {
      super(looper);
      this.player = player;
    }
    
    public void handleMessage(Message msg)
    {
      if (this.player.mNativeContext == 0)
      {
        Log.w("Javavomeplayer", "vomeplayer went away with unhandled events");
        return;
      }
      switch (msg.what)
      {
      case 0: 
        break;
      case 1: 
        if (vomeplayer.this.mOnPreparedListener != null) {
          vomeplayer.this.mOnPreparedListener.onPrepared(this.player);
        }
        return;
      case 2: 
        if (vomeplayer.this.mOnCompletionListener != null) {
          vomeplayer.this.mOnCompletionListener.onCompletion(this.player);
        }
        vomeplayer.this.stayAwake(false);
        return;
      case 5: 
        if (vomeplayer.this.mOnVideoSizeChangedListener != null) {
          vomeplayer.this.mOnVideoSizeChangedListener.onVideoSizeChanged(this.player, msg.arg1, msg.arg2);
        }
        // Called even when no size listener is set, so native code is always told the event was
        // handled.
        vomeplayer.this.set_notifydone();
        return;
      case 4: 
        if (vomeplayer.this.mOnSeekCompleteListener != null) {
          vomeplayer.this.mOnSeekCompleteListener.onSeekComplete(this.player);
        }
        return;
      case 3: 
        if (vomeplayer.this.mOnBufferingUpdateListener != null) {
          vomeplayer.this.mOnBufferingUpdateListener.onBufferingUpdate(this.player, msg.arg1);
        }
        return;
      case 100: 
        Log.e("Javavomeplayer", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
        
        boolean errorHandled = false;
        if (vomeplayer.this.mOnErrorListener != null) {
          errorHandled = vomeplayer.this.mOnErrorListener.onError(this.player, msg.arg1, msg.arg2);
        }
        // An error that no listener handles, either because none is set or it returned false, is
        // also reported as completion.
        if ((vomeplayer.this.mOnCompletionListener != null) && (!errorHandled)) {
          vomeplayer.this.mOnCompletionListener.onCompletion(this.player);
        }
        vomeplayer.this.stayAwake(false);
        return;
      case 200: 
        Log.i("Javavomeplayer", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
        if (vomeplayer.this.mOnInfoListener != null) {
          vomeplayer.this.mOnInfoListener.onInfo(this.player, msg.arg1, msg.arg2);
        }
        // The boolean returned by onInfo is not used.
        break;
      default: 
        Log.e("Javavomeplayer", "Unknown message type " + msg.what);
      }
    }
  }
  
  /**
   * percent is delivered from msg.arg1 of a code-3 event.
   */
  public static abstract interface OnBufferingUpdateListener
  {
    public abstract void onBufferingUpdate(vomeplayer player, int percent);
  }
  
  public static abstract interface OnCompletionListener
  {
    public abstract void onCompletion(vomeplayer player);
  }
  
  /**
   * Returning true stops EventHandler from also calling the completion listener for that error.
   */
  public static abstract interface OnErrorListener
  {
    public abstract boolean onError(vomeplayer player, int what, int extra);
  }
  
  /**
   * The returned value is ignored by EventHandler.
   */
  public static abstract interface OnInfoListener
  {
    public abstract boolean onInfo(vomeplayer player, int what, int extra);
  }
  
  public static abstract interface OnPreparedListener
  {
    public abstract void onPrepared(vomeplayer player);
  }
  
  public static abstract interface OnSeekCompleteListener
  {
    public abstract void onSeekComplete(vomeplayer player);
  }
  
  /**
   * width and height come from msg.arg1 and msg.arg2 of a code-5 event.
   */
  public static abstract interface OnVideoSizeChangedListener
  {
    public abstract void onVideoSizeChanged(vomeplayer player, int width, int height);
  }
}
