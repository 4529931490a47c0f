/*
 * All numbers start at zero and provider at empty text, so a fresh instance reads as an unknown
 * location.
 */
package com.cisco.svm.location;

/**
 * The device's last known location; latitude and longitude 0 mean unknown.
 */
public class SVMLocation {
    public double latitude;
    public double longitude;
    public double altitude;
    public long time;
    public String provider = "";
    public float accuracy;
    public float speed;
    public float bearing;
}
