/*
 * Wraps a native player context in a callback-based player API: the constructor creates the
 * context, and the setters, setDataSource, prepareAsync, start, pause, seekTo and release pass
 * mNativeContext to jni_ calls. Audio goes out through a NeuAudioPlayer, which pulls samples from
 * the native side and reports its position back through the two audio listener callbacks. Native
 * events arrive in onEventHandler as a type code plus string key/value pairs. Closed caption text
 * is delivered at once, and every other event is posted to a Handler, where EventHandlerRunnable
 * turns it into listener calls. The cached objects mSeekRange, mVideoSize, mPlayerInfo and
 * mInformations are reused and returned directly, so callers holding them see later overwrites.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NeuMediaPlayer extends LibNeuPlayer implements NeuAudioPlayer.OnNeuAudioPlayerListener
{
    public interface OnPreparedListener
    {
        void onPrepared(NeuMediaPlayer player);
    }
    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(NeuMediaPlayer player, int percent);
    }
    public interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(NeuMediaPlayer player, int width, int height);
    }
    public interface OnBitrateChangedListener
    {
        void onBitrateChanged(NeuMediaPlayer player, int bitrateId);
    }
    public interface OnSeekRangeChangedListener
    {
        void onSeekRangeChanged(NeuMediaPlayer player, DataType.SeekRange seekRange);
    }
    public interface OnSeekCompleteListener
    {
        void onSeekComplete(NeuMediaPlayer player, long msec);
    }
    public interface OnClosedCaptionDetectedListener
    {
        /**
         * Called from the posted event handler when the event carries "hasClosedCaption".
         */
        void onClosedCaptionDetected(NeuMediaPlayer player, boolean hasClosedCaptions);
        /**
         * Called when the event carries "hasClosedCaptionChannel"; service comes from
         * "hasClosedCaptionText".
         */
        void onClosedCaptionDetected(NeuMediaPlayer player, int channel, boolean service);
    }
    public interface OnClosedCaptionTextListener
    {
        /**
         * Fired when a seek completes, before the seek listener runs, so stale caption text can be
         * cleared.
         */
        void onClosedCaptionReset(NeuMediaPlayer player);
        /**
         * Runs on the thread that calls onEventHandler, not through the Handler; msec is the
         * native DTS divided by 1000.
         */
        void onClosedCaptionText(NeuMediaPlayer player, int channel, long msec, String text);
    }

    public interface OnCompletionListener
    {
        void onCompletion(NeuMediaPlayer player);
    }
    public interface OnErrorListener
    {
        /**
         * The boolean result is not consulted by the calls in this class.
         */
        boolean onError(NeuMediaPlayer player, int what, int errorCode, String detail);
        boolean onDownloadError(NeuMediaPlayer player, DataType.DownloadError error);
    }

    public interface OnCodecInformationListener
    {
        void onCodecInformationReady(NeuMediaPlayer player);
    }

    public interface OnRenderListener
    {
        void onVideoRender(NeuMediaPlayer player, long dts, int width, int height, int format, int[] colorData);
        void onAudioRender(NeuMediaPlayer player, long dts, int channels, int sampleRate, byte[] audioData);
    }

    public interface OnDoubleClickManagerListener
    {
        void onID3DataStream(byte[] data, int size);
        void onUnknownTag(DataType.UnKnownTag tag);
    }

    public interface OnID3DataStreamListener
    {
        /**
         * dts is in milliseconds; size equals data.length as passed by the event handler.
         */
        void onID3DataStream(NeuMediaPlayer player, long dts, long sequence, byte[] data, int size);
    }

    public static final String TAG = "NeuMediaPlayer";

    /**
     * Handle of the native context from createContext; release resets it to 0, and every jni_ call
     * afterwards receives 0.
     */
    private int mNativeContext = 0;

    /**
     * The format must stay equal to the one passed to jni_setAudioFormat in prepareAsync, so that
     * samples read through jni_readAudioSample match what the audio player plays.
     */
    private NeuAudioPlayer mAudioPlayer = new NeuAudioPlayer(2, 16, 44100); // TODO: audio is hard coded

    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and all
     * posted listener calls run on that thread, which must therefore have a Looper.
     */
    private Handler mHandler = new Handler();


    private OnPreparedListener mPreparedListener = null;
    private OnBufferingUpdateListener mBufferingUpdateListener = null;
    private OnErrorListener mErrorListener = null;
    private OnBitrateChangedListener mBitrateChangedListener = null;
    private OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private OnSeekCompleteListener mSeekCompleteListener = null;
    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private OnClosedCaptionTextListener mClosedCaptionTextListener = null;
    private OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private OnCompletionListener mCompletionListener = null;

    private OnID3DataStreamListener mID3DataStreamListener = null;
    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;
    private OnCodecInformationListener mCodecInformationListener = null;
    private OnRenderListener mRenderListener = null;

    /**
     * Shared instance: getSeekRange and the seek-range event both overwrite it, and listeners
     * receive this same object.
     */
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);
    private DataType.VideoSize mVideoSize = new DataType.VideoSize(0, 0);
    private boolean mIsPlaying = false;
    private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();
    private double mPlaybackSpeed = 1.0f;

    /**
     * LinkedHashMap keeps first-insertion order; re-putting an existing key updates the value
     * without moving it.
     */
    private Map<String, String> mInformations = new LinkedHashMap<String, String>();
    /**
     * Each call re-queries the four library versions and returns the live map, which may also hold
     * codec entries added by the codec-information event.
     */
    public Map<String, String> getInformations()
    {
        mInformations.put("np_version", jni_getLibraryVersion("neuplayer"));
        mInformations.put("cf_version", jni_getLibraryVersion("colorformat"));
        mInformations.put("pl_version", jni_getLibraryVersion("platform"));
        mInformations.put("ff_version", jni_getLibraryVersion("ffmpeg"));
        return mInformations;
    }

    public void setDecodeMode(int mode)
    {
        jni_setDecodeMode(mNativeContext, mode);
    }

    public void setCookieManager(int id)
    {
        jni_setCookieManager(mNativeContext, id);
    }

    public static void releaseCookieManager(int id)
    {
        jni_releaseCookieManager(id);
    }
    public NeuMediaPlayer()
    {
        super();
        // The context must exist before any other method runs, since they all pass mNativeContext
        // to native code.
        mNativeContext = createContext();
        mAudioPlayer.setListener(this);
        // The player registers itself as the audio listener, so the audio player can pull samples
        // and push positions through this object.
        LibNeuPlayer.enableLogType(0x6000C, false);
    }

    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        mBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener)
    {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener)
    {
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        mSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mCompletionListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener)
    {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener)
    {
        mClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener)
    {
        mID3DataStreamListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener)
    {
        mUnKnownTagListener = listener;
    }


    public void setOnCodecInformationListener(OnCodecInformationListener listener)
    {
        mCodecInformationListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        mErrorListener = listener;
    }

    public void setOnRenderListener(OnRenderListener listener)
    {
        mRenderListener = listener;
    }

    public void setHttpTimeout(int connectTimeoutMs, int readTimeoutMs, int totalTimeoutMs)
    {
        jni_setHttpTimeout(mNativeContext, connectTimeoutMs, readTimeoutMs, totalTimeoutMs);
    }

    public void setHttpProxy(int type, String httpHost, String authorization)
    {
        jni_setHttpProxy(mNativeContext, type, httpHost, authorization);
    }

    public void setDataSource(String url)
    {
        setDataSource(url, null);
    }

    /**
     * With no source type given, the source defaults to HLS.
     */
    public void setDataSource(String url, Map<String, String> httpHeaders)
    {
        setDataSource(url, DataType.SourceType.HLS, httpHeaders);
    }

    public void setDataSource(String url, DataType.SourceType sourceType, Map<String, String> httpHeaders)
    {
        int type = 2; // HLS
        // Headers are cleared first so headers from an earlier source do not carry over; a null
        // map leaves the request with none.
        jni_removeHttpHeaders(mNativeContext);
        if (httpHeaders != null)
        {
            Set<String> keys =  httpHeaders.keySet();
            for (String key : keys)
            {
                jni_setHttpHeader(mNativeContext, key, httpHeaders.get(key));
            }
        }
        // Only OFFLINE_MP4 switches the native type to 1; any other source type is sent as type 2.
        if (sourceType == DataType.SourceType.OFFLINE_MP4)
        {
            type = 1;
            if (url.startsWith("file://"))
            {
                url = url.substring(6);
            }
        }

        jni_setDataSource(mNativeContext, url, type);
    }

    public void setKeyData(NeuTools.KeyData keyData)
    {
        // A null key data object is ignored, and any previously set keys stay in effect.
        if (keyData != null)
        {
            jni_setKeyData(mNativeContext, keyData.privateKey, keyData.decryptKey);
        }
    }

    public void setDisplay(SurfaceHolder sh)
    {
        // A null holder passes a null surface to the native side.
        jni_setVideoSurface(mNativeContext, (sh != null)?sh.getSurface():null);
    }

    public void setScreenOnWhilePlaying(boolean screenOn)
    {

    }


    public void setHandleRender(boolean handle)
    {
        jni_setHandleRender(mNativeContext, handle);
    }

    public void setPreciseSeek(boolean seek)
    {
        jni_setPreciseSeek(mNativeContext, seek);
    }


    /**
     * Must come after setDataSource. On audio init failure the error listener is told and native
     * preparation is never started; success is reported later through the prepared event.
     */
    public void prepareAsync()
    {
        if (!mAudioPlayer.init())
        {
            if (mErrorListener != null)
            {
                mErrorListener.onError(this, 4, 11, "Audio init failed.");
            }
            return;
        }
        jni_setAudioFormat(mNativeContext, 2, 16, 44100);

        // Runs after any setDecodeMode call, so when inModelBlacklist returns true, decode mode 2
        // overrides the caller's choice.
        if (inModelBlacklist())
        {
            jni_setDecodeMode(mNativeContext, 2);
        }

        jni_prepare(mNativeContext);
    }

    public void setBandwidthRange(int min, int max)
    {
        jni_setBandwidthRange(mNativeContext, min, max);
    }

    public void setDefaultBitrate(int bandwidth)
    {
        jni_setDefaultBitrate(mNativeContext, bandwidth);
    }

    public void setDefaultLanguage(String language, String lang)
    {
        jni_setDefaultLanguage(mNativeContext, language, lang);
    }

    public boolean hasClosedCaption()
    {
        return jni_hasClosedCaption(mNativeContext);
    }

    public void selectClosedCaption(int channel)
    {
        jni_selectClosedCaption(mNativeContext, channel);
    }

    public int closedCaptionChannel()
    {
        return jni_closedCaptionChannel(mNativeContext);
    }

    public DataType.VideoSize getVideoSize()
    {
        // Native code fills the cached mVideoSize, and the same instance is returned on every
        // call.
        super.getVideoSize(mNativeContext, mVideoSize);

        return mVideoSize;
    }

    public long getCurrentPosition()
    {
        // Native positions are in microseconds, as seekTo's scaling shows; a negative value maps
        // to -1, and 7500000 becomes 7500 ms.
        long currentPos = jni_getCurrentPosition(mNativeContext);
        return currentPos < 0 ? -1 :currentPos / 1000L;
    }

    public long getDuration()
    {
        // Returned as the native layer reports it, with no unit conversion.
        return jni_getDuration(mNativeContext);
    }

    public DataType.SeekRange getSeekRange()
    {
        // Overwrites the shared mSeekRange in place, the same instance handed to seek-range
        // listeners.
        getSeekRange(mNativeContext, mSeekRange);
        return mSeekRange;
    }

    public List<DataType.IdBitrate> getBitrates()
    {
        return super.getBitrates(mNativeContext);
    }

    public int getBitrateId()
    {
        return jni_getBitrateId(mNativeContext);
    }

    public void switchBitrate(int id)
    {
        jni_switchBitrate(mNativeContext, id);
    }

    public void switchAudioStream(int id)
    {
        jni_switchAudioStream(mNativeContext, id);
    }

    public int getAudioStreamId()
    {
        return jni_getAudioStreamId(mNativeContext);
    }

    public List<DataType.IdLanguage> getAudioStreams()
    {
        return super.getAudioStreams(mNativeContext);
    }

    public void setVolume(float left, float right)
    {
        // Volume is applied only on the Java audio path, never through the native context.
        mAudioPlayer.setVolume(left, right);
    }

    public void setKeyRedirect(String url, byte[] data)
    {
        jni_setKeyRedirect(mNativeContext, url, data);
    }

    public boolean isLive()
    {
        return jni_isLive(mNativeContext);
    }

    public boolean isMbr()
    {
        return jni_isMbr(mNativeContext);
    }

    public void start()
    {
        // mIsPlaying records intent, not state: the seek-complete handler reads it to decide
        // whether to restart playback.
        mIsPlaying = true;
        mAudioPlayer.play();
        jni_play(mNativeContext);
    }

    public void stop()
    {
        mIsPlaying = false;
        mAudioPlayer.stop();
        jni_stop(mNativeContext);
    }

    public void pause()
    {
        mIsPlaying = false;
        mAudioPlayer.pause();
        jni_pause(mNativeContext);
    }

    /**
     * Reads the local flag, whereas isPaused and isStopped ask the audio player, so the two can
     * disagree during a seek.
     */
    public boolean isPlaying()
    {
        return mIsPlaying;
    }

    public boolean isPaused()
    {
        return mAudioPlayer.isPaused();
    }

    public boolean isStopped()
    {
        return mAudioPlayer.isStopped();
    }

    public void seekTo(long msec)
    {
        // Stopping and re-initialising the audio player throws away audio buffered from before the
        // seek; playback resumes from the seek-complete event if mIsPlaying is still true.
        mAudioPlayer.stop();
        mAudioPlayer.init();
        // Milliseconds are scaled to the native microsecond units, e.g. 2000 ms becomes 2000000.
        jni_seekTo(mNativeContext, msec * 1000L);
    }

    public void setPlaybackSpeed(double speed)
    {
        mPlaybackSpeed = speed;
        // Any value is stored and returned by getPlaybackSpeed, but only a positive speed reaches
        // the audio player.
        if (mPlaybackSpeed > 0)
        {
            mAudioPlayer.setPlaybackSpeed(mPlaybackSpeed);
        }
    }

    public double getPlaybackSpeed()
    {
        return mPlaybackSpeed;
    }

    public void release()
    {
        // Stops audio and native playback before the context is closed and destroyed; afterwards
        // mNativeContext is 0.
        stop();
        closeContext(mNativeContext);
        jni_destroy(mNativeContext);
        mNativeContext = 0;
    }

    public DataType.PlayerInfo getPlayerInfo()
    {
        jni_getPlayerInfo(mNativeContext, mPlayerInfo);
        return mPlayerInfo;
    }

    public Bitmap getDisplayFrame()
    {
        Bitmap bitmap = null;
        // Native code writes width into size[0] and height into size[1] when it returns frame
        // data.
        int[] size = new int[2];
        int[] data = jni_getDisplayFrame(mNativeContext, size);

        // A null data array yields a null Bitmap.
        if (data != null)
        {
            int width = size[0];
            int height = size[1];
            bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * As a non-static inner class it reads the outer listener fields when run() executes, not when
     * the event is posted, so a listener set in between still receives the event.
     */
    private class EventHandlerRunnable implements Runnable
    {
        private NeuMediaPlayer mPlayer = null;
        private int mType = 0;
        private ArrayList<DataType.KeyValue> mParams = null;
        public EventHandlerRunnable(NeuMediaPlayer player, int type, ArrayList<DataType.KeyValue> params)
        {
            mPlayer = player;
            mType = type;
            mParams = params;
        }
        @Override
        public void run()
        {
            // Each case parses its string parameters; a missing value leaves the default shown in
            // that case.
            switch (mType)
            {
                case 268828673: // prepared
                    if (mPreparedListener != null)
                    {
                        mPreparedListener.onPrepared(mPlayer);
                    }
                    break;
                case 454655: // error
                    if (mErrorListener != null)
                    {
                        // errorCode is parsed from its string, and detail is passed as it arrives.
                        String value = Util.findKeyValue(mParams, "errorCode");
                        int errorCode = Util.String2int(value);
                        value = Util.findKeyValue(mParams, "detail");
                        mErrorListener.onError(mPlayer, 4, errorCode, value);
                    }
                    break;
                case 393227: // seek complete
                    // Captions are reset before the seek listener runs, so the reset takes effect
                    // even without a seek listener.
                    if (mClosedCaptionTextListener != null)
                    {
                        mClosedCaptionTextListener.onClosedCaptionReset(mPlayer);
                    }
                    if (mSeekCompleteListener != null)
                    {
                        // -1 is reported when "actualPosition" is empty; unlike seekTo, the value
                        // is not scaled.
                        long position = -1;
                        String value = Util.findKeyValue(mParams, "actualPosition");
                        if (!value.isEmpty())
                        {
                            position = Util.String2long(value);
                        }
                        mSeekCompleteListener.onSeekComplete(mPlayer, position);
                        // Playback resumes only inside this branch, so with no seek listener
                        // registered, start() is not called after a seek.
                        if (mIsPlaying)
                        {
                            start();
                        }
                    }
                    break;
                case 393226: // bitrate changed
                    if (mBitrateChangedListener != null)
                    {
                        // -1 is reported when "bitrateId" is empty.
                        int bitrateId = -1;
                        String value = Util.findKeyValue(mParams, "bitrateId");
                        if (!value.isEmpty())
                        {
                            bitrateId = Util.String2int(value);
                        }
                        mBitrateChangedListener.onBitrateChanged(mPlayer, bitrateId);
                    }
                    break;
                case 393248: // completion
                    if (mCompletionListener != null)
                    {
                        mCompletionListener.onCompletion(mPlayer);
                    }
                    break;
                case 393225: // seek range changed
                    if (mSeekRangeChangedListener != null)
                    {
                        long start = 0, end = 0;
                        String value = Util.findKeyValue(mParams, "start");
                        if (!value.isEmpty())
                        {
                            // Native microseconds become milliseconds: "5000000" gives 5000; a
                            // missing key leaves 0.
                            start = Util.String2long(value) / 1000L;
                        }
                        value = Util.findKeyValue(mParams, "end");
                        if (!value.isEmpty())
                        {
                            end = Util.String2long(value) / 1000L;
                        }
                        // Overwrites the shared mSeekRange, which is the same object getSeekRange
                        // returns.
                        mSeekRange.setSeekRange(start, end);
                        mSeekRangeChangedListener.onSeekRangeChanged(mPlayer, mSeekRange);
                    }
                    break;
                case 393229: // info update
                    // The buffering percent is stored in mPlayerInfo even with no listener
                    // registered; a later getPlayerInfo call refreshes it from native code.
                    String v = Util.findKeyValue(mParams, "info_bufferingPercent");
                    if (!v.isEmpty())
                    {
                        mPlayerInfo.bufferingPercent = Util.String2int(v);
                        if (mBufferingUpdateListener != null)
                        {
                            mBufferingUpdateListener.onBufferingUpdate(mPlayer,
                                    mPlayerInfo.bufferingPercent);
                        }
                    }
                    break;
                case 393224: // video size changed
                    if (mVideoSizeChangedListener != null)
                    {
                        // A missing width or height is reported as 0.
                        int width = 0;
                        int height = 0;
                        String value = Util.findKeyValue(mParams, "width");
                        if (!value.isEmpty())
                        {
                            width = Util.String2int(value);
                        }
                        value = Util.findKeyValue(mParams, "height");
                        if (!value.isEmpty())
                        {
                            height = Util.String2int(value);
                        }
                        mVideoSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
                    }
                    break;
                case 393228: // closed caption detected
                    // The same type code also carries caption text, which onEventHandler delivers
                    // directly when a text listener exists and "ClosedCaptionDTS" is present; what
                    // reaches this case fires the overloads whose keys are present.
                    if (mClosedCaptionDetectedListener != null)
                    {
                        String value = Util.findKeyValue(mParams, "hasClosedCaption");
                        if (!value.isEmpty())
                        {
                            boolean hasClosedCaption = Util.String2bool(value);
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, hasClosedCaption);
                        }

                        String vGroupChannel = Util.findKeyValue(mParams, "hasClosedCaptionChannel");
                        if (!vGroupChannel.isEmpty())
                        {
                            boolean isService = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));

                            int channel = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, channel, isService);
                        }
                    }
                    break;
                case 393233: // codec information
                    // Entries join mInformations, which getInformations returns; an absent key is
                    // stored with whatever findKeyValue returns.
                    mInformations.put("omx_codec_name", Util.findKeyValue(mParams, "omx_codec_name"));
                    mInformations.put("omx_color_format", Util.findKeyValue(mParams, "omx_color_format"));
                    mInformations.put("omx_decoded_info", Util.findKeyValue(mParams, "omx_decoded_info"));
                    if (mCodecInformationListener != null)
                    {
                        mCodecInformationListener.onCodecInformationReady(mPlayer);
                    }
                    break;
                case 393231: // ID3 data
                    String value = Util.findKeyValue(mParams, "codec");
                    if (!value.isEmpty())
                    {
                        int codec = Util.String2int(value);
                        // Only codec 30002 with a registered ID3 listener is forwarded; other
                        // codecs are dropped.
                        if (codec == 30002 &&
                                mID3DataStreamListener != null)
                        {
                            value = Util.findKeyValue(mParams, "dts");
                            // dts becomes milliseconds, and the payload arrives as a hex string
                            // decoded to bytes.
                            long dts = Util.String2long(value) / 1000L;
                            value = Util.findKeyValue(mParams, "sequence");
                            long sequence = Util.String2long(value);
                            value = Util.findKeyValue(mParams, "data");
                            byte[] data = Util.fromHexString(value);

                            mID3DataStreamListener.onID3DataStream(mPlayer, dts, sequence, data, data.length);
                        }
                    }
                    break;
                case 393232: // unknown tags
                    DataType.UnKnownTag unKnownTags = new DataType.UnKnownTag();
                    // Tags are stored under the keys "0" to "tagCount-1"; with tagCount 2, keys
                    // "0" and "1" are read in order.
                    value = Util.findKeyValue(mParams, "sequenceIndex");
                    unKnownTags.sequenceIndex = Util.String2long(value);
                    value = Util.findKeyValue(mParams, "tagCount");
                    int count = Util.String2int(value);
                    for (int i = 0; i < count; i++)
                    {
                        value = "" + i;
                        String tag = Util.findKeyValue(mParams, value);
                        unKnownTags.tags.add(tag);
                    }
                    // The tag list is built even when no listener is set.
                    if(mUnKnownTagListener != null)
                    {
                        mUnKnownTagListener.onUnknownTag(unKnownTags);
                    }
                    break;
                default:
                    break;
            }
        }



    }
    /**
     * Entry point for native events. Caption text is handled at once on the calling thread, and
     * everything else goes to the Handler thread.
     */
    @Override
    protected void onEventHandler(int type, ArrayList<DataType.KeyValue> params)
    {
        boolean processed = false;
        switch (type)
        {
            case 393228:
                // closed caption text is delivered immediately, other events go through the handler
                if (mClosedCaptionTextListener != null)
                {
                    String value = Util.findKeyValue(params, "ClosedCaptionDTS");
                    if (!value.isEmpty())
                    {
                        // The event counts as handled only when a text listener exists and
                        // "ClosedCaptionDTS" is present; otherwise it is posted and treated as
                        // detection.
                        processed = true;
                        int channel = Util.String2int(Util.findKeyValue(params, "ClosedCaptionChannel"));
                        // Both DTS lookups read the same key; the value is converted from
                        // microseconds to milliseconds in the callback.
                        long dts = Util.String2long(Util.findKeyValue(params, "ClosedCaptionDTS"));
                        value = Util.findKeyValue(params, "ClosedCaptionText");
                        String text = value;
                        mClosedCaptionTextListener.onClosedCaptionText(this, channel, dts / 1000L, text);
                    }
                }
                break;
            default:
                break;
        }
        // Unhandled events are posted with their params list, which the runnable reads later on
        // the Handler thread.
        if (!processed)
            mHandler.post(new EventHandlerRunnable(this, type, params));
    }

    @Override
    public void onNeuAudioPlayerUpdatePosition(long position, long nextPosition)
    {
        // Pushes the audio player's current and next positions to the native context.
        jni_updatePlayerPosition(mNativeContext, position, nextPosition);
    }

    @Override
    public int onNeuAudioPlayerReadAudioSample(byte[] data)
    {
        // The audio player pulls PCM into data, and the return value is passed back to it
        // unchanged.
        return jni_readAudioSample(mNativeContext, data);
    }

    @Override
    protected void onVideoRenderHandler(long dts, int width, int height, int format, int[] data)
    {
        // Frames are forwarded only when a render listener is set; setHandleRender controls this
        // on the native side.
        if (mRenderListener != null)
        {
            mRenderListener.onVideoRender(this, dts, width, height, format, data);
        }
    }

    @Override
    protected void onAudioRenderHandler(long dts, int channels, int sampleRate, byte[] data)
    {
        if (mRenderListener != null)
        {
            mRenderListener.onAudioRender(this, dts, channels, sampleRate, data);
        }
    }
}
