/*
 * Reads addresses straight from the device's network interfaces and turns an access point BSSID
 * into display text.
 */
package com.cisco.svm.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SVMNetUtils {

    /** The first IPv4 address of this device outside loopback, or "" when it has none. */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them; the
            // first IPv4 address that is not loopback wins, so IPv6 addresses are always skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "";
    }

    /**
     * The name shown for the access point with this BSSID. The venue publishes no names, so an
     * access point is known by its BSSID; "--" when there is none.
     */
    public static String getWifiApName(String bssId) {
        // Both null and empty BSSIDs give "--".
        return bssId != null && bssId.length() > 0 ? bssId : "--";
    }
}
