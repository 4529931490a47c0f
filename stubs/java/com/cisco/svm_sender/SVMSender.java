/*
 * A daemon thread rereads the stream file each second and sends its trimmed text in a UDP packet
 * with an 8-byte header to the loopback announce port. The sequence goes up only when the text
 * changes and wraps after 127. A missing or unreadable file sends nothing that second. stop clears
 * the thread field and interrupts the thread, which ends the loop.
 */
package com.cisco.svm_sender;

import android.os.Environment;

import com.cisco.svm.app.StadiumVisionMobile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for the SDK's local test sender (not served). The real one replays a recorded venue
 * stream as multicast; this one replays the stream file's channel announcement, a JSON object in
 * the form SVMJsonChannelListener parses, once a second as an announcement packet to the
 * listener's port (the SDK config's announce_port) on 127.0.0.1 only. It computes no
 * field-of-use key: its channels pass the SDK's licence check only where the venue, content owner
 * and app developer they announce match the licence the app has set.
 */
public class SVMSender {

    private static final int DEFAULT_ANNOUNCE_PORT = 5432;
    private static final long INTERVAL_MS = 1000;

    private volatile Thread mThread;

    /**
     * @param streamFile the recorded stream; a path under /sdcard is read from the device's
     *            external storage, as on a device
     */
    public void start(String streamFile) {
        stop();
        final File file = resolve(streamFile);
        Thread thread = new Thread("svm-sender") {
            @Override
            public void run() {
                announce(file, this);
            }
        };
        thread.setDaemon(true);
        mThread = thread;
        thread.start();
    }

    public void stop() {
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void announce(File file, Thread self) {
        String last = null;
        int sequence = 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            while (mThread == self) {
                String announcement = read(file);
                if (announcement != null) {
                    if (!announcement.equals(last)) {
                        last = announcement;
                        sequence = (sequence + 1) & 0x7F;
                    }
                    byte[] packet = packet(sequence, announcement);
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port()));
                }
                Thread.sleep(INTERVAL_MS);
            }
        } catch (IOException | InterruptedException e) {
            // stopped, or the socket failed: the sender stops announcing
        }
    }

    /** flags (0: IPv4, not compressed), a 24-bit sequence number, the source address, the JSON. */
    private static byte[] packet(int sequence, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        byte[] address = InetAddress.getLoopbackAddress().getAddress();
        byte[] packet = new byte[8 + body.length];
        packet[0] = 0;
        packet[1] = (byte) (sequence >> 16);
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        System.arraycopy(address, 0, packet, 4, 4);
        System.arraycopy(body, 0, packet, 8, body.length);
        return packet;
    }

    private static int port() {
        JSONObject config = StadiumVisionMobile.getConfig();
        return config != null ? config.optInt("announce_port", DEFAULT_ANNOUNCE_PORT) : DEFAULT_ANNOUNCE_PORT;
    }

    private static File resolve(String path) {
        String sdcard = "/sdcard/";
        return path.startsWith(sdcard)
                ? new File(Environment.getExternalStorageDirectory(), path.substring(sdcard.length()))
                : new File(path);
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int count = 0;
            while (count < data.length) {
                int read = in.read(data, count, data.length - count);
                if (read < 0) {
                    break;
                }
                count += read;
            }
            return new String(data, 0, count, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        }
    }
}
