/*
 * Serializable description of a venue and its layouts. Id, location, directions and parking are
 * read through AutoFill keys, and the layouts are gathered from the venueLayouts element.
 * Coordinates, name and the foursquare id carry no annotation here and have plain setters. Each
 * Layout pairs a parsed image reference with a separate full URL.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Facility implements Serializable {

    /**
     * Fixed serialization version id; changing it makes previously serialized facilities
     * unreadable.
     */
    public static final long serialVersionUID = 12345L;

    /**
     * <venueId>2</venueId>
     */
    @AutoFill(key = "venueId")
    private String id;

    /**
     * Kept as text, so a caller must parse it before using it as a number.
     */
    private String latitude;

    private String longitude;

    @AutoFill(key = "venueLocation")
    private String venueLocation;
    @AutoFill(key = "directions")
    private String directions;
    private String parking;
    private String venueName;

    private String foursquareId;

    /**
     * Each venueLayout element nested in venueLayouts becomes one Layout entry.
     */
    @AutoFill(key = "venueLayout", path = "venueLayouts")
    private Layout[] layouts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVenueLocation() {
        return venueLocation;
    }

    public void setVenueLocation(String venueLocation) {
        this.venueLocation = venueLocation;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    /**
     * The parking key sits on the getter rather than on the field.
     */
    @AutoFill(key = "parking")
    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getFoursquareId() {
        return foursquareId;
    }

    public void setFoursquareId(String foursquareId) {
        this.foursquareId = foursquareId;
    }

    public Layout[] getLayouts() {
        return layouts;
    }

    public void setLayouts(Layout[] layouts) {
        this.layouts = layouts;
    }

    /**
     * Must be Serializable as well, because the serialized form of a Facility includes the layouts
     * array.
     */
    public static class Layout implements java.io.Serializable {
        private static final long serialVersionUID = -2101119597264186116L;
        /**
         * <layoutName>Concourse 1</layoutName>
         */
        @AutoFill(key = "layoutName")
        private String name;

        /**
         * Has no AutoFill key and is set through setImageFullUrl, separately from the parsed
         * layoutImage.
         */
        private String imageFullUrl;

        /**
         * <layoutImage>
         * <![CDATA[ http://images.example/venue500x500/gallery_1.jpg ]]>
         * </layoutImage>
         */
        @AutoFill(key = "layoutImage")
        private String layoutImage;

        /**
         * <layoutImageWidth>500</layoutImageWidth>
         */
        private int layoutImageWidth;

        /**
         * <layoutImageHeight>500</layoutImageHeight>
         */
        private int layoutImageHeight;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageFullUrl() {
            return imageFullUrl;
        }

        public void setImageFullUrl(String url) {
            this.imageFullUrl = url;
        }

        public String getLayoutImage() {
            return layoutImage;
        }

        public void setLayoutImage(String layoutImage) {
            this.layoutImage = layoutImage;
        }

        /**
         * Plain int, so a width that was never set reads 0.
         */
        public int getLayoutImageWidth() {
            return layoutImageWidth;
        }

        public void setLayoutImageWidth(int layoutImageWidth) {
            this.layoutImageWidth = layoutImageWidth;
        }

        public int getLayoutImageHeight() {
            return layoutImageHeight;
        }

        public void setLayoutImageHeight(int layoutImageHeight) {
            this.layoutImageHeight = layoutImageHeight;
        }

    }

}
