/*
 * Holds the settings a player uses to pick a decoder, with defaults, and parses each one from
 * text; a value that cannot be parsed keeps the current one. from copies one strategy into
 * another, and toString writes a one-line summary.
 */
package com.garlavo.media.control;

/**
 * How a player picks its decoder: the preferred one (1 native, the platform's own player, by
 * default; 2 GarlaVo hardware, 3 GarlaVo software), the SDK range where the native decoder may
 * play HLS, and the bandwidth cap in kbps for the software decoder (-1 for none).
 */
public class MediaStrategy {

    public int preferredDecoder = 1;
    public int minHardwareDecoderSDK = 14;
    /**
     * The upper bound of the SDK range has no limit by default.
     */
    public int maxHardwareDecoderSDK = Integer.MAX_VALUE;
    public int softwareBandwidthThreshold = -1;

    /**
     * Copies field by field into this object, so references to it stay valid.
     */
    public void from(MediaStrategy source) {
        preferredDecoder = source.preferredDecoder;
        minHardwareDecoderSDK = source.minHardwareDecoderSDK;
        maxHardwareDecoderSDK = source.maxHardwareDecoderSDK;
        softwareBandwidthThreshold = source.softwareBandwidthThreshold;
    }

    /**
     * Takes "native", "hardware" or "software", or the decoder's number; anything else keeps the
     * current choice.
     */
    public void parseDecoder(String value) {
        // A null value changes nothing; names are matched after trimming and ignoring case, so "
        // Hardware " gives 2.
        if (value != null) {
            value = value.trim();
            if ("native".equalsIgnoreCase(value)) {
                preferredDecoder = 1;
            } else if ("hardware".equalsIgnoreCase(value)) {
                preferredDecoder = 2;
            } else if ("software".equalsIgnoreCase(value)) {
                preferredDecoder = 3;
            } else {
                // Numbers outside 1 to 3 are ignored: "4" keeps the current decoder, while "3"
                // selects software.
                int decoder = parse(value, preferredDecoder);
                if (decoder >= 1 && decoder <= 3) {
                    preferredDecoder = decoder;
                }
            }
        }
    }

    public void parseMinHardwareDecoderSDK(String value) {
        minHardwareDecoderSDK = parse(value, minHardwareDecoderSDK);
    }

    public void parseSoftwareBandwidthThreshold(String value) {
        // Any negative number becomes -1, meaning no cap: "-5" gives -1 and "800" gives 800, while
        // "abc" keeps the current value.
        softwareBandwidthThreshold = Math.max(parse(value, softwareBandwidthThreshold), -1);
    }

    /**
     * With the defaults this writes "decoder=1, hardwareSDK=[14, 2147483647],
     * softwareBandwidthThreshold=-1".
     */
    public void toString(StringBuffer sb) {
        sb.append("decoder=").append(preferredDecoder);
        sb.append(", hardwareSDK=[").append(minHardwareDecoderSDK).append(", ").append(maxHardwareDecoderSDK).append(']');
        sb.append(", softwareBandwidthThreshold=").append(softwareBandwidthThreshold);
    }

    /**
     * Trims before parsing, so " 16 " gives 16; null and non-numeric text both give the default.
     */
    private static int parse(String value, int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
