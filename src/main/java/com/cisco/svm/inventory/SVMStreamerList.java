/*
 * Lets a list of streamers travel inside a Bundle by writing a count followed by each streamer's
 * fields. Each entry is written as two strings, two ints, a byte and a long, in the same order
 * SVMStreamer uses but with separate code, so both methods here must change together with
 * SVMStreamer's fields.
 */
package com.cisco.svm.inventory;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The inventory manager maintains a list of streamer objects. To pass such a
 * list inside an intent, it has to be Parcelable. This class implements a
 * Parcelable SVMStreamer Array List that can be placed inside an intent and
 * extracted from it.
 *
 */
public class SVMStreamerList extends ArrayList<SVMStreamer> implements Parcelable {
	private static final long serialVersionUID = 4815162342L;

	public SVMStreamerList() {
		super();
	}

	public SVMStreamerList(Parcel in) {
		super();
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		this.clear();
		// The count comes first; an empty list writes 0 and reads back as an empty list.
		int count = in.readInt();
		for (int inx = 0; inx < count; inx++) {
			// Each entry starts from SVMStreamer defaults, and then every field is replaced, so
			// none of the defaults survive.
			SVMStreamer streamer = new SVMStreamer();
			streamer.setIpAddress(in.readString());
			streamer.setStatsUploadUrl(in.readString());
			streamer.setStatsSampleIntervalMs(in.readInt());
			streamer.setStatsPublishIntervalMs(in.readInt());
			streamer.setAllowed(in.readByte() == 1 ? true : false);
			streamer.setTimestamp(in.readLong());
			
			super.add(streamer);
		}	
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes exactly the fields readFromParcel reads, entry by entry in list order, so the
		// rebuilt list keeps the same order.
		int count = super.size();
		dest.writeInt(count);
		
		for (int inx = 0; inx < count; inx++) {
			SVMStreamer streamer = super.get(inx);
			dest.writeString(streamer.getIpAddress());
			dest.writeString(streamer.getStatsUploadUrl());
			dest.writeInt(streamer.getStatsSampleIntervalMs());
			dest.writeInt(streamer.getStatsPublishIntervalMs());
			dest.writeByte((byte) (streamer.isAllowed() ? 1 : 0));
			dest.writeLong(streamer.getTimestamp());
		}
	}
	
	public static final Parcelable.Creator<SVMStreamerList> CREATOR = 
		new Parcelable.Creator<SVMStreamerList>() {
	        public SVMStreamerList createFromParcel(Parcel in) {
	            return new SVMStreamerList(in);
	        }

	        public SVMStreamerList[] newArray(int size) {
	        	return null;
	        }
	    };	
}
