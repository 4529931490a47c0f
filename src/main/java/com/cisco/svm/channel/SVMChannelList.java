/*
 * Parcels a whole channel list as a count followed by each channel in its own parcel format, and
 * rebuilds it in the same order; being an ArrayList it also works with Java serialization.
 */
package com.cisco.svm.channel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A channel list that can be placed inside an intent and extracted from it.
 */
public class SVMChannelList extends ArrayList<SVMChannel> implements Parcelable {
    private static final long serialVersionUID = 1L;

    public SVMChannelList() {
        super();
    }

    public SVMChannelList(Parcel in) {
        super();
        // The count written first tells how many channels follow; an empty list is just a zero
        // count.
        int count = in.readInt();
        for (int inx = 0; inx < count; inx++) {
            super.add(new SVMChannel(in));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(super.size());
        for (SVMChannel channel : this) {
            channel.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<SVMChannelList> CREATOR = new Parcelable.Creator<SVMChannelList>() {
        public SVMChannelList createFromParcel(Parcel in) {
            return new SVMChannelList(in);
        }

        public SVMChannelList[] newArray(int size) {
            return new SVMChannelList[size];
        }
    };
}
