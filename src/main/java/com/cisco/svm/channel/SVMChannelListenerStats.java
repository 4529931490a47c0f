/*
 * Plain int counters with no logic of their own: all start at zero and are read and changed
 * through the public fields directly.
 */
package com.cisco.svm.channel;

/**
 * Counters kept by the channel listener while it receives announcements.
 */
public class SVMChannelListenerStats {
    public int numReceivedMessages;
    public int numAnnouncementsMissed;
    public int numMalformedPackets;
    public int numIpv4Messages;
    public int numIpv6Messages;
    public int numStreamerNotAllowedMessages;
    public int numCompressedMessages;
    public int numInvalidJsonMessages;
    public int numAnnouncementVersionMismatches;
    public int numLicenseKeyMismatches;
    public int numChannelsAdded;
    public int numChannelsPruned;
}
