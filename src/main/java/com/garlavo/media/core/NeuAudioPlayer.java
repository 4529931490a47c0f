package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The implementation of audio player 
 * 
 */
public class NeuAudioPlayer {
    
    public static final String TAG = "NeuAudioPlayer";
    
    private AudioTrack mAudioTrack = null;
    
    private int mChannels = 2;                      // the number of audio channel.
    private int mBitsPerSample = 16;                // bits per sample.
    private int mSampleRate = 44100;                // the sample rate, Hz.
    private int mFrameSize = 0;                     // the number of bytes per frame
    private int mBufferBytes = 0;                   // the buffer bytes of the audio track
    private long mPlayedFrames = 0;                 // the number of played frames.
    private long mWrapAroundFrames = 0;             // if wrap around, use 2^31
    private long mCurrentPosition = 0;              // in ms.
    private long mNextPosition = 0;                 // in ms.
    private float mLeftVolume = -1.0f;
    private float mRightVolume = -1.0f;
    private OnNeuAudioPlayerListener mPlayerListener = null;
    
    private byte[] mSampleBuffer = new byte[65536];
    private byte[] mRemainBuffer = new byte[65536];
    
    private WriteDataThread mWriteDataThread = null;
    private UpdatePositionThread mUpdatePositionThread = null;
    
    private boolean mIsPlaying = false;
    private boolean mIsPaused = false;
    
    public static interface OnNeuAudioPlayerListener {
        public void onNeuAudioPlayerUpdatePosition(long currentPosition, long nextPosition);
        public int onNeuAudioPlayerReadAudioSample(byte[] audioSample);
    }
    
    /**
     *  Instantiates a new NeuAudioPlayer with the specified parameters.
     * 
     * @param channels          the number of audio channel.
     * @param bitsPerSample     bits per sample.
     * @param sampleRate        the sample rate, Hz.
     */
    public NeuAudioPlayer(int channels, int bitsPerSample, int sampleRate) {
        // Zero selects a default: stereo, 16 bits, and the device's native output rate.
        mChannels = (channels == 0) ? 2 : channels;
        mBitsPerSample = (bitsPerSample == 0) ? 16 : bitsPerSample;
        mSampleRate = (sampleRate == 0) ? AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) : sampleRate;
        mWriteDataThread = null;
    }
    
    /**
     * set the player listener.
     * 
     * @param playerListener
     */
    public void setListener(OnNeuAudioPlayerListener playerListener) {
        mPlayerListener = playerListener;
    }
    
    /**
     * initialize the instance.
     * 
     * @return
     */
    public boolean init() {
        final int audioFormat = (mBitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        final int channelConfig = (mChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        
        int minBufferBytes = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, audioFormat);
        // For example, 2 channels at 16 bits give a 4-byte frame.
        mFrameSize = mChannels * (mBitsPerSample / 8);
        // four times the minimum buffer size
        mBufferBytes = minBufferBytes * 4;
        
        mPlayedFrames = 0;
        mWrapAroundFrames = 0;
        mCurrentPosition = mNextPosition = 0;
        mIsPlaying = mIsPaused = false;
        
        // new MODE_STREAM audio track
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
                    mSampleRate, channelConfig, audioFormat, mBufferBytes, AudioTrack.MODE_STREAM);
            // Set volume.
            if (mLeftVolume >= -0.0001 || mRightVolume >= -0.0001) {
                mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
            }
        } catch (IllegalArgumentException e) {
            mAudioTrack = null;
        }
        // Call release to free the resources if fail.
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        
        return (mAudioTrack != null);
    }
    
    /**
     * get the number of audio channel.
     * 
     * @return
     */
    public int getChannels() {
        return mChannels;
    }
    
    /**
     * get the bits per sample.
     * 
     * @return
     */
    public int getBitsPerSample() {
        return mBitsPerSample;
    }
    
    /**
     * get the sample rate, Hz.
     * 
     * @return
     */
    public int getSampleRate() {
        return mSampleRate;
    }
    
    /**
     * get the frame size, bytes.
     * @return
     */
    public int getFrameSize() {
        return mFrameSize;
    }
    
    /**
     * get the buffer bytes of the audio player.
     * 
     * @return
     */
    public int getBufferBytes() {
        return mBufferBytes;
    }
    
    /**
     * set the volume of both the right and left channels.
     * 
     * @param leftVolume
     * @param rightVolume
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // The volume is always stored, and is applied again whenever a track is created.
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(leftVolume, rightVolume);   
        }
    }
    
    /**
     * write the audio data, and it will block until all data has been written.
     * 
     * @param audioData
     * @param offsetInBytes
     * @param sizeInBytes
     * @return
     */
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        return (mAudioTrack == null) ? -1 : mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }
    
    /**
     * Starts playing an AudioTrack. If track's creation mode is MODE_STATIC, it must be called after
     * write(byte[], int, int) or write(short[], int, int).
     */
    public void play() {
        // The worker threads are created once and survive pause and resume; only stop ends them.
        if (mAudioTrack != null && !mIsPlaying) {
            if (mWriteDataThread == null) {
                mWriteDataThread = new WriteDataThread(this);
                mWriteDataThread.start();   
            }
            if (mUpdatePositionThread == null) {
                mUpdatePositionThread = new UpdatePositionThread(this);
                mUpdatePositionThread.start();
            }
            mAudioTrack.play();
            mIsPlaying = true;
            mIsPaused = false;
        }
    }
    
    /**
     * pause playing AudioTrack.
     */
    public void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
            mIsPlaying = false;
            mIsPaused = true;   
        }
    }
    
    /**
     * stops the AudioTrack.
     */
    public void stop() {
        if (mAudioTrack != null) {
            // The track is stopped before the threads are joined so that a blocking write returns
            // and the writer loop can see it should exit.
            mAudioTrack.stop();
        }
        // stop and wait for all thread to stop.
        if (mWriteDataThread != null) {
            mWriteDataThread.stopAndWait();
            mWriteDataThread = null;
        }
        if (mUpdatePositionThread != null) {
            mUpdatePositionThread.stopAndWait();
            mUpdatePositionThread = null;
        }
        // release the audio track.
        if (mAudioTrack != null) {
            // Flush and release come after both threads have exited, because the threads use
            // mAudioTrack without checking it for null.
            mAudioTrack.flush();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        
        // The wrap-around count is not reset here; it is reset only by init.
        mPlayedFrames = 0;
        mCurrentPosition = 0;
        mIsPlaying = mIsPaused = false;
        NLog.d(TAG, "NeuAudioPlayer - stop.");
    }
    
    public boolean isPlaying() {
        return mIsPlaying;
    }
    
    public boolean isPaused() {
        return mIsPaused;
    }
    
    public boolean isStopped() {
        return (mAudioTrack == null);
    }
    
    /**
     * sets the playback rate (in Hz) to the content that is sent to this AudioTrack for playback.
     * 
     * @param speed     the content playback speed.  valid speed is greater than 0.0f
     * @return
     */
    public int setPlaybackSpeed(double speed) {
        int ret = -1;
        if (mAudioTrack != null) {
            // Speed changes pitch as well as tempo, because it scales the output sample rate; a
            // speed of exactly 1.0 restores the original rate without rounding error.
            int sampleRateInHz = (int)(mSampleRate * speed);
            if (Util.isDoubleEqual(speed, 1.0)) {
                sampleRateInHz = mSampleRate;
            }
            ret = mAudioTrack.setPlaybackRate(sampleRateInHz);
            NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", speed, sampleRateInHz));
        }
        return ret;
    }
    
    /************** WriteDataThread *********************/
    public void onWriteData() {
        int sampleSize = 0;         // the size of sample.
        int remainSize = 0;         // the size of remain.
        while (mWriteDataThread.isRunning()) {
            boolean needSleep = true;
            // Nothing is read or written unless the track is playing, so while paused the decoder
            // is not drained.
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // read data from decoder.
                sampleSize = (remainSize > 0) ?
                        remainSize : mPlayerListener.onNeuAudioPlayerReadAudioSample(mSampleBuffer);
                if (remainSize > 0) {
                    System.arraycopy(mRemainBuffer, 0, mSampleBuffer, 0, remainSize);
                }
                // write sample data into android audio device, until all data has been wrote or failed.
                if (sampleSize > 0) {
                    int writeSize = write(mSampleBuffer, 0, sampleSize);
                    if (writeSize < 0) {
                        remainSize = 0;
                        NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", writeSize));
                    } else if (writeSize < sampleSize) {
                        // A short write keeps the unwritten tail in mRemainBuffer and retries it
                        // on the next pass, after the 5 ms sleep.
                        remainSize = (writeSize >= 0) ? (sampleSize - writeSize) : 0;
                        if (remainSize > 0) {
                            System.arraycopy(mSampleBuffer, writeSize, mRemainBuffer, 0, remainSize);
                        }
                        NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", writeSize, sampleSize));
                    } else if (writeSize == sampleSize) {
                        remainSize = 0;
                        // A complete write skips the sleep so the track is refilled immediately;
                        // every other outcome waits 5 ms before polling again.
                        needSleep = false;
                    } else {
                        remainSize = 0;
                        NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", writeSize));
                    }
                }             
            }
            // sleep for a little while
            if (needSleep) {
                Util.msleep(5);
            }
        }
        NLog.d(TAG, "onWriteData - exit.");
    }
    
    /**
     * The writer and position threads run at maximum priority so the track is refilled and
     * positions are reported on time.
     */
    private class WriteDataThread extends MyThread {
        private NeuAudioPlayer mPlayer = null;
        
        public WriteDataThread(NeuAudioPlayer player) {
            super();
            mPlayer = player;
            setName("WriteData Thread");
            setPriority(Thread.MAX_PRIORITY);
        }
        @Override
        public void run() {
            mPlayer.onWriteData();
        }
    }
    
    /************** UpdatePositionThread *********************/
    public void onUpdatePosition() {
        long frame = 0;
        long lastFrame = -1;
        while (mUpdatePositionThread.isRunning()) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                frame = mAudioTrack.getPlaybackHeadPosition();
                // getPlaybackHeadPosition is read as a signed 32-bit count, so each detected wrap
                // adds 2^31 frames to keep mPlayedFrames growing monotonically across the wrap.
                if (Util.IsInt32WrapAround(frame, lastFrame)) {
                    mWrapAroundFrames += 0x80000000L;
                    NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
                }
                // Position is reported only when the head has moved forward since the last poll;
                // the first poll after starting (lastFrame is -1) only seeds lastFrame.
                if (lastFrame >= 0 && frame > lastFrame) {
                    mPlayedFrames = mWrapAroundFrames + frame;
                    mCurrentPosition = Util.ConvertFrame2Time(mPlayedFrames, mSampleRate);
                    // The next position is 1024 frames ahead of the current one, e.g. about 23 ms
                    // ahead at 44100 Hz.
                    mNextPosition = Util.ConvertFrame2Time(mPlayedFrames + 1024, mSampleRate);
                    if (mPlayerListener != null) {
                        mPlayerListener.onNeuAudioPlayerUpdatePosition(mCurrentPosition, mNextPosition);
                    }
                }
                lastFrame = frame;
            }
            // sleep for a little while
            Util.msleep(2);
        }
        NLog.d(TAG, "onUpdatePosition - exit.");
    }
    
    private class UpdatePositionThread extends MyThread {
        private NeuAudioPlayer mPlayer = null;
        
        public UpdatePositionThread(NeuAudioPlayer player) {
            super();
            mPlayer = player;
            setName("UpdatePosition Thread");
            setPriority(Thread.MAX_PRIORITY);
        }
        @Override
        public void run() {
            mPlayer.onUpdatePosition();
        }
    }
    
    private class MyThread extends Thread {
        private boolean mIsRunning = false;
        
        @Override
        public synchronized void start() {
            mIsRunning = true;
            super.start();
        }
        
        public synchronized boolean isRunning() {
            return mIsRunning;
        }
        
        /**
         * Clears the running flag and then blocks until the loop sees it and returns; it must not
         * be called from the thread itself.
         */
        public void stopAndWait() {
            synchronized(this) {
                mIsRunning = false;
            }
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
