/*
 * Wraps a platform encoder. A subclass supplies the format; start creates, configures and starts
 * the codec, write queues raw input, read drains encoded output, and stop releases the codec.
 * start must return true before write, read or getOutputFormat are used, since they call the codec
 * directly; stop may follow any outcome.
 */
package com.garlavo.media.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The platform encoder behind NeuAVCEncoder and NeuAACEncoder: raw frames go in with write, encoded
 * samples come out of read.
 */
abstract class MediaCodecEncoder {

    /**
     * write waits up to 10 ms for an input buffer.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private MediaCodec mCodec;

    protected abstract MediaFormat createFormat();

    public boolean start() {
        MediaFormat format = createFormat();
        try {
            mCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            return true;
        } catch (IOException | RuntimeException e) {
            // stop releases a codec that was created but failed to configure or start, so none
            // stays held.
            stop();
            return false;
        }
    }

    public void stop() {
        if (mCodec != null) {
            try {
                // The codec's stop throws when it never started; release still follows.
                mCodec.stop();
            } catch (RuntimeException e) {
                // not started
            }
            mCodec.release();
            mCodec = null;
        }
    }

    /** Queues one raw frame taken at timestamp (us); without data the stream ends there. */
    public void write(long timestamp, byte[] data) {
        int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
        // When no input buffer frees in time, the frame is not queued and the caller is not told.
        if (index >= 0) {
            if (data == null) {
                mCodec.queueInputBuffer(index, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                ByteBuffer input = mCodec.getInputBuffer(index);
                input.clear();
                // Data longer than the buffer is cut to what fits, and the queued size is the
                // number of bytes copied.
                input.put(data, 0, Math.min(data.length, input.remaining()));
                mCodec.queueInputBuffer(index, 0, input.position(), timestamp, 0);
            }
        }
    }

    /** The next encoded sample, filled into the given one when there is one; null when none is ready. */
    public DataType.MediaSample read(DataType.MediaSample sample) {
        // Does not wait. Any negative index, including a format-change notice, gives null.
        int index = mCodec.dequeueOutputBuffer(mInfo, 0);
        if (index < 0) {
            return null;
        }
        if (sample == null) {
            sample = new DataType.MediaSample();
        }
        ByteBuffer output = mCodec.getOutputBuffer(index);
        // The caller's buffer is reused when it is large enough, so size, not the array length,
        // tells how many bytes are valid.
        if (sample.buffer == null || sample.buffer.length < mInfo.size) {
            sample.buffer = new byte[mInfo.size];
        }
        output.position(mInfo.offset);
        output.get(sample.buffer, 0, mInfo.size);
        sample.size = mInfo.size;
        sample.flags = mInfo.flags;
        sample.timestamp = mInfo.presentationTimeUs;
        sample.isCodecConfig = (mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        sample.isKey = (mInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        mCodec.releaseOutputBuffer(index, false);
        return sample;
    }

    public MediaFormat getOutputFormat() {
        return mCodec.getOutputFormat();
    }
}
