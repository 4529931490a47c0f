package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Photos implements CommonParser.IXMLObject, Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized Photos readable after compatible field
     * changes; changing the number makes those stored instances fail to deserialize.
     */
    private static final long serialVersionUID = -8914081072164582033L;

    /**
     * getPhotos returns this array directly, so callers share it with this object; it is null if
     * nothing was filled.
     */
    @AutoFill(key = "albumImage")
    private Photo[] photos;

    public Photo[] getPhotos() {
        return photos;
    }

    public static class Photo implements CommonParser.IXMLObject, Serializable {
        private static final long serialVersionUID = 4150620252038464068L;
        /**
         * The display order is stored as read; the photos array is not sorted by it here.
         */
        @AutoFill(key = "display_order_id")
        private int displayOrderId;
        @AutoFill(key = "image_id")
        private String image_id;
        @AutoFill(key = "image_caption")
        private String imageCaption;
        @AutoFill(key = "photo_album_image_id")
        private String photoAlbumImageId;
        @AutoFill(key = "full_image_url")
        private String fullImage;
        @AutoFill(key = "thumbnail_url")
        private String thumbnailImage;
        @AutoFill(key = "sell_url")
        private String sell;
        @AutoFill(key = "copyright")
        private String copyright;
        /**
         * The int field and the hasCaption() method share a name, which Java allows because fields
         * and methods live in separate namespaces.
         */
        @AutoFill(key = "has_caption")
        private int hasCaption;

        /**
         * Any positive value counts as having a caption: 1 or 2 gives true, while 0 or a negative
         * gives false.
         */
        public boolean hasCaption() {
            return hasCaption > 0;
        }

        public int getDisplayOrderId() {
            return displayOrderId;
        }

        public String getImage_id() {
            return image_id;
        }

        public String getImageCaption() {
            return imageCaption;
        }

        public String getPhotoAlbumImageId() {
            return photoAlbumImageId;
        }

        public String getFullImage() {
            return fullImage;
        }

        public String getThumbnailImage() {
            return thumbnailImage;
        }

        public String getSell() {
            return sell;
        }

        public String getCopyright() {
            return copyright;
        }
    }

}
