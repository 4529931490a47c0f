/*
 * Maps a Favourite and its Content into one flat row of T_FAVOURITE and back, with the ten-column
 * order of ALL_COLUMS shared by the column list, both conversions and the cursor indexes. The
 * favourite's extra data is stored as a string through SerializeUtil, and its type by ordinal. On
 * read, the content is rebuilt as an anonymous Content that returns the stored values. The unique
 * key on type and content id makes a REPLACE of the same content and type overwrite the earlier
 * row.
 */
package com.garlavo.collegesports.dao.database;

import android.database.Cursor;

import com.garlavo.collegesports.bean.Favourite;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.util.SerializeUtil;

import java.io.Serializable;
import java.util.Date;

public class FavouriteTable implements Table<Favourite> {
    public static final String TABLE_NAME = "T_FAVOURITE";

    // below are columns for savedContent
    public static final String COLUMN_SAVED_DATE = "SAVED_DATE";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_DATA = "DATA";

    // below are columns for content
    public static final String COLUMN_CONTENT_ID = "CONTENT_ID";
    public static final String COLUMN_CONTENT_TYPE = "CONTENT_TYPE";
    public static final String COLUMN_CONTENT_TITLE = "CONTENT_TITLE";
    public static final String COLUMN_SPORT_ID = "SPORT_ID";
    public static final String COLUMN_START_DATE = "START_DATE";
    public static final String COLUMN_FULL_IMAGE = "FULL_IMAGE";
    public static final String COLUMN_THUMBNAIL_IMAGE = "THUMBNAIL_IMAGE";

    /**
     * Entry i matches result[i] on write and cursor index i on read, so the order must stay in
     * step with both conversions.
     */
    protected static final String[] ALL_COLUMS = new String[]{
            //with the order
            COLUMN_SAVED_DATE,
            COLUMN_TYPE,
            COLUMN_DATA,
            COLUMN_CONTENT_ID,
            COLUMN_CONTENT_TYPE,
            COLUMN_CONTENT_TITLE,
            COLUMN_SPORT_ID,
            COLUMN_START_DATE,
            COLUMN_FULL_IMAGE,
            COLUMN_THUMBNAIL_IMAGE
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String createTableSql() {
        return "CREATE TABLE " + getTableName() + " ("
                + COLUMN_SAVED_DATE + " TEXT, "
                + COLUMN_TYPE + " INTEGER, "
                + COLUMN_DATA + " TEXT, "
                + COLUMN_CONTENT_ID + " TEXT, "
                + COLUMN_CONTENT_TYPE + " INTEGER, "
                + COLUMN_CONTENT_TITLE + " TEXT, "
                + COLUMN_SPORT_ID + " TEXT, "
                + COLUMN_START_DATE + " TEXT, "
                + COLUMN_FULL_IMAGE + " TEXT, "
                + COLUMN_THUMBNAIL_IMAGE + " TEXT, "
                + "UNIQUE(" + COLUMN_TYPE + ", " + COLUMN_CONTENT_ID + ")" + ")";
    }

    @Override
    public String[] getAllColumns() {
        return ALL_COLUMS;
    }

    @Override
    public Object[] convertBeanToDBValues(Favourite savedContent) {
        Object[] result = new Object[10];

        Content content = savedContent.getContent();
        // A missing saved date is stored as 0, which reads back as the epoch Date rather than
        // null. Otherwise the date is stored as milliseconds since the epoch.
        result[0] = savedContent.getSavedDate() == null ? 0 : savedContent.getSavedDate().getTime();
        result[1] = savedContent.getType().ordinal();
        result[2] = SerializeUtil.serialize(savedContent.getData());
        result[3] = content.getId();
        result[4] = content.getType();
        result[5] = content.getTitle();
        result[6] = content.getSportId();
        result[7] = content.getStartDate();
        result[8] = content.getFullImage();
        result[9] = content.getThumbnailImage();
        return result;
    }

    @Override
    public Favourite convertDBValuesToBean(Cursor cursor) {
        // The TEXT column holds the millisecond count written above, for example "0" for a missing
        // date; parseLong throws on any non-numeric value.
        long lSavedDate = Long.parseLong(cursor.getString(0));
        final Date savedDate = new Date(lSavedDate);
        final int type = cursor.getInt(1);
        // Reverses the serialize call made on write and casts the result to Serializable.
        final Serializable data = (Serializable) SerializeUtil.deserialize(cursor.getString(2));
        final String contentId = cursor.getString(3);
        final int contentType = cursor.getInt(4);
        final String contentTitle = cursor.getString(5);
        final String sportId = cursor.getString(6);
        final String startDate = cursor.getString(7);
        final String fullImage = cursor.getString(8);
        final String thumbnailImage = cursor.getString(9);

        // The anonymous Content captures the final locals above, so it is a fixed snapshot of this
        // row with no setters.
        Content content = new Content() {

            private static final long serialVersionUID = -164689038480822174L;

            // Marked transient, so it is left out when the content is serialized and is rebuilt
            // lazily afterwards.
            private transient ComputedValues _computedValues;

            @Override
            public String getId() {
                return contentId;
            }

            @Override
            public int getType() {
                return contentType;
            }

            @Override
            public String getTitle() {
                return contentTitle;
            }

            @Override
            public String getSportId() {
                return sportId;
            }

            @Override
            public String getStartDate() {
                return startDate;
            }

            @Override
            public String getFullImage() {
                return fullImage;
            }

            @Override
            public String getThumbnailImage() {
                return thumbnailImage;
            }

            @Override
            public ComputedValues getComputedValues() {
                // Created on the first call from this snapshot content, then cached for later
                // calls.
                if (this._computedValues == null) {
                    this._computedValues = new ComputedValues(this);
                }
                return this._computedValues;
            }
        };

        Favourite savedContent = new Favourite(content);
        savedContent.setSavedDate(savedDate);
        // Turns the ordinal back into Favourite.Type; a value beyond the current constants throws,
        // and findBeans then returns null.
        savedContent.setType(Favourite.Type.values()[type]);
        savedContent.setData(data);
        return savedContent;
    }
}
