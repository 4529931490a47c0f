/*
 * Defines the shared constants and plain data types of the media core: log-level bits, MIME kinds,
 * player event and error codes, small enums, and mutable holders for encoder settings, media
 * samples, track choices, seek ranges and playback statistics. Event codes are built from one base
 * value, so a request and its completion differ only by one flag bit. Most holders are
 * public-field records with defaults, and several supply a readable toString for logs or display.
 * Nothing here keeps shared state or needs a call order, and each nested type stands on its own.
 */
package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, and every nested type is static, so each can be created without a
 * DataType instance.
 */
public class DataType {
    // Value for AppInfo.logLevel constant
    final public static int LogLevel_None = 0x00;
    /**
     * Each level is a single bit (1, 2, 4, 16), so levels can be OR-ed into a mask; LogLevel_All
     * is 0xFF and covers every one of them, while None is 0 and covers none.
     */
    final public static int LogLevel_Debug = 0x01;
    final public static int LogLevel_Warning = 0x02;
    final public static int LogLevel_Error = 0x04;
    final public static int LogLevel_Any = 0x10;
    final public static int LogLevel_All = 0xFF;

    // Value for c/c++ type of MimeType enum
    final public static int MimeTypeUNKNOWN = 0;
    final public static int MimeTypeMP4 = 1;
    final public static int MimeTypeHLS = 2;

    //message type of callback
    public final static int ET_UNKNOWN = 0;

    /**
     * This is bit 28 on its own; OR-ing it onto a request code gives that request's completion
     * code, and (code & ET_FLAG_COMPLETED) != 0 tells the two apart.
     */
    public final static int ET_FLAG_COMPLETED = 0x10000000;

    /**
     * Media-player codes are offsets from 0x60000: requests use +1 to +7 and events start at +8.
     */
    public final static int ET_MEDIAPLAYER = 0x60000;

    // 异步
    public final static int ET_MEDIAPLAYER_PREPARE = ET_MEDIAPLAYER + 1;
    public final static int ET_MEDIAPLAYER_PLAY = ET_MEDIAPLAYER + 2;
    public final static int ET_MEDIAPLAYER_PAUSE = ET_MEDIAPLAYER + 3;
    public final static int ET_MEDIAPLAYER_SEEKTO = ET_MEDIAPLAYER + 4;
    public final static int ET_MEDIAPLAYER_SWITCHBITRATE = ET_MEDIAPLAYER + 5;
    public final static int ET_MEDIAPLAYER_SWITCHAUDIO = ET_MEDIAPLAYER + 6;
    public final static int ET_MEDIAPLAYER_STOP = ET_MEDIAPLAYER + 7;

    /**
     * Example: PREPARE is 0x60001, so PREPARE_COMPLETED is 0x10000000 | 0x60001 = 0x10060001, and
     * masking the flag off gives the request code back.
     */
    public final static int ET_MEDIAPLAYER_PREPARE_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PREPARE;
    public final static int ET_MEDIAPLAYER_PLAY_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PLAY;
    public final static int ET_MEDIAPLAYER_PAUSE_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PAUSE;
    public final static int ET_MEDIAPLAYER_SEEKTO_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SEEKTO;

    public final static int ET_MEDIAPLAYER_SWITCHBITRATE_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SWITCHBITRATE;
    public final static int ET_MEDIAPLAYER_SWITCHAUDIO_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SWITCHAUDIO;
    public final static int ET_MEDIAPLAYER_STOP_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_STOP;

    // 事件
    public final static int ET_MEDIAPLAYER_VIDEOSIZECHANGED = ET_MEDIAPLAYER + 8;
    /**
     * Event offsets begin at +8, just past the seven request offsets, so no event equals a request
     * code, and without the flag bit none equals a completion code.
     */
    public final static int ET_MEDIAPLAYER_SEEKRANGECHANGED = ET_MEDIAPLAYER + 9;
    public final static int ET_MEDIAPLAYER_BITRATECHANGED = ET_MEDIAPLAYER + 10;
    public final static int ET_MEDIAPLAYER_SEEKCOMPLETED = ET_MEDIAPLAYER + 11;
    public final static int ET_MEDIAPLAYER_CLOSEDCAPTION = ET_MEDIAPLAYER + 12;
    public final static int ET_MEDIAPLAYER_INFOMATION = ET_MEDIAPLAYER + 13;
    public final static int ET_MEDIAPLAYER_DATASTREAM = ET_MEDIAPLAYER + 15;
    public final static int ET_MEDIAPLAYER_UNKNOWNTAG = ET_MEDIAPLAYER + 16;
    public final static int ET_MEDIAPLAYER_CODEC_INFORMATION = ET_MEDIAPLAYER + 17;

    /**
     * The error code is the fixed value 0x6EFFF rather than a small offset; it lies above every
     * offset used here, and COMPLETION works out to 0x60020.
     */
    public final static int ET_MEDIAPLAYER_ERROR = 0x6EFFF;
    public final static int ET_MEDIAPLAYER_COMPLETION = ET_MEDIAPLAYER + 32;

    // value for media player error
    // when call OnError, etWhat = et_MediaPlayer_Error
    final public static int ERROR_WHAT_MEDIAPLAYER = 4;

    // value for error what
    // when call OnError, etExtra shows error may be produced in some situations
    final public static int ERROR_EXTRA_UNKNOWN = 1;
    final public static int ERROR_EXTRA_PREPARE = 2;
    final public static int ERROR_EXTRA_SEEK = 3;

    final public static int ERROR_EXTRA_VIDEODECODER = 4;
    final public static int ERROR_EXTRA_AUDIODECODER = 5;
    /**
     * Codes are grouped by topic rather than by number, so 11 sits among the decoder codes and 12
     * is declared after 13; check the numbers, not the positions, before adding a new code.
     */
    final public static int ERROR_EXTRA_AUDIOINITFAILED = 11;

    final public static int ERROR_EXTRA_IO = 6;
    final public static int ERROR_EXTRA_UNSUPPORTED = 7;
    final public static int ERROR_EXTRA_TIMEOUT = 8;
    final public static int ERROR_EXTRA_NETWORK = 9;
    final public static int ERROR_EXTRA_DOWNLOAD = 10;

    final public static int ERROR_EXTRA_INVALID_M3U8 = 13;
    final public static int ERROR_EXTRA_DOWNLOAD_MBRM3U8 = 12;
    final public static int ERROR_EXTRA_PARSE_MBRM3U8 = 14;
    final public static int ERROR_EXTRA_PARSE_SBRM3U8 = 15;

    final public static int ERROR_EXTRA_NO_STREAM = 16;

    final public static int ERROR_EXTRA_MALFORMED = 17;
    final public static int ERROR_EXTRA_COMPLETION = 18;
    final public static int ERROR_EXTRA_IDLE_REASON_CANCELED = 19;// canceled end reason errorCode

    final public static int ERROR_EXTRA_LICENSE_INCORRECT = 21;
    final public static int ERROR_EXTRA_LICENSE_EXPIRED = 22;

    // codec id for ID3 data
    final public static int CODEC_ID3 = 30002;

    // value for cpuType
    public static enum CPUType {
        Unknown,
        NEON,
        VFPV3,
        VFP
    }

    //value for file format
    public static enum FileFormat {
        MP4, GIF
    }

    // value for player state
    public static enum PlayerState {
        Stopped, Playing, Paused, Ended
    };

    // value for player source type
    public static enum SourceType {
        HLS, OFFLINE_MP4, OTHER
    };

    // value for player type
    public static enum PlayerType {
        Auto, Native, GarlaVoAuto, GarlaVoSoftware, Extended
    };

    // audio configure
    public static class AACConfig {
        /**
         * Defaults describe stereo, 44100 Hz, 16-bit audio with a bitRate of 128000.
         */
        public int channels = 2;
        public int sampleRate = 44100;
        public int bitsPerSample = 16;
        public int bitRate = 128000;
    }

    // gif configure
    public static class GIFConfig {
        /**
         * Width and height default to 0, so any real output size has to be set on both.
         */
        public int width = 0;
        public int height = 0;
        public int quality = 100;
        public int frameRate = 25;
    }

    // video configure
    public static class AVCConfig {
        public int width = 0;
        public int height = 0;
        public int bitRate = 800000;
        /**
         * Unlike GIFConfig, the frame rate here is a float, so fractional rates can be stored.
         */
        public float frameRate = 25;
        public int colorFormat = 0;
        public int keyInterval = 2;
    }

    public static class MediaSample {
        public int flags = 0;
        public byte[] buffer = null;
        public int size = 0;
        public long timestamp = 0;
        public boolean isCodecConfig = false;
        /**
         * A new sample counts as a key sample until isKey is cleared.
         */
        public boolean isKey = true;

        @Override
        public String toString() {
            // The "buffer" label prints size, the byte count, not the array, and isCodecConfig is
            // not shown: flags 1, size 512, timestamp 40 gives "flags:1, buffer:512, timestamp:40,
            // isKey:true".
            return String.format("flags:%d, buffer:%d, timestamp:%d, isKey:%s",
                    flags, size, timestamp, isKey ? "true" : "false");
        }
    }

    public static class IdLanguage {
        public int id = 0;
        public String language = "";
        public String name = "";

        public IdLanguage(int id, String language, String name) {
            this.id = id;
            this.language = language;
            this.name = name;
        }

        @Override
        public String toString() {
            // An id of 2, language "eng" and name "Main" give "2:eng:Main".
            return String.format("%d:%s:%s", id, language, name);
        }
    }

    public static class IdBitrate {
        public int id = 0;
        public int bitrate = 0;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }

        @Override
        public String toString() {
            // A negative id marks the automatic choice: id -1 with bitrate 1500000 shows "Auto -
            // 1500Kbps", and with bitrate 0 just "Auto".
            if (id < 0) {// auto
                if (bitrate > 0) {
                    return String.format("Auto - %dKbps", bitrate / 1000);
                } else {
                    return "Auto";
                }
            } else {
                // Integer division truncates, so id 3 with bitrate 999 shows "0Kbps".
                return String.format("%dKbps", bitrate / 1000);
            }
        }

    }

    public static class VideoSize {
        public int width = 0;
        public int height = 0;

        public VideoSize() {
            width = 0;
            height = 0;
        }

        public VideoSize(int width, int height) {
            setVideoSize(width, height);
        }

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height; 
        }
    }

    public static class SeekRange {
        public long beginTime = 0;
        public long endTime = 0;

        public SeekRange() {
            beginTime = 0;
            endTime = 0;
        }

        public SeekRange(long beginTime, long endTime) {
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        /**
         * Package-private. A range needs a non-negative begin and an end strictly after it, so the
         * default 0..0 and a range of 5000..5000 are invalid, while 0..1 is valid.
         */
        boolean isValid() {
            return beginTime >= 0 && endTime > beginTime;
        }
    }

    public static interface EventTrigger {
        boolean updatePosition(long positionMs);
    }

    public static class PlayerInfo {
        public int videoWidth = 0;
        public int videoHeight = 0;
        public int playingBitrate = 0;
        public long bytesLoaded = 0;
        public int displayFrameCount = 0;
        public int discardSampleCount = 0;
        public int dropFrameCount = 0;
        /**
         * This starts at -1 and prints as "-1%", while every other number in this holder starts at
         * 0.
         */
        public int bufferingPercent = -1;
        public long bufferDuration = 0;
        public String downloadUrl = "";
        public long downloadReadBytes = 0;
        public long downloadTotalBytes = 0;
        public int downloadSpeed = 0;
        public String videoCodec = "";

        @Override
        public String toString() {
            // Builds one line per field, each ended by "\n"; the 4096 capacity is only a starting
            // size and grows if a long URL needs more.
            StringBuffer strBuffer = new StringBuffer(4096);
            strBuffer.append("Video Size : ").append(videoWidth)
                    .append(" x ").append(videoHeight).append("\n");
            // Integer division, so a playingBitrate of 2499999 prints as 2499 Kbps.
            strBuffer.append("Playing Bitrate : ").append(playingBitrate / 1000)
                    .append(" Kbps").append("\n");
            strBuffer.append("Bytes Loaded : ").append(bytesLoaded).append("\n");
            strBuffer.append("Display Frames : ").append(displayFrameCount)
                    .append("\n");
            strBuffer.append("Discard Samples : ").append(discardSampleCount)
                    .append("\n");
            strBuffer.append("Dropped Frames : ").append(dropFrameCount)
                    .append("\n");
            strBuffer.append("Buffering Percent : ").append(bufferingPercent)
                    .append("%").append("\n");
            strBuffer.append("Buffer Duration : ").append(bufferDuration)
                    .append(" ms").append("\n");
            strBuffer.append("Download Url : ").append(downloadUrl).append("\n");
            strBuffer.append("Download Progesss : ").append(downloadReadBytes)
                    .append("/").append(downloadTotalBytes).append("\n");
            strBuffer.append("Download Speed : ").append(downloadSpeed)
                    .append(" Kbps").append("\n");
            strBuffer.append("Video Codec : ").append(videoCodec).append("\n");

            return strBuffer.toString();
        }
    }

    public static class DownloadError {
        public int m3u8Count = 0;
        public int tsCount = 0;
        public int keyCount = 0;
        public String description = "";

        @Override
        public String toString() {
            // keyCount goes through %s, which prints an int as its decimal digits, so counts 1, 3,
            // 0 with description "timeout" give "m3u8:1, ts:3, key:0, description:timeout".
            return String.format("m3u8:%d, ts:%d, key:%s, description:%s",
                    m3u8Count, tsCount, keyCount, description);
        }
    }
    /**
     * Fields are package-private, so only code in com.garlavo.media.core can reach them. Each list
     * holds strings for one playback stage, and there is one boolean for each stage from start to
     * complete. All booleans start false and both ids start at -1.
     */
    public static class DoubleClickCMD
    {
        long adID = -1;
        long sequenceIndex = -1;
        List<String> impression = new ArrayList<String>();
        List<String> creativeView = new ArrayList<String>();
        List<String> start = new ArrayList<String>();
        List<String> firstQuartile = new ArrayList<String>();
        List<String> midpoint = new ArrayList<String>();
        List<String> thirdQuartile = new ArrayList<String>();
        List<String> complete = new ArrayList<String>();

        boolean isStartSend = false;
        boolean isFirstQuartileSend = false;
        boolean isMidPointSend = false;
        boolean isThirdQSend = false;
        boolean isCompleteSend = false;
    }
    /**
     * Package-private holder: a sequence index that starts at -1 and a list of tag strings that
     * starts empty.
     */
    public static class UnKnownTag
    {
        long sequenceIndex = -1;
        List<String> tags = new ArrayList<String>();
    };

    public static class KeyValue {
        public String key = "";
        public String value = "";

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public boolean isSameKey(String key) {
            // Matching ignores case, so a key of "Content-Type" matches "content-type"; a null
            // argument makes compareToIgnoreCase throw NullPointerException.
            return this.key.compareToIgnoreCase(key) == 0;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class QoSInfo {
        public String serverUrl = "";
        public String siteId = "";
        public String streamDescription = "";
        public String productId = "";
        public String cDNName = "";
        public String windowMode = "";
        public String userId = "";
        /**
         * progId and gameId default to -1, while the public string fields default to empty.
         */
        public int progId = -1;
        public String progType = "";
        public int gameId = -1;
        public String gameDate = "";
        public String homeTeam = "";
        public String awayTeam = "";

        /**
         * Protected fields are reachable only from this package or a subclass; numeric ones start
         * at -1 and bufferTime starts null, so a reader must check it before iterating.
         */
        protected String streamUrl = "";
        protected String appType = "";
        protected String clientId = "";
        protected String viewId = "";
        protected String deviceType = "";
        protected int streamType = -1;
        protected long streamLength = -1;
        protected long updateInterval = -1;
        protected String os = "";
        protected String player = "";
        protected String networkType = "";
        protected int bandwidth = -1;
        protected int bitrate = -1;
        protected int switchMethod = -1;
        protected int bytesLoaded = -1;
        protected int bytesLoadedDelta = -1;
        protected int bufferLength = -1;
        protected List<Integer> bufferTime = null;
        protected int dropFrameCount = -1;
        protected long startupTime = -1;
        protected long playTime = -1;
    }
}
