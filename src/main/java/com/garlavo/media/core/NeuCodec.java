package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * The implementation of audio and video codec.
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeuCodec {

    private boolean mIsEncoder = false;        // the encoder flag.
    private String mType = "";                 // the type of MediaCodec.
    private MediaCodec mCodec = null;        
    private MediaFormat mFormat = null;
    private boolean mIsEOS = false;            // the end of stream flag.
    
    /**
     * 
     * Instantiates a new NeuCodec with the specified parameters.
     * 
     * @param isEncoder  the encoder flag.
     * @param type  the target type.
     */
    public NeuCodec(boolean isEncoder, String type) {
       mIsEncoder = isEncoder;
       mType = type;
    }
    
    /**
     * get the MediaCodecInfo of the encoder supporting the type.
     * 
     * @param mimeType the mime type.
     * @return
     */
    public static MediaCodecInfo getCapabilitiesForType(String mimeType) {
 
        // The scan returns the first encoder in the platform codec list that matches the type,
        // ignoring case, and returns null when none matches.
        final int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            if (info.isEncoder()) {
                final String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length; ++j) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * configure the media codec.
     * 
     * @param format
     */
    public void configure(MediaFormat format) {
        mFormat = format;
    }
    
    /**
     * start the media codec.
     * 
     * @return
     */
    
    public boolean start() {
        // Clearing the EOS flag first lets read work again after a restart; on failure the codec
        // is released and mCodec is left null.
        mIsEOS = false;
        
        boolean ret = true;
        try {
            if (mIsEncoder) {
                mCodec = MediaCodec.createEncoderByType(mType);
                mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } else {
                mCodec = MediaCodec.createDecoderByType(mType);
                mCodec.configure(mFormat, null, null, 0);
            }
            mCodec.start();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            NLog.exception(e);
            if (mCodec != null) {
                mCodec.release();
                mCodec = null;
            }
        }
        return ret;
    }
    
    /**
     * stop the media codec.
     */
    public void stop() {
        // stop, and release the media codec resources.
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
        
        // After stop, read returns null until start is called again.
        mIsEOS = true;
    }
    
    /**
     * get the output format.
     * @return
     */
    public MediaFormat getOutputFormat() {
        return (mCodec == null) ? null : mCodec.getOutputFormat();
    }
    
    /**
     * write data into the media codec, a null buffer signals the end of stream.
     * returns 0 on success, or -1 if failed.
     * 
     * @param timestamp  in micro-seconds
     * @param buffer
     * @return
     */
    public int write(long timestamp, byte[] buffer) {
        int ret = 0;
        if (mCodec == null) {
            ret = -1;
        } else {
            ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
            // returns the index of an input buffer to be filled with valid data 
            // or -1 if no such buffer is currently available.
            // waits indefinitely for a buffer to become available.
            int bufferIndex = mCodec.dequeueInputBuffer(-1);
            if(bufferIndex < 0) {
                ret = -1;
            } else {
                // A null buffer queues an empty input with the end-of-stream flag; the buffer must
                // fit within the codec's input buffer, or put throws.
                if(buffer != null) {
                    ByteBuffer inputBuffer = inputBuffers[bufferIndex];    
                    inputBuffer.clear();
                    inputBuffer.put(buffer);
                    mCodec.queueInputBuffer(bufferIndex, 0, buffer.length, timestamp, 0);
                } else {
                    mCodec.queueInputBuffer(bufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
        }
        return ret;
    }
    
    /**
     * returns the media sample read from the media codec,
     * or null if no output buffer currently exists.
     * 
     * @param mediaSample
     * @return
     */
    public DataType.MediaSample read(DataType.MediaSample mediaSample) {
        DataType.MediaSample sample = null;
        if (mCodec != null && !mIsEOS) {
            ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A timeout of 0 polls without waiting; negative results, including format or buffer
            // changes, return null.
            int bufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
            if (bufferIndex >= 0) {
                if (mediaSample == null) {
                    mediaSample = new DataType.MediaSample();
                }
                // prepare the output buffer.
                ByteBuffer outputBuffer = outputBuffers[bufferIndex];
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                // The caller's buffer is reused when large enough, so its length can exceed size,
                // and size tells how many bytes are valid.
                if (mediaSample.buffer == null || mediaSample.buffer.length < bufferInfo.size) {
                    mediaSample.buffer = new byte[bufferInfo.size];
                }
                mediaSample.flags = bufferInfo.flags;
                mediaSample.size = bufferInfo.size;
                // The bytes are copied out before the buffer is released, since the codec may
                // reuse it afterwards.
                outputBuffer.get(mediaSample.buffer, 0, bufferInfo.size);
                // release the output buffer.
                mCodec.releaseOutputBuffer(bufferIndex, false);
                // set the media sample.
                mediaSample.timestamp = bufferInfo.presentationTimeUs;
                mediaSample.isCodecConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ? true : false;
                mediaSample.isKey = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? true : false;
                sample = mediaSample;
                // check if it's end of stream.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Once end of stream is seen, every later read returns null, even if the codec
                    // still has output.
                    mIsEOS = true;
                } 
            }
        }
        return sample;
    }
    
    /**
     * returns whether the end of stream has been reached or not.
     * 
     * @return
     */
    public boolean isEOS() {
        return mIsEOS;
    }
}
