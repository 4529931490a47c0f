/*
 * Builds the AAC-LC format from the current config's sample rate, channel count and bit rate.
 * setConfig must come before start, because start reads the config once.
 */
package com.garlavo.media.core;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Encodes the editor's PCM audio to AAC.
 */
public class NeuAACEncoder extends MediaCodecEncoder {

    private DataType.AACConfig mConfig = new DataType.AACConfig();

    public void setConfig(DataType.AACConfig config) {
        mConfig = config;
    }

    @Override
    protected MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", mConfig.sampleRate, mConfig.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.bitRate);
        return format;
    }
}
