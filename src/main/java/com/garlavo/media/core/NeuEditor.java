/*
 * Turns a NeuPlayer's rendered frames into an edited output file, either an MP4 (H.264 video and
 * AAC audio through MediaMuxer) or a GIF written by the native LibNeuPlayer calls. startAsync
 * configures the encoders or the GIF context and installs a render listener. Each video or audio
 * callback then trims to the edit range, optionally draws a preview, and encodes or muxes the
 * data. Once both streams are marked ended, a completion event is posted to the Handler, which
 * calls stop and then notifies the listener. The video and audio paths run under separate locks
 * and share the muxer, the stop flag and the track indices.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Call the setters before startAsync, which reads the config, output and range fields when it
 * begins and then takes its input from the player's render callbacks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NeuEditor {
    private NeuPlayer mNeuPlayer = null;
    private Handler mHandler = new Handler();

    /**
     * Both stay -1 until setEditRange is called; a negative start disables trimming, so every
     * frame is processed.
     */
    private long mFromTimestamp = -1;
    private long mToTimestamp = -1;

    private SurfaceHolder mPreviewSurface = null;
    private DataType.FileFormat mOutputFormat = DataType.FileFormat.MP4;
    private String mOutputFile = "";
    private OnCompletionListener mCompletionListener = null;
    private OnErrorListener mErrorListener = null;

    private DataType.AVCConfig mAVCConfig = new DataType.AVCConfig();
    private DataType.GIFConfig mGIFConfig = new DataType.GIFConfig();
    private DataType.AACConfig mAACConfig = new DataType.AACConfig();

    private NeuAVCEncoder mAVCEncoder = new NeuAVCEncoder();
    private NeuAACEncoder mAACEncoder = new NeuAACEncoder();

    private byte[] mYUVData = null;
    private int[] mScaledRGBAData = null;

    private MediaMuxer mMediaMuxer = null;
    private boolean mMuxerStarted = false;
    private boolean mIsStop = false;
    private int mVideoIndex = -1;
    private int mAudioIndex = -1;
    private DataType.MediaSample mVideoSample = null;
    private DataType.MediaSample mAudioSample = null;
    private ByteBuffer mVideoBuffer = null;
    private ByteBuffer mAudioBuffer = null;
    private MediaCodec.BufferInfo mVideoInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo mAudioInfo = new MediaCodec.BufferInfo();
    private Object mMutexVideo = new Object();
    private Object mMutexAudio = new Object();

    private int mGIFContext = 0;

    /**
     * These start true so that checkCompletion cannot fire before startAsync has cleared the flags
     * that apply to the chosen format.
     */
    private boolean mVideoEnded = true;
    private boolean mAudioEnded = true;

    /**
     * Timestamp of the first frame or sample seen on each stream, subtracted so output timing
     * starts at zero; -1 means nothing has arrived yet.
     */
    private long mVideoOffset = -1;
    private long mAudioOffset = -1;

    private long mGIFFrameIndex = 0;

    public interface OnCompletionListener {
        void onCompletion(NeuEditor editor);
    }

    public interface OnErrorListener {
        void onError(NeuEditor editor, int what, int extra, String msg);
    }

    public interface OnFilterListener {
        void onVideoFilter(NeuEditor editor, long timestamp, int w, int h, int format, int[] data);
        void onAudioFilter(NeuEditor editor, long timestamp, int channels, int sampleRate, byte[] data);
    }

    public NeuEditor(NeuPlayer player) {
        mNeuPlayer = player;
    }

    public void setEditRange(long startTS, long endTS) {
        // The inputs are scaled by 1000 to match the render timestamps, which the GIF pacing
        // treats as microseconds; for example, a 2000 to 5000 range becomes 2000000 to 5000000.
        mFromTimestamp = startTS * 1000;
        mToTimestamp = endTS * 1000;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        mPreviewSurface = holder;
    }

    public void setVideoConfig(DataType.AVCConfig config) {
        mAVCConfig = config;
    }

    public void setGIFConfig(DataType.GIFConfig config) {
        mGIFConfig = config;
    }

    public void setAudioConfig(DataType.AACConfig config) {
        mAACConfig = config;
    }

    public void setOutputFile(DataType.FileFormat format, String outputFilePath) {
        mOutputFormat = format;
        mOutputFile = outputFilePath;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Returns false on the first failure: encoder start, muxer creation, or an output format other
     * than MP4 or GIF. On success, data flows only once the player starts calling the render
     * listener.
     */
    public boolean startAsync() {
        mMuxerStarted = false;
        mIsStop = false;

        mVideoOffset = -1;
        mAudioOffset = -1;

        int videoWidth = mNeuPlayer.getVideoWidth();
        int videoHeight = mNeuPlayer.getVideoHeight();

        if (mOutputFormat == DataType.FileFormat.MP4) {
            // The encoder input size always follows the source video, because each frame is
            // converted at full size before encoding.
            mAVCConfig.width = videoWidth;
            mAVCConfig.height = videoHeight;
            mAVCConfig.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

            if (mAVCEncoder == null) {
                mAVCEncoder = new NeuAVCEncoder();
            }
            mAVCEncoder.setConfig(mAVCConfig);
            if (!mAVCEncoder.start()) {
                return false;
            }

            if (mAACEncoder == null) {
                mAACEncoder = new NeuAACEncoder();
            }
            mAACEncoder.setConfig(mAACConfig);
            if (!mAACEncoder.start()) {
                return false;
            }

            boolean result = false;
            try {
                // MediaMuxer throws if the path cannot be opened; the exception is swallowed and
                // reported only through the false return.
                mMediaMuxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                result = true;
            }
            catch (Exception e) {

            }
            if (!result) {
                return false;
            }

            mVideoEnded = false;
            mAudioEnded = false;
        }
        else if (mOutputFormat == DataType.FileFormat.GIF) {
            // GIF output has no audio, so the audio side counts as already ended and completion
            // depends on video alone.
            mVideoEnded = false;
            mAudioEnded = true;

            mGIFFrameIndex = 0;

            // frame delay in 1/100 s
            int gifDelay = (mGIFConfig.frameRate > 0) ? 100 / mGIFConfig.frameRate : 4;
            // When only one of the configured width and height is positive, the source size is
            // used.
            int gifWidth = videoWidth;
            int gifHeight = videoHeight;
            if (mGIFConfig.width > 0 && mGIFConfig.height > 0) {
                gifWidth = mGIFConfig.width;
                gifHeight = mGIFConfig.height;
            }
            mGIFContext = LibNeuPlayer.gifCreate(mOutputFile,
                    gifWidth, gifHeight,
                    256, mGIFConfig.quality, gifDelay);
        }
        else {
            return false;
        }

        // Each callback holds its stream's lock for the whole handler, so stop cannot release an
        // encoder or GIF context while a frame is being processed.
        mNeuPlayer.setOnRenderListener(new NeuPlayer.OnRenderListener() {
            @Override
            public void onVideoRender(NeuPlayer player, long timestamp, int w, int h, int format, int[] data) {
                synchronized (mMutexVideo) {
                    handleVideoRender(timestamp, w, h, format, data);
                }
            }

            @Override
            public void onAudioRender(NeuPlayer player, long timestamp, int channels, int sampleRate, byte[] data) {
                synchronized (mMutexAudio) {
                    handleAudioRender(timestamp, channels, sampleRate, data);
                }
            }
        });

        return true;
    }

    public void stop() {
        // The flag is set before either lock is taken, because a handler may be holding a lock
        // while it sleeps in a wait loop; the flag lets that loop exit and release the lock.
        mIsStop = true;

        synchronized (mMutexVideo) {
            if (mAVCEncoder != null) {
                mAVCEncoder.stop();
                mAVCEncoder = null;
            }

            if (mGIFContext != 0) {
                LibNeuPlayer.gifDestroy(mGIFContext);
                mGIFContext = 0;
            }
        }

        synchronized (mMutexAudio) {
            if (mAACEncoder != null) {
                mAACEncoder.stop();
                mAACEncoder = null;
            }
        }

        // The muxer is stopped without taking a lock, after both encoders are gone; any failure,
        // such as stopping a muxer that never started, is ignored.
        if (mMediaMuxer != null) {
            try {
                mMediaMuxer.stop();
                mMediaMuxer.release();
            }
            catch (Exception e) {

            }
            mMediaMuxer = null;
        }

        mVideoEnded = true;
        mAudioEnded = true;
    }

    public int getProgress() {
        return 0;
    }



    /**
     * Runs on the Handler's thread. The editor is stopped before the listener is told, so the
     * output file is finalized by the time onCompletion runs.
     */
    private class CompletionEventRunnable implements Runnable {
        private NeuEditor mEditor = null;

        public CompletionEventRunnable(NeuEditor editor) {
            mEditor = editor;
        }

        @Override
        public void run() {
            if (mCompletionListener != null) {
                NeuEditor.this.stop();
                mCompletionListener.onCompletion(mEditor);
            }
        }
    }

    private void checkCompletion() {
        // Runs at the top of each render callback, so it sees the ended flags set by earlier
        // callbacks. Setting mIsStop makes the event post only once and makes later frames return
        // early.
        if (mVideoEnded && mAudioEnded && !mIsStop) {
            mIsStop = true;
            mHandler.post(new CompletionEventRunnable(this));
        }
    }

    private void handleVideoRender(long timestamp, int w, int h, int format, int[] data) {
        if (mIsStop) {
            return;
        }

        checkCompletion();

        if (mFromTimestamp >= 0) {
            if (timestamp < mFromTimestamp) {
                return;
            }
            else if (timestamp > mToTimestamp) {
                if (mOutputFormat == DataType.FileFormat.MP4) {
                    onRecordVideoHandler(timestamp, w, h, format, null);
                }

                mVideoEnded = true;
                return;
            }
        }

        if (mPreviewSurface != null) {
            Canvas canvas = mPreviewSurface.lockCanvas();
            if (canvas != null) {
                // The pixel array is drawn with a stride equal to the width, starting at the
                // top-left corner, without scaling to the surface.
                canvas.drawBitmap(data, 0, w, 0, 0, w, h, false, null);
                mPreviewSurface.unlockCanvasAndPost(canvas);
            }
        }

        if (mOutputFormat == DataType.FileFormat.MP4) {
            onRecordVideoHandler(timestamp, w, h, format, data);
        }
        else if (mOutputFormat == DataType.FileFormat.GIF) {
            onMakeGIFHandler(timestamp, w, h, format, data);
        }
    }

    private void handleAudioRender(long timestamp, int channels, int sampleRate, byte[] data) {
        if (mIsStop) {
            return;
        }

        checkCompletion();

        if (mFromTimestamp >= 0) {
            if (timestamp < mFromTimestamp) {
                return;
            }
            else if (timestamp > mToTimestamp) {
                mAudioEnded = true;
                return;
            }
        }

        if (mOutputFormat == DataType.FileFormat.MP4) {
            onRecordAudioHandler(timestamp, channels, sampleRate, data);
        }
        else if (mOutputFormat == DataType.FileFormat.GIF) {

        }
    }

    /**
     * Builds a constant-rate GIF from a variable frame stream by dropping every frame that arrives
     * before the next slot is due.
     */
    private void onMakeGIFHandler(long timestamp, int w, int h, int format, int[] data) {
        if (mGIFContext == 0) {
            return;
        }

        if (mVideoOffset == -1) {
            mVideoOffset = timestamp;
        }
        timestamp -= mVideoOffset;

        // GIF 的时间戳
        long gifTS = (mGIFConfig.frameRate > 0)
                ? mGIFFrameIndex * 1000000 / mGIFConfig.frameRate
                : mGIFFrameIndex * 40000;
        if (timestamp < gifTS) {
            return;
        }

        ++mGIFFrameIndex;

        // 如果指定了尺寸（宽度和高度都大于0），需要先进行缩放
        if (mGIFConfig.width > 0 && mGIFConfig.height > 0) {
            // Allocated once at the configured size, which startAsync also gave to gifCreate;
            // every frame is scaled into this same buffer.
            if (mScaledRGBAData == null) {
                mScaledRGBAData = new int[mGIFConfig.width * mGIFConfig.height];
            }

            LibNeuPlayer.jni_scaleARGB(w, h, data,
                    mGIFConfig.width, mGIFConfig.height, mScaledRGBAData);
            LibNeuPlayer.gifAddFrame(mGIFContext, mScaledRGBAData);
        }
        else {
            LibNeuPlayer.gifAddFrame(mGIFContext, data);
        }
    }

    /**
     * Data null signals the end of the edit range. Otherwise the frame is converted to planar YUV,
     * written to the encoder, and all available output is drained into the muxer.
     */
    private void onRecordVideoHandler(long timestamp, int w, int h, int format, int[] data) {
        if (mAVCEncoder == null) {
            return;
        }

        if (mVideoOffset == -1) {
            mVideoOffset = timestamp;
        }
        timestamp -= mVideoOffset;

        if (data != null) {
            // This is a full-size luma plane plus two chroma planes at half size, rounded up. For
            // 1280x720: 921600 + 640*360*2 = 1382400 bytes. For 5x3: 15 + 3*2*2 = 27.
            int requiredSize = w * h + ((w + 1) / 2) * ((h + 1) / 2) * 2;
            if (mYUVData == null || mYUVData.length < requiredSize) {
                mYUVData = new byte[requiredSize];
            }

            LibNeuPlayer.jni_convertARGB2YUV(w, h, data, 3, mYUVData);

            mAVCEncoder.write(timestamp, mYUVData);
        }
        else {
            mAVCEncoder.write(timestamp, null);
        }

        while (true) {
            // read reuses the previous sample object and returns null when nothing more is
            // available, which ends the drain.
            mVideoSample = mAVCEncoder.read(mVideoSample);
            if (mVideoSample == null) {
                break;
            }

            // Codec config samples are not written, since the muxer receives them through the
            // track format from getOutputFormat.
            if (!mVideoSample.isCodecConfig) {
                if (mVideoIndex == -1) {
                    MediaFormat videoFormat = mAVCEncoder.getOutputFormat();
                    mVideoIndex = mMediaMuxer.addTrack(videoFormat);
                }

                // the muxer can only start once both tracks are added
                if (!mMuxerStarted) {
                    // The loop spins with the video lock held until the audio handler has added
                    // its track, or until stop is called.
                    while (!mIsStop && (mVideoIndex == -1 || mAudioIndex == -1)) {
                        Util.msleep(10);
                    }
                }
                if (mIsStop) {
                    break;
                }

                // Only the video side starts the muxer. The audio side waits for mMuxerStarted
                // before writing any sample.
                if (!mMuxerStarted && mVideoIndex != -1 && mAudioIndex != -1) {
                    mMediaMuxer.start();
                    mMuxerStarted = true;
                }

                // The buffer grows only when a sample does not fit, with a minimum of 10240 bytes,
                // so small samples do not cause reallocation.
                if (mVideoBuffer == null || mVideoBuffer.capacity() < mVideoSample.size) {
                    mVideoBuffer = ByteBuffer.allocate(Math.max(mVideoSample.size, 10240));
                }

                ((Buffer) mVideoBuffer).clear();
                mVideoBuffer.put(mVideoSample.buffer, 0, mVideoSample.size);

                mVideoInfo.offset = 0;
                mVideoInfo.size = mVideoSample.size;
                mVideoInfo.flags = mVideoSample.flags;
                mVideoInfo.presentationTimeUs = mVideoSample.timestamp;

                mMediaMuxer.writeSampleData(mVideoIndex, mVideoBuffer, mVideoInfo);
            }
        }
    }

    /**
     * Mirrors the video recorder without a null end signal: audio past the range only sets
     * mAudioEnded.
     */
    private void onRecordAudioHandler(long timestamp, int channels, int sampleRate, byte[] data) {
        if (mAACEncoder == null) {
            return;
        }

        if (mAudioOffset == -1) {
            mAudioOffset = timestamp;
        }
        timestamp -= mAudioOffset;

        mAACEncoder.write(timestamp, data);

        while (true) {
            mAudioSample = mAACEncoder.read(mAudioSample);
            if (mAudioSample == null) {
                break;
            }

            if (!mAudioSample.isCodecConfig) {
                if (mAudioIndex == -1) {
                    MediaFormat audioFormat = mAACEncoder.getOutputFormat();
                    mAudioIndex = mMediaMuxer.addTrack(audioFormat);
                }

                // the video side starts the muxer
                while (!mIsStop && !mMuxerStarted) {
                    Util.msleep(10);
                }
                if (mIsStop) {
                    break;
                }

                if (mAudioBuffer == null || mAudioBuffer.capacity() < mAudioSample.size) {
                    // Same reuse rule as video, with a smaller 1024-byte minimum for audio
                    // samples.
                    mAudioBuffer = ByteBuffer.allocate(Math.max(mAudioSample.size, 1024));
                }

                ((Buffer) mAudioBuffer).clear();
                mAudioBuffer.put(mAudioSample.buffer, 0, mAudioSample.size);

                mAudioInfo.offset = 0;
                mAudioInfo.size = mAudioSample.size;
                mAudioInfo.flags = mAudioSample.flags;
                mAudioInfo.presentationTimeUs = mAudioSample.timestamp;

                mMediaMuxer.writeSampleData(mAudioIndex, mAudioBuffer, mAudioInfo);
            }
        }
    }
}
