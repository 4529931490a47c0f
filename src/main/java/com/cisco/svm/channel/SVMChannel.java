/*
 * Holds one announced channel as plain public fields and moves it between components two ways:
 * Java serialization, and Android parcels through the Parcel constructor, writeToParcel and
 * CREATOR. Channel lists sort by compareTo.
 */
package com.cisco.svm.channel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One channel (session) announced by a venue's streamer: its name, type and the announcement
 * fields it came with. bodyText is the session's JSON, which the native services open channels
 * by.
 */
public class SVMChannel implements Parcelable, Serializable, Comparable<SVMChannel> {
    private static final long serialVersionUID = 1L;

    /**
     * String fields start as empty text rather than null, so a channel made with the no-argument
     * constructor prints without null text.
     */
    public String name = "";
    /** 1 video, 2 data, 3 audio, 4 file, 5 probe, as the announcement's source_type maps them. */
    public int type;
    public int msgSeqNum;
    public int bandwidthKbps;
    public int sessionNum;
    public String bodyText = "";
    public long timestampMs;
    public String sourceId = "";
    public String venueName = "";
    public String contentOwner = "";
    public String appDeveloper = "";
    public String fieldOfUseKey = "";
    public String announcementTimestamp = "";
    public int qualityMonitoringLevel;

    public SVMChannel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a parcel carries no field
     * names, so adding or reordering a field means changing both methods together.
     */
    public SVMChannel(Parcel in) {
        name = in.readString();
        type = in.readInt();
        msgSeqNum = in.readInt();
        bandwidthKbps = in.readInt();
        sessionNum = in.readInt();
        bodyText = in.readString();
        timestampMs = in.readLong();
        sourceId = in.readString();
        venueName = in.readString();
        contentOwner = in.readString();
        appDeveloper = in.readString();
        fieldOfUseKey = in.readString();
        announcementTimestamp = in.readString();
        qualityMonitoringLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(msgSeqNum);
        dest.writeInt(bandwidthKbps);
        dest.writeInt(sessionNum);
        dest.writeString(bodyText);
        dest.writeLong(timestampMs);
        dest.writeString(sourceId);
        dest.writeString(venueName);
        dest.writeString(contentOwner);
        dest.writeString(appDeveloper);
        dest.writeString(fieldOfUseKey);
        dest.writeString(announcementTimestamp);
        dest.writeInt(qualityMonitoringLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild channels, and arrays of them, from a parcel; the platform finds it only
     * as a public static field named CREATOR.
     */
    public static final Parcelable.Creator<SVMChannel> CREATOR = new Parcelable.Creator<SVMChannel>() {
        public SVMChannel createFromParcel(Parcel in) {
            return new SVMChannel(in);
        }

        public SVMChannel[] newArray(int size) {
            return new SVMChannel[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Any positive level counts as enabled; zero or a negative level means off.
     */
    public boolean isQualityMonitoringEnabled() {
        return qualityMonitoringLevel > 0;
    }

    /** Orders channel lists by name, then by session number. */
    @Override
    public int compareTo(SVMChannel another) {
        // String.valueOf turns a null name into the text "null", so a null name sorts as that word
        // instead of throwing.
        int byName = String.valueOf(name).compareTo(String.valueOf(another.name));
        // Session numbers are compared with < and == rather than subtracted, since a difference
        // such as Integer.MIN_VALUE - 1 would overflow; ("A", 2) against ("A", 5) gives -1.
        return byName != 0 ? byName : (sessionNum < another.sessionNum ? -1 : (sessionNum == another.sessionNum ? 0 : 1));
    }

    @Override
    public String toString() {
        return "SVMChannel[name=" + name + ", type=" + type + ", session=" + sessionNum + ", source=" + sourceId
                + ", bandwidthKbps=" + bandwidthKbps + "]";
    }
}
