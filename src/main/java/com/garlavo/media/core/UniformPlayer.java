/*
 * Puts three playback backends behind one set of calls so that the owning NeuPlayer can drive any
 * of them the same way: the Android MediaPlayer, NeuMediaPlayer, and an AbstractPlayer supplied by
 * the caller. createPlayer sets at most one backend field per call. Every later call goes to the
 * first non-null field, checked in the order native, NeuMediaPlayer, AbstractPlayer, and a call
 * that backend cannot serve does nothing or returns a fixed default. The listener setters only
 * store listeners; prepareAsync installs backend callbacks that pass each event on to them with
 * the NeuPlayer as the source. Those callbacks set a prepared flag that guards most queries, and
 * stop and release clear it, so the expected order is createPlayer, setDataSource and options,
 * prepareAsync, then playback.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UniformPlayer {
    static String TAG = "UniformPlayer";

    /**
     * The facade handed to forwarded callbacks as the source player, so listeners receive
     * mNeuPlayer rather than the backend object.
     */
    private NeuPlayer mNeuPlayer = null;

    /**
     * Stores the facade only. No backend exists until createPlayer runs, so until then every
     * routed call falls through all of its branches.
     */
    public UniformPlayer(NeuPlayer player) {
        mNeuPlayer = player;
    }

    /**
     * Records the type last passed to createPlayer. Auto, the starting value, matches no branch
     * there.
     */
    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;

    /**
     * Set true only from a backend's prepared callback, and cleared by stop and release. While it
     * is false, getVideoWidth, getVideoHeight, isLive, isPlaying, isBuffering and getDuration
     * return their zero or false defaults without touching the backend.
     */
    private boolean mIsPrepared = false;
    /**
     * Local info that getPlayerInfo returns for every backend except NeuMediaPlayer. The buffering
     * callbacks update its bufferingPercent, and createPlayer sets its videoCodec for the native
     * and extended types.
     */
    private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();

    /**
     * Each routed call tests these three fields in this order. If more than one were non-null, the
     * native player would receive every call.
     */
    private MediaPlayer       mNativePlayer = null;
    private NeuMediaPlayer mNeuMediaPlayer = null;
    private AbstractPlayer  mAbstractPlayer = null;

    /**
     * Passes no external player, so requesting Extended through this form leaves the extended
     * backend null.
     */
    public Object createPlayer(DataType.PlayerType type) {
        return createPlayer(type, null);
    }

    /**
     * Returns the created or supplied backend, or null for Auto. Fields set by an earlier call are
     * not cleared here, and the native-first routing order still applies to them.
     */
    public Object createPlayer(DataType.PlayerType type, AbstractPlayer player) {
        mPlayerType = type;
        Object rv = null;
        if (mPlayerType == DataType.PlayerType.Native) {
            mNativePlayer = new MediaPlayer();
            // STREAM_MUSIC sends the native player's audio through the media volume stream.
            mNativePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            rv = mNativePlayer;
            // Only the native and extended branches fill videoCodec, because for the
            // NeuMediaPlayer types getPlayerInfo returns that player's own info object instead.
            mPlayerInfo.videoCodec = "Native";
        } else if (mPlayerType == DataType.PlayerType.GarlaVoAuto) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            // GarlaVoAuto and GarlaVoSoftware differ only in the decode mode passed here.
            mNeuMediaPlayer.setDecodeMode(0);
            rv = mNeuMediaPlayer;
        } else if (mPlayerType == DataType.PlayerType.GarlaVoSoftware) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            mNeuMediaPlayer.setDecodeMode(2);
            rv = mNeuMediaPlayer;
        } else if (mPlayerType == DataType.PlayerType.Extended) {
            // The caller's player is adopted as it is. A null argument leaves no backend at all,
            // even though the recorded type is Extended.
            mAbstractPlayer = player;
            rv = mAbstractPlayer;
            mPlayerInfo.videoCodec = "Extended";
        }

        return rv;
    }

    /**
     * The setters below only store these listeners. The bridges installed in prepareAsync read the
     * fields each time an event fires, so a listener set or replaced after prepareAsync still
     * receives later events, and a null listener simply drops them.
     */
    private NeuPlayer.OnPreparedListener           mPreparedListener = null;
    private NeuPlayer.OnCompletionListener       mCompletionListener = null;
    private NeuPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private NeuPlayer.OnErrorListener            mErrorListener = null;
    private NeuPlayer.OnBufferingUpdateListener  mBufferingUpdateListener = null;
    private NeuPlayer.OnSeekCompletedListener    mSeekCompletedListener = null;
    /**
     * Reused object that getSeekRange returns for backends without a range of their own. It starts
     * as 0 to 0, which is also what callers get when no backend exists.
     */
    private DataType.SeekRange                   mSeekRange = new DataType.SeekRange(0L, 0L);
    private NeuPlayer.OnBitrateChangedListener   mBitrateChangedListener = null;
    private NeuPlayer.OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private NeuPlayer.OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private NeuPlayer.OnClosedCaptionTextListener     mClosedCaptionTextListener = null;
    private NeuPlayer.OnID3DataStreamListener     mID3DataStreamListener = null;
    private NeuPlayer.OnUnKnownTagListener     mUnKnownTagListener = null;
    private NeuPlayer.OnCodecInformationListener mCodecInformationListener = null;
    private NeuPlayer.OnBufferingStatusListener mBufferingStatusListener = null;
    private NeuPlayer.OnRenderListener mRenderListener = null;

    public void setOnPreparedListener(NeuPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(NeuPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(NeuPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(NeuPlayer.OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(NeuPlayer.OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(NeuPlayer.OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(NeuPlayer.OnClosedCaptionTextListener listener) {
        mClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(NeuPlayer.OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mUnKnownTagListener = listener;
    }

    public void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener listener) {
        mSeekCompletedListener = listener;
    }

    /**
     * Codec information events come only from NeuMediaPlayer, and buffering status events only
     * from the extended backend, so each of these listeners stays silent with the other backends.
     */
    public void setOnCodecInformationListener(NeuPlayer.OnCodecInformationListener listener){mCodecInformationListener = listener;}
    public void setOnBufferingStatusListener(NeuPlayer.OnBufferingStatusListener listener){mBufferingStatusListener = listener;}

    public void setOnErrorListener(NeuPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnRenderListener(NeuPlayer.OnRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Returns a fresh empty map for any backend other than NeuMediaPlayer, so callers never
     * receive null here.
     */
    public Map<String, String> getInformations() {
        return (mNeuMediaPlayer != null) ? mNeuMediaPlayer.getInformations() : new LinkedHashMap<String, String>();
    }

    /**
     * Hands the surface to the active backend only. stop later passes null to the same backend,
     * which detaches the surface again.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (mNativePlayer != null) {
            mNativePlayer.setDisplay(sh);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDisplay(sh);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.setDisplay(sh);
        }
    }

    /**
     * Only NeuMediaPlayer accepts HTTP timeouts; the native and extended branches are empty, so
     * the three values are dropped for those backends.
     */
    public void setHttpTimeout(int openTimeout, int readTimeout, int readAllTimeout) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setHttpTimeout(openTimeout, readTimeout, readAllTimeout);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Proxy settings likewise reach only NeuMediaPlayer, with switcher, host and auth passed
     * through unchanged.
     */
    public void setHttpProxy(int switcher, String proxyHost, String proxyAuth) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setHttpProxy(switcher, proxyHost, proxyAuth);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Uses no headers, and the three-argument form then pairs that with the HLS source type.
     */
    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) {
        // HLS is the assumed source type here; call the three-argument form for any other type.
        setDataSource(path, DataType.SourceType.HLS, headers);
    }

    /**
     * The native player receives only the path and ignores type and headers. Its exceptions are
     * only logged and printed, so no error listener is told of a failure at this point.
     */
    public void setDataSource(String path, DataType.SourceType type, Map<String, String> headers) {
        if (mNativePlayer != null) {
            try {
                mNativePlayer.setDataSource(path);
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
            }
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDataSource(path, type, headers);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Key data is passed only to NeuMediaPlayer; the other backends ignore it.
     */
    public void setKeyData(NeuTools.KeyData keyData) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setKeyData(keyData);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * The extended backend has no screen-on handling, so this call does nothing for it.
     */
    public void setScreenOnWhilePlaying(boolean isScreenOn) {
        if (mNativePlayer != null) {
            mNativePlayer.setScreenOnWhilePlaying(isScreenOn);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setScreenOnWhilePlaying(isScreenOn);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * The render choice goes only to NeuMediaPlayer, which is also the only backend whose render
     * callbacks prepareAsync forwards.
     */
    public void setHandleRender(boolean select) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setHandleRender(select);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Precise seeking is an option of NeuMediaPlayer only.
     */
    public void setPreciseSeek(boolean preciseSeek) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setPreciseSeek(preciseSeek);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Installs forwarding callbacks on the active backend before starting asynchronous
     * preparation, so every bridge is in place before any event can arrive. Which events exist
     * depends on the backend: bitrate, seek range, caption, ID3, unknown-tag, codec and render
     * events are wired only for NeuMediaPlayer, and buffering status only for the extended
     * backend. Only the native path turns thrown exceptions into an error event.
     */
    public void prepareAsync() {
        if (mNativePlayer != null) {
            try {
                mNativePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The flag is set before the listener is notified, so inside onPrepared
                        // the caller can already query duration, size and isLive.
                        mIsPrepared = true;
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mNeuPlayer);
                        }
                    }
                });

                mNativePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Cached so that getPlayerInfo reports the last percent even when no
                        // listener is set.
                        mPlayerInfo.bufferingPercent = percent;
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                        }
                    }
                });

                mNativePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        NLog.log(1, "EOS.");
                        // Stopping at end of stream clears the prepared flag and detaches the
                        // display before the caller hears of completion. Queries made inside
                        // onCompletion therefore see the stopped state; for example, getDuration
                        // returns 0.
                        stop();
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(mNeuPlayer);
                        }
                    }
                });

                mNativePlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                        }
                    }
                });

                mNativePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (mSeekCompletedListener != null) {
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                        }
                    }
                });

                mNativePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mErrorListener != null) {
                            // map the framework's extra code to the player's error code
                            int errorCode = 1;
                            String detail = "Unknown error.";
                            // Switches on extra rather than what, because the framework delivers
                            // its IO, timeout, unsupported and malformed codes in extra. For
                            // example, MEDIA_ERROR_TIMED_OUT yields code 8 with the timeout text,
                            // while any unmatched extra keeps code 1 and "Unknown error.".
                            switch (extra) {
                                case MediaPlayer.MEDIA_ERROR_IO:
                                    errorCode = 6;
                                    detail = "File or network related operation errors.";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    errorCode = 8;
                                    detail = "Some operation takes too long to complete.";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                    errorCode = 7;
                                    detail = "The media framework does not support the feature.";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                    errorCode = 17;
                                    detail = "Bitstream is not conforming to the related coding standard or file spec.";
                                    break;
                            }
                            // Every native error is reported with type 4, the same type the catch
                            // block below uses.
                            mErrorListener.onError(mNeuPlayer, 4, errorCode, detail);
                        }
                        // Returning false tells MediaPlayer the error was not handled, so the
                        // framework then invokes the completion callback above, which stops the
                        // player and also notifies mCompletionListener.
                        return false;
                    }
                });

                mNativePlayer.prepareAsync();
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
                // Any exception thrown while wiring listeners or preparing, such as prepareAsync
                // called in a state the framework rejects, is reported as type 4, code 1 with the
                // generic text.
                if (mErrorListener != null) {
                    mErrorListener.onError(mNeuPlayer, 4, 1, "Unknown error.");
                }
            }
        } else if (mNeuMediaPlayer != null) {
            // Each bridge below replaces the NeuMediaPlayer argument with mNeuPlayer and passes
            // the remaining arguments on, apart from the seek position, which is dropped.
            mNeuMediaPlayer.setOnPreparedListener(new NeuMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(NeuMediaPlayer mp) {
                    mIsPrepared = true;
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnBufferingUpdateListener(new NeuMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(NeuMediaPlayer mp, int percent) {
                    mPlayerInfo.bufferingPercent = percent;
                    if (mBufferingUpdateListener != null) {
                        mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                    }
                }
            });

            mNeuMediaPlayer.setOnCompletionListener(new NeuMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(NeuMediaPlayer mp) {
                    NLog.log(1, "EOS.");
                    stop();
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnVideoSizeChangedListener(new NeuMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(NeuMediaPlayer mp, int width, int height) {
                    if (mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                }
            });

            mNeuMediaPlayer.setOnSeekCompleteListener(new NeuMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(NeuMediaPlayer mp, long pos) {
                    // The position NeuMediaPlayer supplies is not forwarded, because the public
                    // seek-completed callback carries only the player.
                    if (mSeekCompletedListener != null) {
                        mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnBitrateChangedListener(new NeuMediaPlayer.OnBitrateChangedListener() {
                @Override
                public void onBitrateChanged(NeuMediaPlayer mp, int index) {
                    if (mBitrateChangedListener != null) {
                        mBitrateChangedListener.onBitrateChanged(mNeuPlayer, index);
                    }
                }
            });

            mNeuMediaPlayer.setOnSeekRangeChangedListener(new NeuMediaPlayer.OnSeekRangeChangedListener() {
                @Override
                public void onSeekRangeChanged(NeuMediaPlayer mp, DataType.SeekRange seekRange) {
                    if (mSeekRangeChangedListener != null) {
                        mSeekRangeChangedListener.onSeekRangeChanged(mNeuPlayer, seekRange);
                    }
                }
            });

            mNeuMediaPlayer.setOnClosedCaptionDetectedListener(new NeuMediaPlayer.OnClosedCaptionDetectedListener() {
                @Override
                public void onClosedCaptionDetected(NeuMediaPlayer mp, int index, boolean hasClosedCaptionText) {
                    if (mClosedCaptionDetectedListener != null) {
                        mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, index, hasClosedCaptionText);
                    }
                }

                // Captions are announced in two forms, per index with a text flag and as a plain
                // presence flag, and both forms go to the same listener.
                @Override
                public void onClosedCaptionDetected(NeuMediaPlayer mp, boolean present)
                {
                    if (mClosedCaptionDetectedListener != null) {
                        mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, present);
                    }
                }
            });

            mNeuMediaPlayer.setOnClosedCaptionTextListener(new NeuMediaPlayer.OnClosedCaptionTextListener() {
                @Override
                public void onClosedCaptionText(NeuMediaPlayer mp, int index, long dts, String text) {
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionText(mNeuPlayer, index, dts, text);
                    }
                }

                @Override
                public void onClosedCaptionReset(NeuMediaPlayer mp)
                {
                    // Caption resets are forwarded to the same listener that receives caption
                    // text.
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionReset(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnID3DataStreamListener(new NeuMediaPlayer.OnID3DataStreamListener() {
                @Override
                public void onID3DataStream(NeuMediaPlayer mp, long dts, long sequence, byte[] data, int size) {
                    if (mID3DataStreamListener != null) {
                        mID3DataStreamListener.onID3DataStream(mNeuPlayer, dts, sequence, data, size);
                    }
                }
            });

            // This bridge implements the public NeuPlayer interface directly, and the tags arrive
            // with no player reference to replace.
            mNeuMediaPlayer.setOnUnKnownTagListener(new NeuPlayer.OnUnKnownTagListener() {
                @Override
                public void onUnknownTag(DataType.UnKnownTag tags){
                    if (mUnKnownTagListener != null) {
                        mUnKnownTagListener.onUnknownTag(tags);
                    }
                }
            });

            mNeuMediaPlayer.setOnCodecInformationListener(new NeuMediaPlayer.OnCodecInformationListener() {
                @Override
                public void onCodecInformationReady(NeuMediaPlayer mp) {
                    if (mCodecInformationListener != null) {
                        mCodecInformationListener.onCodecInformationReady(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(NeuMediaPlayer mp, int type, int code, String info) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, type, code, info);
                    }
                    return false;
                }

                // Download errors reach the same listener through its separate onDownloadError
                // method, not through onError.
                @Override
                public boolean onDownloadError(NeuMediaPlayer mp, DataType.DownloadError err) {
                    if (mErrorListener != null) {
                        mErrorListener.onDownloadError(mNeuPlayer, err);
                    }
                    return false;
                }
            });

            mNeuMediaPlayer.setOnRenderListener(new NeuMediaPlayer.OnRenderListener() {
                @Override
                public void onVideoRender(NeuMediaPlayer neuMediaPlayer, long dts, int srcWidth, int srcHeight, int format, int[] outBufferArray) {
                    if (mRenderListener != null) {
                        // Video frames arrive as an int array with source size and format, and
                        // audio as bytes with channel count and sample rate. Both are passed on
                        // unchanged together with their dts.
                        mRenderListener.onVideoRender(mNeuPlayer, dts, srcWidth, srcHeight, format, outBufferArray);
                    }
                }

                @Override
                public void onAudioRender(NeuMediaPlayer neuMediaPlayer, long dts, int channels, int sampleRate, byte[] outBufferArray) {
                    if (mRenderListener != null) {
                        mRenderListener.onAudioRender(mNeuPlayer, dts, channels, sampleRate, outBufferArray);
                    }
                }
            });

            mNeuMediaPlayer.prepareAsync();
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.setOnPreparedListener(new AbstractPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(AbstractPlayer mp) {
                    mIsPrepared = true;
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mNeuPlayer);
                    }
                }
            });
            mAbstractPlayer.setOnVideoSizeChangedListener(new AbstractPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(AbstractPlayer mp, int width, int height) {
                    if (mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                }
            });
            mAbstractPlayer.setOnBufferingUpdateListener(new AbstractPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(AbstractPlayer mp, int percent) {
                    mPlayerInfo.bufferingPercent = percent;
                    if (mBufferingUpdateListener != null) {
                        mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                    }
                }
            });
            mAbstractPlayer.setOnCompletionListener(new AbstractPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(AbstractPlayer mp) {
                    NLog.log(1, "EOS.");
                    stop();
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mNeuPlayer);
                    }
                }
            });
            mAbstractPlayer.setOnSeekCompletedListener(new AbstractPlayer.OnSeekCompletedListener() {
                @Override
                public void onSeekCompleted(AbstractPlayer mp) {
                    if (mSeekCompletedListener != null) {
                        mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                }
            });
            // Unlike the other two backends, the extended backend's error callback returns
            // nothing, so there is no handled flag to report.
            mAbstractPlayer.setOnErrorListener(new AbstractPlayer.OnErrorListener() {
                @Override
                public void onError(AbstractPlayer mp, int type, int code, String info) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, type, code, info);
                    }
                }
            });
            mAbstractPlayer.setOnBufferingStatusListener(new AbstractPlayer.OnBufferingStatusListener() {
                @Override
                public void onBufferingStatus(AbstractPlayer mp, boolean on) {
                    if (mBufferingStatusListener != null) {
                        // Buffering on/off status comes only from this backend, which is also the
                        // only backend isBuffering queries.
                        mBufferingStatusListener.onBufferingStatus(mNeuPlayer, on);
                    }
            	}
            });
            mAbstractPlayer.prepareAsync();
        }
    }

    /**
     * Unlike most queries, this one is not guarded by the prepared flag. It returns -1 only when
     * no backend exists, and the native player's int position widens to long.
     */
    public long getCurrentPosition() {
        return (mNativePlayer != null) ? mNativePlayer.getCurrentPosition() :
                (mNeuMediaPlayer != null) ? mNeuMediaPlayer.getCurrentPosition() :
                        (mAbstractPlayer != null) ? mAbstractPlayer.getCurrentPosition() : -1;
    }

    /**
     * Returns 0 before prepare and after stop. NeuMediaPlayer reports width and height together
     * through getVideoSize, and this method reads only the height field.
     */
    public int getVideoHeight() {
        int rv = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                rv = mNativePlayer.getVideoHeight();
            } else if (mNeuMediaPlayer != null) {
                rv = mNeuMediaPlayer.getVideoSize().height;
            } else if (mAbstractPlayer != null) {
                rv = mAbstractPlayer.getVideoHeight();
            }
        }
        return rv;
    }

    public int getVideoWidth() {
        int rv = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                rv = mNativePlayer.getVideoWidth();
            } else if (mNeuMediaPlayer != null) {
                rv = mNeuMediaPlayer.getVideoSize().width;
            } else if (mAbstractPlayer != null) {
                rv = mAbstractPlayer.getVideoWidth();
            }
        }
        return rv;
    }

    public boolean isLive() {
        boolean rv = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                // The native player counts as live when its duration is -1, which MediaPlayer
                // returns when no duration is available, as with a live stream.
                rv = (mNativePlayer.getDuration() == -1);
            } else if (mNeuMediaPlayer != null) {
                rv = mNeuMediaPlayer.isLive();
            } else if (mAbstractPlayer != null) {
                rv = mAbstractPlayer.isLive();
            }
        }
        return rv;
    }

    /**
     * Multiple-bitrate information exists only for NeuMediaPlayer, and unlike isLive this query is
     * not guarded by the prepared flag.
     */
    public boolean isMbr() {
        boolean rv = false;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.isMbr();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    /**
     * The key URL and data are handed only to NeuMediaPlayer.
     */
    public void setKeyRedirect(String keyUrl, byte[] keyData) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setKeyRedirect(keyUrl, keyData);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * start, pause, setVolume and seekTo are forwarded to every backend type without any prepared
     * check, so any state error comes from the backend itself.
     */
    public void start() {
        if (mNativePlayer != null) {
            mNativePlayer.start();
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.start();
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.start();
        }
    }

    /**
     * Detaches the display after stopping and clears the prepared flag, even when no backend
     * exists. The backend object itself is kept until release; completion callbacks also run this
     * method.
     */
    public void stop() {
        if (mNativePlayer != null) {
            mNativePlayer.stop();
            mNativePlayer.setDisplay(null);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.stop();
            mNeuMediaPlayer.setDisplay(null);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.stop();
            mAbstractPlayer.setDisplay(null);
        }
        mIsPrepared = false;
    }

    public void pause() {
        if (mNativePlayer != null) {
            mNativePlayer.pause();
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.pause();
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.pause();
        }
    }

    /**
     * Reports false after stop or end of stream whatever the backend would say, because the flag
     * is already cleared by then.
     */
    public boolean isPlaying() {
        boolean rv = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                rv = mNativePlayer.isPlaying();
            } else if (mNeuMediaPlayer != null) {
                rv = mNeuMediaPlayer.isPlaying();
            } else if (mAbstractPlayer != null) {
                rv = mAbstractPlayer.isPlaying();
            }
        }
        return rv;
    }

    /**
     * Only the extended backend is asked; the native and NeuMediaPlayer branches are empty, so
     * those backends always report false.
     */
    public boolean isBuffering() {
        boolean rv = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
            } else if (mNeuMediaPlayer != null) {
            } else if (mAbstractPlayer != null) {
                rv = mAbstractPlayer.isBuffering();
            }
        }
        return rv;
    }

    /**
     * Frees and clears only the backend selected by the routing order. Listener fields and
     * mPlayerType are kept, so createPlayer can later supply a new backend to the same facade.
     */
    public void release() {
        if (mNativePlayer != null) {
            mNativePlayer.release();
            mNativePlayer = null;
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.release();
            mNeuMediaPlayer = null;
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.release();
            mAbstractPlayer = null;
        }
        mIsPrepared = false;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mNativePlayer != null) {
            mNativePlayer.setVolume(leftVolume, rightVolume);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setVolume(leftVolume, rightVolume);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void seekTo(long msec) {
        if (mNativePlayer != null) {
            // The native player takes an int, so positions beyond Integer.MAX_VALUE milliseconds,
            // about 24.8 days, wrap in this cast. The other backends receive the full long.
            mNativePlayer.seekTo((int) msec);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.seekTo(msec);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.seekTo(msec);
        }
    }

    /**
     * NeuMediaPlayer always allows pre-seeking, the native player never does, the extended backend
     * decides for itself, and with no backend the answer is false.
     */
    public boolean canPreSeek() {
        boolean rv = false;
        if (mNativePlayer != null) {
            rv = false;
        } else if (mNeuMediaPlayer != null) {
            rv = true;
        } else if (mAbstractPlayer != null) {
            rv = mAbstractPlayer.canPreSeek();
        }
        return rv;
    }

    /**
     * Guarded by the prepared flag, so this returns 0 both before prepare and after stop. A native
     * live stream can return -1 here, the value isLive tests for.
     */
    public long getDuration() {
        long rv = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                rv = mNativePlayer.getDuration();
            } else if (mNeuMediaPlayer != null) {
                rv = mNeuMediaPlayer.getDuration();
            } else if (mAbstractPlayer != null) {
                rv = mAbstractPlayer.getDuration();
            }
        }
        return rv;
    }

    /**
     * Speed changes reach only NeuMediaPlayer; for every other backend getPlaybackSpeed returns
     * 1.0.
     */
    public void setPlaybackSpeed(double speed) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setPlaybackSpeed(speed);
        } else if (mAbstractPlayer != null) {
        }
    }

    public double getPlaybackSpeed() {
        double rv = 1.0;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.getPlaybackSpeed();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    /**
     * NeuMediaPlayer returns its own range object. For the native and extended backends the shared
     * mSeekRange is rewritten in place as 0 to duration and returned, so an earlier returned
     * reference changes too. For example, a 90000 ms native file gives 0 to 90000. This is not
     * guarded by the prepared flag.
     */
    public DataType.SeekRange getSeekRange() {
        if (mNativePlayer != null) {
            mSeekRange.setSeekRange(0, mNativePlayer.getDuration());
        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getSeekRange();
        } else if (mAbstractPlayer != null) {
            mSeekRange.setSeekRange(0, mAbstractPlayer.getDuration());
        }
        return mSeekRange;
    }

    /**
     * Cookie manager ids are used only by NeuMediaPlayer.
     */
    public void setCookieManager(int cookieManagerId) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setCookieManager(cookieManagerId);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Static and independent of any backend: it always calls NeuMediaPlayer's static release, even
     * when no instance exists.
     */
    public static void releaseCookieManager(int id) {
        NeuMediaPlayer.releaseCookieManager(id);
    }

    /**
     * Bandwidth bounds, default bitrate and default language are settings of NeuMediaPlayer only;
     * the other backends drop them.
     */
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        } else if (mAbstractPlayer != null) {
        }
    }

    public void setDefaultBitrate(int defaultBitrateKbps) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDefaultBitrate(defaultBitrateKbps);
        } else if (mAbstractPlayer != null) {
        }
    }

    public void setDefaultLanguage(String language, String name) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDefaultLanguage(language, name);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * Caption queries return false, or channel 0 in closedCaptionChannel, for any backend other
     * than NeuMediaPlayer.
     */
    public boolean hasClosedCaption() {
        boolean rv = false;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.hasClosedCaption();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    public void selectClosedCaption(int index) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.selectClosedCaption(index);
        } else if (mAbstractPlayer != null) {
        }
    }

    public int closedCaptionChannel() {
        int rv = 0;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.closedCaptionChannel();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    /**
     * For any backend other than NeuMediaPlayer, the bitrate and audio stream lists default to a
     * new empty list and the ids to -1, so -1 means no current selection is known.
     */
    public List<DataType.IdBitrate> getBitrates() {
        List<DataType.IdBitrate> rv = new ArrayList<>();
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.getBitrates();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    public int getBitrateId() {
        int rv = -1;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.getBitrateId();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    public void switchBitrate(int id) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.switchBitrate(id);
        } else if (mAbstractPlayer != null) {
        }
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        List<DataType.IdLanguage> rv = new ArrayList<>();
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.getAudioStreams();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    public int getAudioStreamId() {
        int rv = -1;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.getAudioStreamId();
        } else if (mAbstractPlayer != null) {
        }
        return rv;
    }

    public void switchAudioStream(int id) {
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.switchAudioStream(id);
        } else if (mAbstractPlayer != null) {
        }
    }

    /**
     * NeuMediaPlayer supplies its own info object. Otherwise, including when no backend exists,
     * the local object is returned, holding the videoCodec from createPlayer and the last
     * buffering percent.
     */
    public DataType.PlayerInfo getPlayerInfo() {
        DataType.PlayerInfo rv = null;
        if (mNeuMediaPlayer != null) {
            rv = mNeuMediaPlayer.getPlayerInfo();
        } else {
            rv = mPlayerInfo;
        }
        return rv;
    }

    /**
     * Frame capture exists only on NeuMediaPlayer; every other case returns null.
     */
    public Bitmap getDisplayFrame() {
        return (mNeuMediaPlayer != null) ? mNeuMediaPlayer.getDisplayFrame() : null;
    }

    public boolean canSeek() {
        // Starts as true, so the native player and NeuMediaPlayer always report seekable. Only the
        // extended backend is asked, and with no backend the answer is false.
        boolean rv = true;
        if (mNativePlayer != null) {
        } else if (mNeuMediaPlayer != null) {
        } else if (mAbstractPlayer != null) {
            rv = mAbstractPlayer.canSeek();
        } else {
            rv = false;
        }
        return rv;
    }

    public int getExtendFlags() {
        // Extended flags come only from the extended backend; otherwise the result is 0.
        return (mAbstractPlayer != null) ? mAbstractPlayer.getExtendFlags() : 0;
    }
}
