/*
 * Defines the read-only surface shared by content items, each reporting an int type from the four
 * constants. Also provides two comparators and a holder for the start date parsed to milliseconds.
 * Both comparators read start times through getComputedValues, so implementations must return a
 * non-null holder, and both put newer items first among equals.
 */
package com.garlavo.collegesports.bean.content;

import android.util.SparseIntArray;

import com.garlavo.framework.application.manager.DateManager;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * @see Article
 * @see Clip
 * @see PhotoAlbum
 */
public interface Content extends Serializable {

    int TYPE_ARTICLE = 0;
    int TYPE_VIDEO = 1;
    int TYPE_PHOTO = 2;
    int TYPE_STORY = 3;

    /**
     * For Article, is "contentId"; For Clip, is "clipId"; For PhotoAlbum, is "photoAlbumId";
     *
     * @return id
     * @see Article#getContentId()
     * @see Clip#getClipId()
     * @see PhotoAlbum#getPhotoAlbumId()
     */
    String getId();

    int getType();

    String getTitle();

    String getSportId();

    String getStartDate();

    String getFullImage();

    String getThumbnailImage();

    ComputedValues getComputedValues();

    class ContentTypeComparator implements Comparator<Content> {
        /**
         * Reserved for types that have no level, so those types sort after all configured types.
         */
        public static final int MAX_LEVEL = Integer.MAX_VALUE;
        private final SparseIntArray mLevels = new SparseIntArray();

        /**
         * Returns this so calls can be chained; putting the same type again replaces its level.
         */
        public ContentTypeComparator put(int type, int level) throws IllegalArgumentException {
            if (level < 0 || level >= MAX_LEVEL) {
                throw new IllegalArgumentException("Level MUST in [0, " + MAX_LEVEL + ").");
            }
            mLevels.put(type, level);
            return this;
        }

        @Override
        public int compare(Content lhs, Content rhs) {
            int result;
            int llv = getLevel(lhs);
            int rlv = getLevel(rhs);
            if (llv == rlv) {
                long ld = lhs.getComputedValues().startDateTimeMillis;
                long rd = rhs.getComputedValues().startDateTimeMillis;
                // Newer items come first: ld=2000 and rd=1000 give -1, so lhs sorts before rhs.
                result = ld >= rd ? ld == rd ? 0 : -1 : 1;
            } else {
                // The lower level sorts first; for example, levels 0 and 3 give -1 for the level-0
                // item.
                result = llv >= rlv ? 1 : -1;
            }
            return result;
        }

        private int getLevel(Content content) {
            int type = content.getType();
            return mLevels.get(type, MAX_LEVEL);
        }
    }

    class ContentDateComparator implements Comparator<Content> {
        @Override
        public int compare(Content lhs, Content rhs) {
            long ld = lhs.getComputedValues().startDateTimeMillis;
            long rd = rhs.getComputedValues().startDateTimeMillis;
            return ld >= rd ? ld == rd ? 0 : -1 : 1;
        }
    }

    class ComputedValues {
        public long startDateTimeMillis;

        public ComputedValues(Content content) {
            final Date date = DateManager.NLDates.parse(content.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            // When the parse returns null the time is -1, which sorts after every positive time in
            // both newest-first comparators.
            startDateTimeMillis = date != null ? date.getTime() : -1;
        }
    }
}
