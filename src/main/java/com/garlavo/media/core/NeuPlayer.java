/*
 * Wraps a UniformPlayer behind one facade that records the source, surface, key data and
 * listeners, then hands them to the engine. The order is setDataSource, which picks the player
 * type and creates the engine, then prepareAsync, which pushes the stored values and installs
 * internal listeners, then start. A seek made before the first prepared callback is held in
 * mSeekPosition and issued later. start posts a 50 ms position loop on mHandler to drive the
 * caption renderer, and stop or release removes it. The static methods pass library load, init,
 * teardown and global settings through to LibNeuPlayer.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class NeuPlayer {
	public static final String TAG = "NeuPlayer";
	public static final String VERSION = "5.0421";

	/**
	 * Stays Auto until setDataSource resolves it; the AbstractPlayer constructor sets Extended,
	 * which setDataSource never changes.
	 */
	private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
	private DataType.SourceType mSourceType = DataType.SourceType.HLS;
	/**
	 * Always this; it is kept so the anonymous listeners in prepareAsync can pass the facade to
	 * callbacks.
	 */
	private NeuPlayer mNeuPlayer = null;
	private AbstractPlayer mAbstractPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private UniformPlayer mMediaPlayer = null;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so the position loop runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept here, not passed to the engine, because prepareAsync installs its own prepared listener
	 * that calls this one after applying a pending seek.
	 */
	private OnPreparedListener mPreparedListener = null;
	/**
	 * Kept here for the same reason: the wrapper set in prepareAsync calls it and also feeds
	 * DoubleClickManager.
	 */
	private OnID3DataStreamListener mID3DataStreamListener = null;
	private DoubleClickManager mDoubleClickManager = new DoubleClickManager();

	private String mDataSource = "";
	private Map<String, String> mHeaders = null;
	private ClosedCaptionRender mCCRender = null;

	private DataType.PlayerState mPlayerState = DataType.PlayerState.Stopped;
	/**
	 * False from prepareAsync until the first onPrepared; while false, seekTo only records the
	 * position.
	 */
	private boolean mIsFirstPrepared = false;

	/**
	 * Set true by start and false by pause, stop and setDisplay(null); the screen stays on only
	 * when this and mScreenOnWhilePlaying are both true.
	 */
	private boolean mStayAwake = false;
	private boolean mScreenOnWhilePlaying = false;
	/**
	 * -1 means no pending seek; any other value is a seek waiting for prepare.
	 */
	private long mSeekPosition = -1;
	private NeuTools.KeyData mKeyData = null;
	private boolean mIsAutoSwitch = true;
	private boolean mIsEnableADStitcher = true;

	public NeuPlayer() {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = DataType.PlayerType.Auto;
	}

	/**
	 * Extended mode: this player is handed to createPlayer in every setDataSource call.
	 */
	public NeuPlayer(AbstractPlayer player) {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = DataType.PlayerType.Extended;
		mAbstractPlayer = player;
		NLog.setLevel(4);
	}

	/**
	 * Passing Auto here leaves the choice to setDataSource, as in the no-argument constructor.
	 */
	public NeuPlayer(DataType.PlayerType type) {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = type;
		NLog.setLevel(4);
	}

	public static void test(Context context, int[] drawableList) {
		LibNeuPlayer.jni_test(3, "");
	}

	public static void addOMXBlacklist(String codecName) {
		LibNeuPlayer.addOMXBlacklist(codecName);
	}

	public static void addModelBlacklist(String manufacturer, String model) {
		LibNeuPlayer.addModelBlacklist(manufacturer, model);
	}

	public static boolean loadLibrary(Context context) {
		boolean ret = LibNeuPlayer.loadLibrary(context);
		return ret;
	}

	public static boolean init() {
		NLog.d("NeuPlayer", "NeuPlayer Version : " + VERSION);

		boolean ret = LibNeuPlayer.init();
		return ret;
	}

	public static void term() {
		LibNeuPlayer.jni_term();
	}

	public static void setLogLevel(int level) {
		LibNeuPlayer.jniSetLogLevel(level);
	}

	public static void clearGlobalCookies() {
		LibNeuPlayer.jni_clearGlobalCookies();
	}

	public static void setLicense(String license) {
		LibNeuPlayer.jni_setLicense(license);
	}

	/**
	 * Adds the mp_version key to the map returned by the engine.
	 */
	public Map<String, String> getInformations() {
		Map<String, String> informations = mMediaPlayer.getInformations();
		informations.put("mp_version", NeuPlayer.VERSION);
		return informations;
	}

	public void setCookieManager(int cookieManagerId) {
		mMediaPlayer.setCookieManager(cookieManagerId);
	}

	public static void releaseCookieManager(int cookieManagerId) {
		UniformPlayer.releaseCookieManager(cookieManagerId);
	}

	/**
	 * Records the source and creates the engine on each call, but the path and headers reach the
	 * engine only in prepareAsync. mAbstractPlayer is null unless the AbstractPlayer constructor
	 * was used.
	 */
	public void setDataSource(String path, DataType.SourceType type, Map<String, String> headers) {
		this.mDataSource = path;
		this.mHeaders = headers;
		this.mSourceType = type;

		String info = "NeuPlayer Infomation -";
		// Auto is resolved only once. After the first call mPlayerType is Native or GarlaVoAuto,
		// so a later source of another type keeps the earlier choice.
		if (mPlayerType == DataType.PlayerType.Auto) {
			if (mSourceType == DataType.SourceType.OTHER) {
				mPlayerType = DataType.PlayerType.Native;
			} else {
				mPlayerType = DataType.PlayerType.GarlaVoAuto;
			}
		}

		info += " OS Version : " + android.os.Build.VERSION.SDK_INT;
		info += ", CPU : " + android.os.Build.CPU_ABI;
		info += ", SourceType : " + mSourceType.toString();
		info += ", PlayerType : " + mPlayerType.toString();

		this.mMediaPlayer.createPlayer(mPlayerType, mAbstractPlayer);
		NLog.w("NeuPlayer", info);
	}

	public void setHttpTimeout(int openTimeout, int readTimeout, int readAllTimeout) {
		mMediaPlayer.setHttpTimeout(openTimeout, readTimeout, readAllTimeout);
	}

	public void setHttpProxy(int type, String proxy, String userPass) {
		mMediaPlayer.setHttpProxy(type, proxy, userPass);
	}

	/**
	 * HLS is tested first and offline MP4 only when the path is not HLS. Anything else stays
	 * OTHER, which under Auto selects Native, while HLS or OFFLINE_MP4 selects GarlaVoAuto.
	 */
	public void setDataSource(String path, Map<String, String> headers) {
		DataType.SourceType type = DataType.SourceType.OTHER;
		if (Util.isHLSDataSource(path)) {
			type = DataType.SourceType.HLS;
		}
		if (type == DataType.SourceType.OTHER) {
			if (Util.isOfflineMP4DataSource(path)) {
				type = DataType.SourceType.OFFLINE_MP4;
			}
		}
		setDataSource(path, type, headers);
	}

	public void setDataSource(String path) {
		setDataSource(path, null);
	}

	public void setKeyData(NeuTools.KeyData keyData) {
		mKeyData = keyData;
	}

	/**
	 * On null, stayAwake(false) runs while the old holder is still set, so it gets
	 * setKeepScreenOn(false) before it is dropped. A new holder gets the current flag, but the
	 * engine receives it only in prepareAsync.
	 */
	public void setDisplay(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			stayAwake(false);
			mSurfaceHolder = surfaceHolder;
		} else {
			mSurfaceHolder = surfaceHolder;
			updateSurfaceScreenOn();
		}
	}

	public void setClosedCaptionRender(ClosedCaptionRender ccRender) {
		mCCRender = ccRender;
	}

	/**
	 * Does nothing when the value is unchanged.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void stayAwake(boolean awake) {
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * Example: after setScreenOnWhilePlaying(true) and start, z is true; a later pause makes
	 * mStayAwake false, so z turns false.
	 */
	private void updateSurfaceScreenOn() {
		boolean z = mScreenOnWhilePlaying && mStayAwake;
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(z);
		}
		mMediaPlayer.setScreenOnWhilePlaying(z);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(listener);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mMediaPlayer.setOnVideoSizeChangedListener(listener);
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(listener);
	}

	public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
		mMediaPlayer.setOnBitrateChangedListener(listener);
	}

	public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
		mMediaPlayer.setOnSeekRangeChangedListener(listener);
	}

	public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
		mMediaPlayer.setOnSeekCompletedListener(listener);
	}

	public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
		mMediaPlayer.setOnClosedCaptionDetectedListener(listener);
	}

	public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
		mID3DataStreamListener = listener;
	}

	public void setOnCodecInformationListener(OnCodecInformationListener listener) {
		mMediaPlayer.setOnCodecInformationListener(listener);
	}

	public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
		mMediaPlayer.setOnBufferingStatusListener(listener);
	}

	public void setOnRenderListener(OnRenderListener listener) {
		mMediaPlayer.setOnRenderListener(listener);
	}

	public void setEnableOrDisableADStitcher(boolean flag) {
		mIsEnableADStitcher = flag;
	}

	public void setHandleRender(boolean isHandleRender) {
		mMediaPlayer.setHandleRender(isHandleRender);
	}

	public void setPreciseSeek(boolean isPreciseSeek) {
		mMediaPlayer.setPreciseSeek(isPreciseSeek);
	}

	/**
	 * Relies on the fields stored by setDataSource and the setters. Clearing mIsFirstPrepared
	 * makes seeks made from here until onPrepared deferred again.
	 */
	public void prepareAsync() {
		mIsFirstPrepared = false;
		mMediaPlayer.setDataSource(this.mDataSource, this.mSourceType, this.mHeaders);
		mMediaPlayer.setKeyData(this.mKeyData);
		mMediaPlayer.setDisplay(this.mSurfaceHolder);

		// If the engine accepts a seek before prepare, the pending position is issued now and
		// cleared; otherwise it waits for the first onPrepared.
		if (mSeekPosition != -1 && canPreSeek()) {
			mMediaPlayer.seekTo(mSeekPosition);
			mSeekPosition = -1;
		}

		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(NeuPlayer mp) {
				// Only the first callback after prepareAsync applies the pending seek; later ones
				// go straight to the caller's listener.
				if (mIsFirstPrepared == false) {
					if (mSeekPosition != -1) {
						mMediaPlayer.seekTo(mSeekPosition);
						mSeekPosition = -1;
					}
					mIsFirstPrepared = true;
				}
				// The caller is told after any pending seek has been issued.
				if (mPreparedListener != null) {
					mPreparedListener.onPrepared(mNeuPlayer);
				}
			}
		});

		mMediaPlayer.setOnID3DataStreamListener(new OnID3DataStreamListener() {
			@Override
			public void onID3DataStream(NeuPlayer mp, long dts, long sequence, byte[] data,
					int size) {
				// DoubleClickManager gets ID3 data while the ad stitcher is enabled, whether or
				// not the caller has set a listener.
				if (mID3DataStreamListener != null) {
					mID3DataStreamListener.onID3DataStream(mp, dts, sequence, data, size);
				}
				// The flag is read on each callback, so setEnableOrDisableADStitcher takes effect
				// at once.
				if (mDoubleClickManager != null && mIsEnableADStitcher) {
					mDoubleClickManager.onID3DataStream(data, size, sequence);
				}
			}
		});

		mMediaPlayer.setOnUnKnownTagListener(new OnUnKnownTagListener() {
			@Override
			public void onUnknownTag(DataType.UnKnownTag tags) {
				if (mDoubleClickManager != null && mIsEnableADStitcher) {
					mDoubleClickManager.onUnknownTag(tags);
				}
			}
		});

		// Caption text goes only to the renderer, with no caller listener; with no renderer set it
		// is dropped.
		mMediaPlayer.setOnClosedCaptionTextListener(new OnClosedCaptionTextListener() {
			@Override
			public void onClosedCaptionText(NeuPlayer mp, int channel, long dts, String text) {
				if (mCCRender != null) {
					mCCRender.postSample(dts, text);
				}
			}

			@Override
			public void onClosedCaptionReset(NeuPlayer mp) {
				if (mCCRender != null) {
					mCCRender.reset();
				}
			}
		});

		// Every listener is installed before prepare starts, so callbacks raised during prepare
		// find them.
		mMediaPlayer.prepareAsync();
		// Reapplies the keep-screen-on flag after the engine has received the holder.
		updateSurfaceScreenOn();
	}

	/**
	 * A negative engine position means none is known yet. Example: seekTo(30000) before prepare
	 * while the engine reports -1 returns 30000; with no pending seek it returns -1.
	 */
	public long getCurrentPosition() {
		long playerPosition = mMediaPlayer.getCurrentPosition();
		if (playerPosition < 0) {
			if (mSeekPosition != -1) {
				playerPosition = mSeekPosition;
			} else {
				playerPosition = -1;
			}
		}
		return playerPosition;
	}

	/**
	 * The width of the seek range, cast to int. Example: beginTime 10000 and endTime 70000 give
	 * 60000.
	 */
	public int getDuration() {
		DataType.SeekRange seekRange = getSeekRange();
		return (int) (seekRange.endTime - seekRange.beginTime);
	}

	public DataType.SeekRange getSeekRange() {
		return mMediaPlayer.getSeekRange();
	}

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	public boolean isLive() {
		return mMediaPlayer.isLive();
	}

	public boolean isMbr() {
		return mMediaPlayer.isMbr();
	}

	public boolean canSeek() {
		return mMediaPlayer.canSeek();
	}

	public boolean canPreSeek() {
		return mMediaPlayer.canPreSeek();
	}

	public int getExtendFlags() {
		return mMediaPlayer.getExtendFlags();
	}

	public boolean isAutoSwitch() {
		return mIsAutoSwitch;
	}

	public void setBandwidthRange(int minBitrate, int maxBitrate) {
		mMediaPlayer.setBandwidthRange(minBitrate, maxBitrate);
	}

	public void setDefaultBitrate(int bitrate) {
		mMediaPlayer.setDefaultBitrate(bitrate);
	}

	public void setDefaultLanguage(String iso639, String language) {
		mMediaPlayer.setDefaultLanguage(iso639, language);
	}

	public boolean hasClosedCaption() {
		return mMediaPlayer.hasClosedCaption();
	}

	/**
	 * Resets the renderer so captions from the previous channel are cleared.
	 */
	public void selectClosedCaption(int channel) {
		mMediaPlayer.selectClosedCaption(channel);
		if (mCCRender != null) {
			mCCRender.reset();
		}
	}

	public int closedCaptionChannel() {
		return mMediaPlayer.closedCaptionChannel();
	}

	public List<DataType.IdBitrate> getBitrates() {
		return mMediaPlayer.getBitrates();
	}

	public int getBitrateId() {
		return mMediaPlayer.getBitrateId();
	}

	public void switchBitrate(int id) {
		mMediaPlayer.switchBitrate(id);
	}

	public List<DataType.IdLanguage> getAudioStreams() {
		return mMediaPlayer.getAudioStreams();
	}

	public int getAudioStreamId() {
		return mMediaPlayer.getAudioStreamId();
	}

	public void switchAudioStream(int id) {
		mMediaPlayer.switchAudioStream(id);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	public void setKeyRedirect(String keyUrl, byte[] data) {
		mMediaPlayer.setKeyRedirect(keyUrl, data);
	}

	/**
	 * Posts the caption position loop and starts the ad manager; always returns true.
	 */
	public boolean start() {
		mPlayerState = DataType.PlayerState.Playing;
		stayAwake(true);
		mMediaPlayer.start();
		mHandler.post(mUpdatePosition);
		if (mDoubleClickManager != null) {
			mDoubleClickManager.start();
		}
		return true;
	}

	/**
	 * Goes through seekTo, so before the first prepared callback this position is stored as a
	 * pending seek like any other.
	 */
	public void goLive() {
		seekTo(9223372036854775L);
	}

	/**
	 * Also releases the engine and clears caption and ad state, beyond stopping playback.
	 */
	private void stopPlayer() {
		stayAwake(false);
		mMediaPlayer.stop();
		mMediaPlayer.release();
		if (mCCRender != null) {
			mCCRender.reset();
		}
		if (mDoubleClickManager != null) {
			mDoubleClickManager.stop();
		}
	}

	public void stop() {
		this.stopPlayer();
		// The position loop is removed only after the engine is stopped, and the state becomes
		// Stopped last.
		mHandler.removeCallbacks(mUpdatePosition);
		mPlayerState = DataType.PlayerState.Stopped;
	}

	/**
	 * The position loop keeps running while paused, so the caption renderer still gets positions.
	 */
	public void pause() {
		stayAwake(false);
		mMediaPlayer.pause();
		mPlayerState = DataType.PlayerState.Paused;
	}

	/**
	 * Before the first prepared callback a new call overwrites any earlier pending position; after
	 * it, the seek goes to the engine and any pending value is cleared.
	 */
	public void seekTo(long timestamp) {
		if (mIsFirstPrepared == false) {
			mSeekPosition = timestamp;
		} else {
			mSeekPosition = -1;
			mMediaPlayer.seekTo(timestamp);
		}
	}

	public void setPlaybackSpeed(double speed) {
		mMediaPlayer.setPlaybackSpeed(speed);
	}

	public double getPlaybackSpeed() {
		return mMediaPlayer.getPlaybackSpeed();
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * isPaused and isStopped use the state kept here, while isPlaying asks the engine.
	 */
	public boolean isPaused() {
		return mPlayerState == DataType.PlayerState.Paused;
	}

	public boolean isStopped() {
		return mPlayerState == DataType.PlayerState.Stopped;
	}

	public boolean isBuffering() {
		return mMediaPlayer.isBuffering();
	}

	public DataType.PlayerInfo getPlayerInfo() {
		return mMediaPlayer.getPlayerInfo();
	}

	public int getDownloadSpeed() {
		return mMediaPlayer.getPlayerInfo().downloadSpeed;
	}

	public int getDropFrameCount() {
		return mMediaPlayer.getPlayerInfo().dropFrameCount;
	}

	public long getBytesLoaded() {
		return mMediaPlayer.getPlayerInfo().bytesLoaded;
	}

	/**
	 * Live streams report -1 rather than the engine's percentage.
	 */
	public int getBufferingPercent() {
		if (isLive()) {
			return -1;
		} else {
			return mMediaPlayer.getPlayerInfo().bufferingPercent;
		}
	}

	public Bitmap getDisplayFrame() {
		return mMediaPlayer.getDisplayFrame();
	}

	/**
	 * Leaves mPlayerState and the keep-screen-on flag unchanged; only the loop, the engine and the
	 * pending seek are cleared.
	 */
	public void release() {
		mHandler.removeCallbacks(mUpdatePosition);
		mMediaPlayer.release();
		mSeekPosition = -1;
	}

	/**
	 * The path exactly as given to setDataSource, empty before the first call.
	 */
	public String getStreamUrl() {
		return mDataSource;
	}

	public DataType.PlayerType getPlayerType() {
		return mPlayerType;
	}

	public DataType.SourceType getSourceType() {
		return mSourceType;
	}

	// Feeds the current position to the closed caption renderer every 50 ms
	private TimerTask mUpdatePosition = new TimerTask() {
		@Override
		public void run() {
			long position = getCurrentPosition();
			// position > 0 skips the -1 "unknown" value and zero.
			if (position > 0 && mCCRender != null) {
				mCCRender.updatePosition(position);
			}
			// Reposts itself, so the loop runs until stop or release removes it from mHandler.
			mHandler.postDelayed(mUpdatePosition, 50);
		}
	};

	/*********************************************************************************
	 * 							Listener
	 *********************************************************************************/
	public interface OnPreparedListener {
		public void onPrepared(NeuPlayer mp);
	}

	public interface OnCompletionListener {
		public void onCompletion(NeuPlayer mp);
	}

	public interface OnReadyToPlayListener {
		public boolean onReadyToPlay(NeuPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(NeuPlayer mp, int percent);
	}

	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged(NeuPlayer mp, int width, int height);
	}

	public interface OnBitrateChangedListener {
		public void onBitrateChanged(NeuPlayer mp, int bps);
	}

	public interface OnSeekRangeChangedListener {
		public void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange range);
	}

	public interface OnSeekCompletedListener {
		public void onSeekCompleted(NeuPlayer mp);
	}

	/**
	 * Two overloads: one per detected channel, one for overall presence.
	 */
	public interface OnClosedCaptionDetectedListener {
		public void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean supportsCEA708);
		public void onClosedCaptionDetected(NeuPlayer mp, boolean hasClosedCaption);
	}

	public interface OnID3DataStreamListener {
		public void onID3DataStream(NeuPlayer mp, long dts, long sequence, byte[] data, int size);
	}

	public interface OnErrorListener {
		public boolean onDownloadError(NeuPlayer mp, DataType.DownloadError downloadError);

		public void onError(NeuPlayer mp, int what, int extra, String message);
	}

	public interface OnCreateSurfaceViewListener {
		public void onCreateSurfaceView(NeuPlayer mp);
	}

	public interface OnClosedCaptionTextListener {
		public void onClosedCaptionText(NeuPlayer mp, int channel, long dts, String text);
		public void onClosedCaptionReset(NeuPlayer mp);
	}

	public interface OnCodecInformationListener {
		public void onCodecInformationReady(NeuPlayer mp);
	}

	public interface OnBufferingStatusListener {
		public void onBufferingStatus(NeuPlayer mp, boolean status);
	}

	public interface OnRenderListener {
		public void onVideoRender(NeuPlayer mp, long dts, int width, int height, int bufSize,
								  int[] bufData);
		public void onAudioRender(NeuPlayer mp, long dts, int sampleRate, int bpp, byte[] data);
	}

	/**
	 * prepareAsync uses this to forward unknown tags to DoubleClickManager while the ad stitcher
	 * is enabled.
	 */
	public interface OnUnKnownTagListener {
		public void onUnknownTag(DataType.UnKnownTag tags);
	}

	/**
	 * Same argument order as the DoubleClickManager calls in prepareAsync: data, size, then
	 * sequence.
	 */
	public interface OnDoubleClickManagerListener {
		public void onUnknownTag(DataType.UnKnownTag tags);
		public void onID3DataStream(byte[] data, int size, long sequence);
	}
}
