/*
 * Parses multicast channel announcements from streamers. Each datagram carries a small binary
 * header (flags, a 24-bit sequence number and a 4- or 8-byte source address), then a JSON body
 * that may be deflate-compressed. parseAnnouncement decodes the header and checks the source with
 * the inventory manager. It skips bodies whose sequence matches the last one seen from that
 * source, turns each entry of the body's session array into an SVMChannel in one of the inherited
 * video, data, audio, file or probe lists, and then rebroadcasts those lists. The per-source
 * sequence map is the shared state: stopping or an SVMConfigChanged broadcast clears it, and
 * removing a channel drops its source's entry, so the next announcement is parsed in full.
 */
package com.cisco.svm.channel.json;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.channel.SVMChannelListener;
import com.cisco.svm.channel.SVMChannelUtils;
import com.cisco.svm.inventory.SVMInventoryManager;
import com.cisco.svm.inventory.SVMStreamer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVMJsonChannelListener extends SVMChannelListener {
    private static final boolean LDBG = true;

    private static final String LTAG = "CISCO-NET-CHANNEL-LISTENER";

    /**
     * Bit masks tested against the first header byte: 0x10 marks a deflate-compressed body and
     * 0x20 an 8-byte address instead of a 4-byte one. The byte is sign-extended when read, but
     * that only sets bits above bit 7, so these tests are unaffected.
     */
    public final int SVM_JSON_HEADER_FLAGS_COMPRESSION_BIT = 1 << 4;
    public final int SVM_JSON_HEADER_FLAGS_ADDRESS_TYPE_BIT = 1 << 5;
    /**
     * Number of header bytes that hold the streamer address for each address type; the payload
     * starts right after them.
     */
    public final int SVM_JSON_HEADER_IPV4_ADDRESS_LENGTH = 4;
    public final int SVM_JSON_HEADER_IPV6_ADDRESS_LENGTH = 8;

    /**
     * Last parsed message sequence per streamer address string. If the incoming sequence equals
     * the stored one, the body is skipped; if there is no entry, the body is parsed in full.
     */
    protected HashMap<String, Integer> lastSequenceByAddress;
    private BroadcastReceiver configChangedReceiver;

    public SVMJsonChannelListener(Context context, String multicastAddress, int multicastPort) {
        super(context, multicastAddress, multicastPort);
        lastSequenceByAddress = new HashMap<String, Integer>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerConfigChangedReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forgetting all sequences means that after a restart the first announcement from each
        // streamer is parsed fully instead of being taken as a repeat.
        lastSequenceByAddress.clear();
        unregisterConfigChangedReceiver();
    }

    /**
     * Creates a new receiver on each call and registers it for the SVMConfigChanged action; when
     * it fires, it empties the sequence map so that every streamer's next announcement is
     * reparsed.
     */
    private void registerConfigChangedReceiver() {
        configChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastSequenceByAddress.clear();
            }
        };

        IntentFilter configChangedIntentFilter = new IntentFilter();
        configChangedIntentFilter.addAction("SVMConfigChanged");
        // not exported: only this app's own broadcasts reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(configChangedReceiver, configChangedIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the export flag is not available, so the receiver is guarded by a
            // permission named from the package name plus a suffix, and only senders holding that
            // permission can deliver the action.
            context.registerReceiver(configChangedReceiver, configChangedIntentFilter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
        }
    }

    private void unregisterConfigChangedReceiver() {
        // Any exception from unregistering, such as the IllegalArgumentException Android throws
        // for a receiver that is not registered, is logged and swallowed so that stopping carries
        // on.
        try {
            context.unregisterReceiver(configChangedReceiver);
        } catch (Exception e) {
            Log.d(LTAG, "could not unregister configChangedReceiver; exception");
        }
    }

    @Override
    protected ParseStatus parseAnnouncement(DatagramPacket datagramPacket) {
        stats.numReceivedMessages++;

        ParseStatus result = ParseStatus.OK;

        byte[] socketBuffer = datagramPacket.getData();
        int packetLength = datagramPacket.getLength();
        InetAddress srcMulticastAddress = datagramPacket.getAddress();

        // Packets shorter than 10 bytes are rejected before any header byte is read, and only the
        // malformed-packet counter moves.
        if (socketBuffer == null || packetLength < 10) {
            stats.numMalformedPackets++;
            if (true)
                Log.d(LTAG, "invalid parameters given to json channel parser");
            return ParseStatus.ERROR;
        }

        int offset = 0;
        int headerFlags = socketBuffer[offset++];
        // The sequence is three big-endian bytes, each masked to unsigned. Bytes 01 02 03 give
        // 0x010203 = 66051, so the range is 0 to 16777215.
        int messageSequence = ((socketBuffer[offset++] & 0xFF) << 16) | ((socketBuffer[offset++] & 0xFF) << 8)
                | (socketBuffer[offset++] & 0xFF);
        int compressedAddressLength;

        String sourceAddress;
        if ((headerFlags & SVM_JSON_HEADER_FLAGS_ADDRESS_TYPE_BIT) == 0) {
            stats.numIpv4Messages++;
            compressedAddressLength = SVM_JSON_HEADER_IPV4_ADDRESS_LENGTH;
            // Each address byte is printed as an unsigned decimal, so C0 A8 01 0A becomes
            // 192.168.1.10. This string keys the inventory lookups, the sequence map and every
            // channel's sourceId.
            sourceAddress = String.format("%d.%d.%d.%d", socketBuffer[offset] & 0xFF,
                    socketBuffer[offset + 1] & 0xFF, socketBuffer[offset + 2] & 0xFF,
                    socketBuffer[offset + 3] & 0xFF);
            offset += compressedAddressLength;
        } else {
            stats.numIpv6Messages++;
            compressedAddressLength = SVM_JSON_HEADER_IPV6_ADDRESS_LENGTH;
            // The 8-byte form joins eight unsigned decimal byte values with colons, so bytes 00 01
            // 00 00 00 00 00 0A become 0:1:0:0:0:0:0:10.
            sourceAddress = String.format("%d:%d:%d:%d:%d:%d:%d:%d", socketBuffer[offset] & 0xFF,
                    socketBuffer[offset + 1] & 0xFF, socketBuffer[offset + 2] & 0xFF,
                    socketBuffer[offset + 3] & 0xFF, socketBuffer[offset + 4] & 0xFF,
                    socketBuffer[offset + 5] & 0xFF, socketBuffer[offset + 6] & 0xFF,
                    socketBuffer[offset + 7] & 0xFF);
            offset += compressedAddressLength;
        }

        SVMInventoryManager svmim = StadiumVisionMobile.getInventoryManager();
        boolean isFound = svmim.isStreamerRegistered(sourceAddress);
        boolean isAllowed = svmim.isStreamerAllowed(sourceAddress);

        if (LDBG)
            Log.i(LTAG, "Announcement from " + srcMulticastAddress.getHostAddress() + " with address "
                    + sourceAddress + " isFound " + isFound + " and isAllowed " + isAllowed);

        // An unregistered streamer has any stale sequence dropped, so its announcement cannot be
        // mistaken for a repeat.
        if (!isFound) {
            if (true)
                Log.i(LTAG, "New streamer from " + srcMulticastAddress.getHostAddress() + " with address "
                        + sourceAddress);
            lastSequenceByAddress.remove(sourceAddress);
        }
        // The timestamp update and the discovery broadcast run for every packet that passes the
        // length check, before the allow and duplicate checks.
        updateAnnouncementTimestamp(sourceAddress);
        notifyStreamerDiscovered(sourceAddress);

        // A disallowed streamer still counts as discovered, but its channels are not parsed and
        // its sequence is removed. Once it is allowed, its next announcement is parsed even if the
        // sequence did not change.
        if (!isAllowed) {
            stats.numStreamerNotAllowedMessages++;
            lastSequenceByAddress.remove(sourceAddress);
            return ParseStatus.OK;
        }

        long nowMillis = System.currentTimeMillis();
        Integer lastReceivedMessageSequence = lastSequenceByAddress.get(sourceAddress);

        if (lastReceivedMessageSequence != null && lastReceivedMessageSequence == messageSequence) {
            // received identical message from this streamer
            // don't parse again, only refresh the channel timestamps
            if (isAllowed) {
                refreshChannelTimestamps(messageSequence, sourceAddress);
            }
            // Returning here skips the channel-list broadcasts and the streamer info broadcast, so
            // a repeat only refreshes timestamps.
            return ParseStatus.OK;
        } else if (true)
            Log.i(LTAG, "New announcement from " + srcMulticastAddress.getHostAddress() + " with address "
                    + sourceAddress + " and sequence " + Integer.toString(messageSequence));

        JSONObject jsonMessage;
        if ((headerFlags & SVM_JSON_HEADER_FLAGS_COMPRESSION_BIT) == 0) {
            jsonMessage = null;
            // When uncompressed, the payload is every byte after the address up to the packet
            // length, decoded with the platform default charset.
            String message = new String(socketBuffer, offset, packetLength - offset);
            try {
                jsonMessage = new JSONObject(message);
            } catch (JSONException e) {
                stats.numInvalidJsonMessages++;
                if (true)
                    Log.i(LTAG, "Could not parse the JSON channel announcement; invalid format");
                return ParseStatus.ERROR;
            }
        } else {
            stats.numCompressedMessages++;
            // Inflated output is limited to a 64 KiB buffer, and a single inflate call fills as
            // much of it as the input yields.
            byte[] outputBuffer = new byte[65536];
            Inflater inflater = new Inflater();
            inflater.setInput(socketBuffer, offset, packetLength - offset);
            int inflatedLength;
            try {
                inflatedLength = inflater.inflate(outputBuffer);
            } catch (DataFormatException e) {
                if (true) {
                    Log.i(LTAG, "Could not inflate the JSON channel announcement; invalid format");
                }
                return ParseStatus.ERROR;
            }
            inflater.end();

            jsonMessage = null;
            String message = new String(outputBuffer);
            if (true) {
                Log.d(LTAG, String.format("Inflate announcement from %d bytes to %d bytes", packetLength
                        - offset, inflatedLength));
            }
            try {
                jsonMessage = new JSONObject(message);
            } catch (JSONException e) {
                stats.numInvalidJsonMessages++;
                if (true)
                    Log.i(LTAG, "Could not parse the JSON channel announcement; invalid format");
                return ParseStatus.ERROR;
            }
        }

        // track the latest message sequence received
        lastSequenceByAddress.put(sourceAddress, new Integer(messageSequence));

        // The sequence was recorded just above, after decoding succeeded but before the checks
        // below. A body rejected for its version or session array is therefore still skipped when
        // repeated with the same sequence, while a body that failed to decode is not.
        try {
            if (!jsonMessage.has("version")) {
                stats.numAnnouncementVersionMismatches++;
                result = ParseStatus.ERROR;
                if (LDBG)
                    Log.d(LTAG, "ERROR: announced channel does not contain 'version' property");
                return result;
            }
            int version = jsonMessage.getInt("version");
            // Only versions 1 and 2 are accepted, and both are read the same way below.
            if (version < 1 || version > 2) {
                stats.numAnnouncementVersionMismatches++;
                result = ParseStatus.ERROR;
                if (LDBG)
                    Log.d(LTAG, "ERROR: unsupported annoucement message version '" + version + "'");
                return result;
            }

            String sessionName;
            String dataRateString;
            String sessionNumberString;

            long serverTimestampS = 0;
            long serverTimestampMs = 0;

            // The server timestamp arrives in seconds. A value of 1000 becomes 1000000 ms, and if
            // the local clock reads 999500 ms the broadcast offset is +500 ms. Without the field,
            // serverTimestampS stays 0.
            if (jsonMessage.has("timestamp")) {
                serverTimestampS = jsonMessage.getLong("timestamp");
                // Convert time from seconds to millisecond
                serverTimestampMs = serverTimestampS * 1000l;
                long timestampOffset = serverTimestampMs - nowMillis;
                notifyServerTimestamp(nowMillis, serverTimestampMs, timestampOffset);
            }

            // Venue, owner and developer default to empty strings and are copied into every
            // channel built from this message.
            String venueName = "";
            if (jsonMessage.has("venue_name")) {
                venueName = jsonMessage.getString("venue_name");
            }

            String contentOwner = "";
            if (jsonMessage.has("content_owner")) {
                contentOwner = jsonMessage.getString("content_owner");
            }

            String appDeveloper = "";
            if (jsonMessage.has("app_developer")) {
                appDeveloper = jsonMessage.getString("app_developer");
            }

            // Without a session array the method returns ERROR before notifying streamer info or
            // broadcasting any list.
            if (!jsonMessage.has("session")) {
                stats.numInvalidJsonMessages++;
                result = ParseStatus.ERROR;
                if (LDBG)
                    Log.d(LTAG, "ERROR: announced channel does not contain 'session' array property");
                return result;
            }

            JSONArray sessionJsonArray = jsonMessage.getJSONArray("session");
            // Each session entry becomes at most one channel. An entry that lacks a required field
            // or has an unknown source_type is skipped with continue rather than failing the whole
            // message, but a JSONException from any read leaves the loop for the catch below.
            for (int i = 0; i < sessionJsonArray.length(); i++) {
                JSONObject sessionJsonObject = sessionJsonArray.getJSONObject(i);
                if (sessionJsonObject == null)
                    continue;

                // The session number defaults to 0 when absent, and it forms part of the identity
                // used by findChannelInList.
                int sessionNumber = 0;

                if (!sessionJsonObject.has("session_name")) {
                    if (LDBG)
                        Log.d(LTAG, "ERROR: announced channel does not contain 'session_name' property");
                    continue;
                }
                sessionName = sessionJsonObject.getString("session_name");
                if (sessionJsonObject.has("session_number")) {
                    sessionNumberString = sessionJsonObject.getString("session_number");
                    if (sessionNumberString != null) {
                        sessionNumber = Integer.parseInt(sessionNumberString);
                    }
                }

                if (!sessionJsonObject.has("source_type")) {
                    if (LDBG)
                        Log.d(LTAG, "ERROR: announced channel does not contain 'session_name' property");
                    continue;
                }
                String sourceType = sessionJsonObject.getString("source_type");
                if (sourceType == null) {
                    if (LDBG)
                        Log.d(LTAG, "ERROR: no value given for 'source_type' property");
                    continue;
                }

                // channel types: 1 = video, 2 = data, 3 = audio, 4 = file, 5 = probe
                int channelType = 0;
                // svm-data and svm-object both map to type 2, so both land in dataChannels.
                if (sourceType.equals("svm-source")) {
                    channelType = 1;
                } else if (sourceType.equals("svm-data")) {
                    channelType = 2;
                } else if (sourceType.equals("svm-object")) {
                    channelType = 2;
                } else if (sourceType.equals("svm-file")) {
                    channelType = 4;
                } else if (sourceType.equals("svm-audio")) {
                    channelType = 3;
                } else if (sourceType.equals("probe")) {
                    channelType = 5;
                } else {
                    if (LDBG)
                        Log.d(LTAG, "ERROR: unsupported 'source_type' property = '" + sourceType + "'");
                    continue;
                }

                int bandwidthKbps = 0;
                if (!sessionJsonObject.has("data_rate")) {
                    if (LDBG)
                        Log.d(LTAG, "ERROR: announced channel does not contain 'data_rate' property");
                    continue;
                }
                // data_rate is read as a string and parsed as an integer number of kbps.
                dataRateString = sessionJsonObject.getString("data_rate");
                if (dataRateString != null) {
                    bandwidthKbps = Integer.parseInt(dataRateString);
                }

                int qualityMonitoringLevel = 0;
                if (sessionJsonObject.has("quality_enable")) {
                    qualityMonitoringLevel = sessionJsonObject.getInt("quality_enable");
                }

                // optional field-of-use key
                String fieldOfUseKey = "";
                if (sessionJsonObject.has("field_of_use")) {
                    fieldOfUseKey = sessionJsonObject.getString("field_of_use");
                }

                // Every channel's sourceId is the streamer address, which lets
                // broadcastChannelLists clear that streamer's sequence when the channel is
                // removed. announcementTimestamp holds the raw seconds value, or "0" when absent.
                String sourceId = sourceAddress;
                String announcementTimestamp = String.valueOf(serverTimestampS);

                SVMChannel currentChannel = new SVMChannel();
                currentChannel.type = channelType;
                currentChannel.name = sessionName;
                currentChannel.msgSeqNum = messageSequence;
                currentChannel.bandwidthKbps = bandwidthKbps;
                currentChannel.sessionNum = sessionNumber;
                currentChannel.bodyText = sessionJsonObject.toString();
                // timestampMs is the local receive time, not the server time; this is the value
                // refreshed on repeats and on matches below.
                currentChannel.timestampMs = nowMillis;
                currentChannel.sourceId = sourceId;
                currentChannel.venueName = venueName;
                currentChannel.contentOwner = contentOwner;
                currentChannel.appDeveloper = appDeveloper;
                currentChannel.fieldOfUseKey = fieldOfUseKey;
                currentChannel.announcementTimestamp = announcementTimestamp;
                currentChannel.qualityMonitoringLevel = qualityMonitoringLevel;

                if (LDBG)
                    Log.d(LTAG, "Attempting to add channel: " + currentChannel);

                // Licensing is checked per channel; unlicensed channels are counted and skipped
                // without affecting the other sessions in the message.
                if (!SVMChannelUtils.isChannelLicensed(currentChannel)) {
                    if (LDBG)
                        Log.d(LTAG, "Channel not licensed: " + currentChannel);
                    stats.numLicenseKeyMismatches++;
                    if (LDBG)
                        Log.d(LTAG, "Invalid channel license for channel '" + currentChannel.name
                                + "'; ignoring");
                    continue;
                }

                if (LDBG)
                    Log.d(LTAG, "Adding JSON Channel:" + "\nname = " + sessionName + ", sessionNum = "
                            + sessionNumber + ", source_type = " + sourceType + ", bandwidthKbps = "
                            + bandwidthKbps + ", bodyText = " + sessionJsonObject.toString()
                            + ", msgSeqNum = " + messageSequence);

                ArrayList<SVMChannel> channelList;
                // Selects the inherited list by type. Type 2 falls through to the final else and
                // goes to dataChannels.
                if (channelType == 1) {
                    channelList = videoChannels;
                } else if (channelType == 4) {
                    channelList = fileChannels;
                } else if (channelType == 5) {
                    channelList = probeChannels;
                } else if (channelType == 3) {
                    channelList = audioChannels;
                } else {
                    channelList = dataChannels;
                }

                // Matching is by name and session number only, so a channel with the same name and
                // number from another streamer counts as already present. In that case only its
                // timestamp and sequence are refreshed, and its sourceId, body and other fields
                // keep their old values.
                SVMChannel foundChannel = findChannelInList(currentChannel, channelList);
                if (foundChannel != null) {
                    if (LDBG)
                        Log.d(LTAG, "Channel already in channel list: " + currentChannel);
                    // refresh timestamp
                    foundChannel.timestampMs = nowMillis;
                    // adopt the newest message sequence as the active one for the channel
                    foundChannel.msgSeqNum = messageSequence;
                } else {
                    if (LDBG)
                        Log.d(LTAG, "Channel " + currentChannel + " added to channel list: " + channelType);
                    stats.numChannelsAdded++;
                    channelList.add(currentChannel);
                }
            } // iterate over session array
        } catch (JSONException e) {
            // The exception is only printed. result stays as it was (OK at this point), and
            // processing continues to streamer info and the broadcasts, keeping any channels added
            // before the failure.
            e.printStackTrace();
        }

        // track any information about the streamer itself
        notifyStreamerInfo(sourceAddress, jsonMessage);

        // All five lists are broadcast after every announcement that reaches this point, whether
        // or not any list changed.
        broadcastProbeChannels();
        broadcastVideoChannels();
        broadcastDataChannels();
        broadcastFileChannels();
        broadcastAudioChannels();

        return result;
    }

    /**
     * Linear scan that returns the first entry with an equal name and sessionNum, or null; type
     * and source are not compared. foundChannel.name must be non-null for equals to be called.
     */
    SVMChannel findChannelInList(SVMChannel foundChannel, ArrayList<SVMChannel> channelList) {
        Iterator<SVMChannel> it = channelList.iterator();
        while (it.hasNext()) {
            SVMChannel channelInList = it.next();
            if (foundChannel.name.equals(channelInList.name)
                    && foundChannel.sessionNum == channelInList.sessionNum) {
                return channelInList;
            }
        }
        return null;
    }

    @Override
    protected ArrayList<SVMChannel> broadcastChannelLists() {
        // The base class returns the channels it removed. Forgetting each one's source sequence
        // makes that streamer's next announcement a full parse, so removed channels can be
        // re-added even if the sequence is unchanged.
        ArrayList<SVMChannel> removedChannels = super.broadcastChannelLists();
        for (SVMChannel ch : removedChannels) {
            lastSequenceByAddress.remove(ch.sourceId);
        }
        return removedChannels;
    }

    /**
     * Broadcasts an SVMStreamer built only from the address; a null address is logged instead of
     * broadcast.
     */
    protected void notifyStreamerDiscovered(String ipAddress) {
        if (ipAddress != null) {
            SVMStreamer streamer = new SVMStreamer(ipAddress);

            Intent intent = new Intent("com.cisco.sv.STREAMER_DISCOVERED_INTENT_TAG");
            intent.putExtra("com.cisco.sv.STREAMER_DISCOVERED_OBJECT_TAG", streamer);
            context.sendBroadcast(intent);
        } else {
            if (LDBG)
                Log.e(LTAG, "Cannot send streamer discovered notification: invalid ip-address given");
        }
    }

    /**
     * Builds an SVMStreamer from the address plus optional stats settings in the top-level body:
     * an upload URL, and sample and publish intervals given as decimal strings. If a JSON read
     * fails midway, the settings already applied are kept and the broadcast still goes out.
     */
    protected void notifyStreamerInfo(String ipAddress, JSONObject jsonObject) {
        if (ipAddress != null && jsonObject != null) {
            SVMStreamer streamer = new SVMStreamer(ipAddress);

            try {
                if (jsonObject.has("stat_reporting")) {
                    String uploadUrl = jsonObject.getString("stat_reporting");
                    streamer.setStatsUploadUrl(uploadUrl);
                }
                if (jsonObject.has("stat_sample_interval_ms")) {
                    String sampleIntervalString = jsonObject.getString("stat_sample_interval_ms");
                    if (sampleIntervalString != null) {
                        int sampleIntervalMs = Integer.parseInt(sampleIntervalString);
                        streamer.setStatsSampleIntervalMs(sampleIntervalMs);
                    }
                }
                if (jsonObject.has("stat_publish_interval_ms")) {
                    String publishIntervalString = jsonObject.getString("stat_publish_interval_ms");
                    if (publishIntervalString != null) {
                        int publishIntervalMs = Integer.parseInt(publishIntervalString);
                        streamer.setStatsPublishIntervalMs(publishIntervalMs);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent("com.cisco.sv.STREAMER_INFO_INTENT_TAG");
            intent.putExtra("com.cisco.sv.STREAMER_INFO_OBJECT_TAG", streamer);
            context.sendBroadcast(intent);

        } else {
            if (LDBG)
                Log.e(LTAG, "Cannot send streamer info notification: invalid input parameters");
        }
    }

    /**
     * Broadcasts the local receive time, the server time in ms and their difference (server minus
     * local); a positive offset means the server clock is ahead.
     */
    void notifyServerTimestamp(long localTimestampMs, long updatedServerTimestamp, long timestampOffset) {
        Intent updatedServerTimeIntent = new Intent("com.cisco.svm.UPDATED_SERVER_TIMESTAMP");
        updatedServerTimeIntent.putExtra("localTimestampMs", localTimestampMs);
        updatedServerTimeIntent.putExtra("serverTimestampMs", updatedServerTimestamp);
        updatedServerTimeIntent.putExtra("timestampOffsetMs", timestampOffset);
        context.sendBroadcast(updatedServerTimeIntent);
    }
}
