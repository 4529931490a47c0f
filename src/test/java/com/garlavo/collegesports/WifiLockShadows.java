/*
 * Replaces toString on Robolectric's Wi-Fi and multicast lock shadows with one built from isHeld
 * alone, keeping the rest of their behaviour.
 */
package com.garlavo.collegesports;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's Wi-Fi locks, as Robolectric's with a description: Robolectric's locks have no binder,
 * which the locks' toString reads, and the stadium SDK logs the description of the locks it holds.
 */
public class WifiLockShadows {

    /**
     * Registered for WifiManager.WifiLock. Only toString differs from the parent shadow, printing
     * for example WifiLock{held=true}.
     */
    @Implements(WifiManager.WifiLock.class)
    public static class WifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Override
        @Implementation
        public String toString() {
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    @Implements(WifiManager.MulticastLock.class)
    public static class MulticastLock extends ShadowWifiManager.ShadowMulticastLock {
        @Override
        @Implementation
        public String toString() {
            return "MulticastLock{held=" + isHeld() + "}";
        }
    }
}
