/*
 * Holds one streamer server's address, statistics upload URL, sampling and publishing intervals,
 * allowed flag and last-seen time. It travels between components as a Parcelable, with
 * writeToParcel and readFromParcel handling the fields in the same order. The inventory manager
 * clones instances and matches them by IP address.
 */
package com.cisco.svm.inventory;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The SVMStreamer class is designed as a container of streamer properties.
 *
 */
public class SVMStreamer implements Parcelable, Cloneable, Comparable<SVMStreamer> {
    private String ipAddress;
    private String statsUploadUrl;
    private int statsSampleIntervalMs;
    private int statsPublishIntervalMs;
    private boolean allowed;
    private long timestamp;

    public SVMStreamer() {
        this("");
    }
    
    public SVMStreamer(String ipAddress) {
        this.ipAddress = ipAddress;
        this.statsUploadUrl = "";
        // Defaults are sampling every 4000 ms and publishing every 20000 ms; a new object starts
        // out allowed and counted as seen now.
        this.statsSampleIntervalMs = 4 * 1000;
        this.statsPublishIntervalMs = 20 * 1000;
        this.allowed = true;
        this.refreshTimestamp();
    }

    public SVMStreamer(Parcel in) {
        // Constructor defaults apply first, then every field, including the timestamp, is
        // overwritten from the parcel.
        this();
        readFromParcel(in);
    }

    protected void readFromParcel(Parcel in) {
        this.ipAddress = in.readString();
        this.statsUploadUrl = in.readString();
        this.statsSampleIntervalMs = in.readInt();
        this.statsPublishIntervalMs = in.readInt();
        // The flag is sent as one byte, 1 for true and 0 for false, matching the encoding
        // writeToParcel uses.
        this.allowed = in.readByte() == 1 ? true : false;
        this.timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel exactly; a new field must go in at the same
        // position in both.
        dest.writeString(this.ipAddress);
        dest.writeString(this.statsUploadUrl);
        dest.writeInt(this.statsSampleIntervalMs);
        dest.writeInt(this.statsPublishIntervalMs);
        dest.writeByte((byte) (this.allowed ? 1 : 0));
        dest.writeLong(this.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SVMStreamer> CREATOR
        = new Parcelable.Creator<SVMStreamer>() {
        public SVMStreamer createFromParcel(Parcel in) {
            return new SVMStreamer(in);
        }

        public SVMStreamer[] newArray(int size) {
            return null;
        }
    };

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field, so the clone holds the same String references as the
        // original.
        return super.clone();
    }
    
    @Override
    public int compareTo(SVMStreamer another) {
        // Returns 0 when the address, URL and both intervals are equal, so the allowed flag and
        // timestamp never affect ordering; TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(this.ipAddress, another.ipAddress) &&
            TextUtils.equals(this.statsUploadUrl, another.statsUploadUrl) &&
            this.statsSampleIntervalMs == another.statsSampleIntervalMs &&
            this.statsPublishIntervalMs  == another.statsPublishIntervalMs)
            return 0;
        
        // others are ordered by address, upload URL, then sample and publish intervals
        int result = String.valueOf(this.ipAddress).compareTo(String.valueOf(another.ipAddress));
        if (result == 0)
            result = String.valueOf(this.statsUploadUrl).compareTo(String.valueOf(another.statsUploadUrl));
        if (result == 0)
            result = Integer.compare(this.statsSampleIntervalMs, another.statsSampleIntervalMs);
        return result != 0 ? result : Integer.compare(this.statsPublishIntervalMs, another.statsPublishIntervalMs);
    }
    
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getStatsUploadUrl() {
        return statsUploadUrl;
    }

    public void setStatsUploadUrl(String statsUploadUrl) {
        this.statsUploadUrl = statsUploadUrl;
    }

    public int getStatsSampleIntervalMs() {
        return statsSampleIntervalMs;
    }

    public void setStatsSampleIntervalMs(int statsSampleIntervalMs) {
        this.statsSampleIntervalMs = statsSampleIntervalMs;
    }

    public int getStatsPublishIntervalMs() {
        return statsPublishIntervalMs;
    }

    public void setStatsPublishIntervalMs(int statsPublishIntervalMs) {
        this.statsPublishIntervalMs = statsPublishIntervalMs;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void refreshTimestamp() {
        // Wall-clock milliseconds, the same clock the inventory's expiry check reads.
        this.timestamp = System.currentTimeMillis();
    }
    
    @Override
    public String toString() {
        String repr = "SVMStreamer:\n" +
                "ipAddress = " + ipAddress + "\n" +
                "statsUploadUrl = " + statsUploadUrl + "\n" +
                "statsSampleIntervalMs = " + statsSampleIntervalMs + "\n" +
                "statsPublishIntervalMs = " + statsPublishIntervalMs + "\n" +
                "isAllowed = " + allowed + "\n" +
                "timestamp = " + timestamp;
        
        return repr;
    }
}
