/*
 * Runs the SDK's JSON channel listener under Robolectric against hand-built announcement packets
 * and checks the resulting channel lists and listener stats. Each test starts the SDK with a
 * licence naming one venue, content owner and app developer. It builds announcements whose owner
 * and developer match that licence, and shuts the SDK down afterwards so no state crosses tests.
 * The cases cover sorting sessions by source type, repeated and compressed announcements, the
 * per-session licence key for another venue, and pruning of stale channels.
 */
package com.cisco.svm.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.json.SVMJsonChannelListener;
import com.cisco.svm.helpers.StringHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.zip.Deflater;

/** The stadium SDK's channel announcements: parsing, the licence check and pruning. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAnnouncementTest {

    /**
     * Six sessions: one per known source type, one of an unknown type, and one video session
     * without a data rate. The first test expects four channels from them.
     */
    private static final String SESSIONS = "'session': ["
            + "{'session_name': 'Main Camera', 'session_number': 1, 'source_type': 'svm-source', 'data_rate': 1500, 'quality_enable': 1},"
            + "{'session_name': 'CcastTimeLineXML', 'session_number': 10, 'source_type': 'svm-data', 'data_rate': 50},"
            + "{'session_name': 'CcastMedia', 'session_number': 11, 'source_type': 'svm-file', 'data_rate': 500},"
            + "{'session_name': 'Radio', 'session_number': 12, 'source_type': 'svm-audio', 'data_rate': 64},"
            + "{'session_name': 'Odd', 'session_number': 13, 'source_type': 'svm-other', 'data_rate': 64},"
            + "{'session_name': 'No rate', 'session_number': 14, 'source_type': 'svm-source'}]";

    private SVMChannelListener listener;

    @Before
    public void startSdk() throws Exception {
        StadiumVisionMobile.start(RuntimeEnvironment.getApplication());
        // The licence goes into the config before the listener parses anything. The second test
        // builds its key from these same three values.
        StadiumVisionMobile.getConfig().put("license", new JSONObject()
                .put("venueName", "Riverside Stadium").put("contentOwner", "Riverside Athletics").put("appDeveloper", "Riverside Apps"));
        listener = new SVMJsonChannelListener(RuntimeEnvironment.getApplication(), "239.100.255.255", 5432);
    }

    @After
    public void stopSdk() {
        StadiumVisionMobile.shutdown();
    }

    private static String announcement(String venue, String sessions) {
        // The JSON uses single quotes, which the org.json parser accepts; the timestamp also feeds
        // the licence key.
        return "{'version': 2, 'timestamp': 1797000000, 'venue_name': '" + venue + "', 'content_owner': 'Riverside Athletics',"
                + " 'app_developer': 'Riverside Apps', " + sessions + "}";
    }

    private static DatagramPacket packet(int sequence, String json, boolean compressed) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        if (compressed) {
            Deflater deflater = new Deflater();
            deflater.setInput(body);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Deflates in 1 KB steps until the whole zlib stream is written.
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            body = out.toByteArray();
        }
        byte[] data = new byte[8 + body.length];
        data[0] = (byte) (compressed ? 0x10 : 0);
        data[3] = (byte) sequence;
        data[4] = 10;
        data[7] = 5;
        System.arraycopy(body, 0, data, 8, body.length);
        return new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 5432);
    }

    @Test
    public void announcementsBecomeChannelsByType() throws Exception {
        listener.parseAnnouncement(packet(1, announcement("Riverside Stadium", SESSIONS), false));
        assertEquals(1, listener.videoChannels.size());
        SVMChannel main = listener.videoChannels.get(0);
        assertEquals("Main Camera", main.name);
        assertEquals(1500, main.bandwidthKbps);
        assertEquals("10.0.0.5", main.sourceId);
        // A channel's bodyText is the JSON of its own session.
        assertEquals("Main Camera", new JSONObject(main.bodyText).getString("session_name"));
        assertTrue(main.isQualityMonitoringEnabled());
        assertEquals("CcastTimeLineXML", listener.dataChannels.get(0).name);
        assertEquals("CcastMedia", listener.fileChannels.get(0).name);
        assertEquals("Radio", listener.audioChannels.get(0).name);
        // an unknown source type and a session without a data rate are skipped
        assertEquals(4, listener.stats.numChannelsAdded);

        // the same sequence again only refreshes; a compressed announcement adds its sessions
        listener.parseAnnouncement(packet(1, announcement("Riverside Stadium", SESSIONS), false));
        assertEquals(4, listener.stats.numChannelsAdded);
        listener.parseAnnouncement(packet(2, announcement("Riverside Stadium",
                "'session': [{'session_name': 'Sky Cam', 'source_type': 'svm-source', 'data_rate': 1000}]"), true));
        // Sequence 2 is new, so its one session adds a second video channel.
        assertEquals(2, listener.videoChannels.size());
        assertEquals(1, listener.stats.numCompressedMessages);
    }

    @Test
    public void theLicenceCheckDropsAnotherVenuesChannelsUnlessTheirKeyMatches() throws Exception {
        listener.parseAnnouncement(packet(1, announcement("Lakeview Arena",
                "'session': [{'session_name': 'Arena Cam', 'source_type': 'svm-source', 'data_rate': 900, 'field_of_use': 'abc'},"
                + "{'session_name': 'Court Cam', 'source_type': 'svm-source', 'data_rate': 900}]"), false));
        // The announcement names a venue other than the licensed one, so each session needs a
        // matching field_of_use. A wrong value and a missing one both count as mismatches.
        assertEquals(0, listener.videoChannels.size());
        assertEquals(2, listener.stats.numLicenseKeyMismatches);

        // The key is the SHA-1 of a fixed prefix, the session name, the licensed venue, owner and
        // developer, and the announcement timestamp. It uses the licensed venue, not the announced
        // one.
        String key = StringHelper.sha1("StadiumVision" + "Arena Cam" + "Riverside Stadium" + "Riverside Athletics" + "Riverside Apps" + "1797000000");
        listener.parseAnnouncement(packet(2, announcement("Lakeview Arena",
                "'session': [{'session_name': 'Arena Cam', 'source_type': 'svm-source', 'data_rate': 900, 'field_of_use': '" + key + "'}]"), false));
        assertEquals(1, listener.videoChannels.size());
    }

    @Test
    public void channelsNotAnnouncedForThePruneTimeoutArePruned() throws Exception {
        listener.parseAnnouncement(packet(1, announcement("Riverside Stadium", SESSIONS), false));
        // Backdates only the first video channel by one second more than the prune timeout.
        // broadcastChannelLists then drops it, while the data channel announced with it stays.
        listener.videoChannels.get(0).timestampMs -= SVMChannelListener.SVM_DEFAULT_CHANNEL_PRUNE_TIMEOUT_MS + 1000;
        listener.broadcastChannelLists();
        assertEquals(0, listener.videoChannels.size());
        assertEquals(1, listener.dataChannels.size());
        assertEquals(1, listener.stats.numChannelsPruned);
    }
}
