/*
 * Static helpers the players use to parse a multi-CDN byte list, request audio focus, classify a
 * data source by its URI, and read a stream into text.
 */
package com.garlavo.media.control.util;

import android.content.Context;
import android.media.AudioManager;

import com.garlavo.media.control.MultiCDNBytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data-source checks and small I/O helpers for the players.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    /** Parses "host,bytes" entries separated by ';'; null when there are none. */
    public static MultiCDNBytes[] parseMultiCDNBytes(String text) {
        if (text == null) {
            return null;
        }
        List<MultiCDNBytes> result = new ArrayList<MultiCDNBytes>();
        for (String entry : text.split(";")) {
            // Splits at the last comma, so the host part may itself contain commas. An entry with
            // no comma, or a comma at index 0, is skipped, so "h1,100;h2,x;h3" gives only h1 with
            // 100.
            int comma = entry.lastIndexOf(',');
            if (comma > 0) {
                try {
                    result.add(new MultiCDNBytes(entry.substring(0, comma).trim(), Long.parseLong(entry.substring(comma + 1).trim())));
                } catch (NumberFormatException e) {
                    // an entry without a byte count is skipped
                }
            }
        }
        return result.isEmpty() ? null : result.toArray(new MultiCDNBytes[result.size()]);
    }

    /** Asks other apps to stop their audio, since media is about to play. */
    @SuppressWarnings("deprecation")
    public static void pauseAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Requests lasting focus with no listener, so this app is never told when another app
            // takes the focus back.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /** A file on the device: no scheme, or file or content. */
    public static boolean isLocalDataSource(URI uri) {
        String scheme = uri.getScheme();
        // A URI without a scheme, such as a bare file path, counts as local.
        return scheme == null || "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
    }

    public static boolean isMP4DataSource(URI uri) {
        // URI.getPath leaves out the query and fragment, and path lowercases the result, so
        // "/v/CLIP.MP4?t=1" matches.
        return path(uri).endsWith(".mp4");
    }

    public static boolean isM3u8DataSource(URI uri) {
        return path(uri).endsWith(".m3u8");
    }

    /** Reads the stream to its end as UTF-8 text and closes it; null when it cannot be read. */
    public static String readDataFromStream(InputStream is) {
        // The resource statement closes the stream both on success and on a read failure.
        try (InputStream in = is) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static String path(URI uri) {
        String path = uri.getPath();
        // A URI with no path, such as an opaque one, gives "", so both suffix checks return false.
        return path != null ? path.toLowerCase(Locale.US) : "";
    }
}
