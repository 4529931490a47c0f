/*
 * Builds the H.264 format from the current config when start runs, so setConfig must come first.
 * The color format must match the layout of the frames later passed to write.
 */
package com.garlavo.media.core;

import android.media.MediaFormat;

/**
 * Encodes the editor's YUV frames to H.264.
 */
public class NeuAVCEncoder extends MediaCodecEncoder {

    private DataType.AVCConfig mConfig = new DataType.AVCConfig();

    public void setConfig(DataType.AVCConfig config) {
        mConfig = config;
    }

    @Override
    protected MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", mConfig.width, mConfig.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mConfig.colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.bitRate);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, mConfig.frameRate);
        // The platform reads the key-frame interval in seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mConfig.keyInterval);
        return format;
    }
}
