/*
 * Builds a multi-line text summary of playback diagnostics from static fields that other code
 * assigns. Five nested holders each keep their values in static fields and a private
 * StringBuilder, which tostring clears and refills; a piece is added only once its value is set,
 * meaning non-negative or non-empty. The outer tostring clears its own builder and joins the five
 * sections in a fixed order, each ended by CRLF. All state is static and shared by every caller.
 */
package com.garlavo.media.core;

class DebugInfo {
    public static class PlayingInfo {
        public static long startTime = -1;
        public static long stayedTime = -1;
        public static int playingBitrate = -1;
        public static int isAutoSwitch = -1;
        private static StringBuilder result = new StringBuilder(64);

        /**
         * Returns the same builder object every time, so its text is replaced by the next call;
         * call toString on it to keep a copy.
         */
        public static StringBuilder tostring() {
            if (result.length() > 0) {
                result.delete(0, result.length());
            }

            if (playingBitrate >= 0) {
                // Only isAutoSwitch equal to 1 adds the prefix: a bitrate of 2500000 with it set
                // gives " Auto - 2500kbps ".
                if (1 == isAutoSwitch) {
                    result = result.append(" Auto - ").append(playingBitrate / 1000).append("kbps ");
                } else {
                    result = result.append(" ").append(playingBitrate / 1000).append("kbps ");
                }
            }

            // The time pair appears only once startTime is non-negative; stayedTime is printed as
            // it stands, even at -1.
            if (startTime >= 0) {
                result = result.append(" BT:").append(Util.TicksToString(startTime))
                        .append(", CT:").append(Util.TicksToString(stayedTime)).append("kbps ");
            }

            return result;
        }
    }

    public static class VideoInfo {
        public static int width = -1;
        public static int height = -1;
        public static double fps = 0;
        public static int isLive = -1;
        private static StringBuilder result = new StringBuilder(64);

        public static StringBuilder tostring() {
            if (result.length() > 0) {
                result.delete(0, result.length());
            }

            if (isLive >= 0) {
                // Only 1 means live; any other non-negative value, such as 0, prints VOD, and -1
                // prints nothing.
                result = result.append(" ").append((1 == isLive) ? "Live" : "VOD").append(" ");
            }

            if ((width > 0) && (height > 0)) {
                // Height is written before width, and fps only when above 1.0: width 1280, height
                // 720, fps 30.0 gives " 720x1280x30.0 ", and fps 0 gives " 720x1280 ".
                if (fps > 1.0) {
                    result = result.append(" ").append(height).append("x").append(width).append("x").append(fps).append(" ");
                } else {
                    result = result.append(" ").append(height).append("x").append(width).append(" ");
                }
            }

            return result;
        }
    }

    public static class StreamInfo {
        public static String streamUrl = "";
        public static String sourceType = "";
        public static String playerType = "";
        private static StringBuilder result = new StringBuilder(64);

        public static StringBuilder tostring() {
            if (result.length() > 0) {
                result.delete(0, result.length());
            }

            if (streamUrl.length() > 0) {
                result = result.append(" ").append(streamUrl).append(" ");
            }

            // The type pair needs both strings non-empty; the URL still appears on its own.
            if ((sourceType.length() > 0) && (playerType.length() > 0)) {
                result = result.append(sourceType).append(", ").append(playerType);
            }

            return result;
        }
    }

    public static class ControlInfo {
        public static long bufferPercent = -1;
        public static int downloadSpeed = -1;
        private static StringBuilder result = new StringBuilder(64);

        public static StringBuilder tostring() {
            if (result.length() > 0) {
                result.delete(0, result.length());
            }

            if (bufferPercent >= 0) {
                result = result.append(" buffer: ").append(bufferPercent).append("%% ");
            }

            if (downloadSpeed >= 0) {
                result = result.append(" @").append(downloadSpeed).append("kbps ");
            }

            return result;
        }
    }

    public static class DeviceInfo {
        public  static int cpuUsage = -1;
        public  static  int memoryUsage = -1;
        public  static int totalMemory = -1;
        private static StringBuilder result = new StringBuilder(64);

        public static StringBuilder tostring() {
            if (result.length() > 0) {
                result.delete(0, result.length());
            }

            if (cpuUsage >= 0) {
                result = result.append(" t-cpu: ").append(cpuUsage).append("%% ");
            }

            if (memoryUsage >= 0) {
                // Shown as soon as memoryUsage is set; totalMemory is printed as it stands.
                result = result.append(" memory: ").append(memoryUsage).append("/").
                        append(totalMemory).append(" ");
            }

            return result;
        }
    }

    public static String tostring() {
        if (result.length() > 0)
            result.delete(0, result.length());

        // append copies each section's characters at that moment, so the returned String stays the
        // same after the sections are rebuilt.
        return result.append("Stream  Info: ").append(StreamInfo.tostring()).append("\r\n")
                .append("Video   Info: ").append(VideoInfo.tostring()).append("\r\n")
                .append("Playing Info: ").append(PlayingInfo.tostring()).append("\r\n")
                .append("Control Info: ").append(ControlInfo.tostring()).append("\r\n")
                .append("Device  Info: ").append(DeviceInfo.tostring()).append("\r\n").toString();
    }

    private static StringBuilder result = new StringBuilder(512);
}
