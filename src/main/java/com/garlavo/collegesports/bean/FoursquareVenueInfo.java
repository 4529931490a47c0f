/*
 * Maps the venues API response onto plain fields: each top-level field carries the path response,
 * venue, so its value is taken from that object, and the nested holders mirror the JSON beneath
 * it. Getters return the filled objects and arrays as stored.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The venue the Foursquare venues API describes under response.venue.
 */
public class FoursquareVenueInfo implements CommonParser.IJSONObject {

    @AutoFill(path = {"response", "venue"})
    private String name;

    @AutoFill(path = {"response", "venue"})
    private String description;

    @AutoFill(path = {"response", "venue"})
    private Contact contact;

    @AutoFill(path = {"response", "venue"})
    private Location location;

    /**
     * An array, because a venue can list several categories.
     */
    @AutoFill(path = {"response", "venue"})
    private Category[] categories;

    @AutoFill(path = {"response", "venue"})
    private Photos photos;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Contact getContact() {
        return contact;
    }

    public Location getLocation() {
        return location;
    }

    public Category[] getCategories() {
        return categories;
    }

    public Photos getPhotos() {
        return photos;
    }

    /**
     * Nested holders carry no path, so each of their fields sits directly in the object its parent
     * field names.
     */
    public static class Contact {
        private String formattedPhone;

        public String getFormattedPhone() {
            return formattedPhone;
        }
    }

    public static class Location {
        private String address;
        private String city;
        private String state;
        /**
         * Coordinates stay 0 when not filled.
         */
        private double lat;
        private double lng;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public static class Category {
        private String shortName;
        private boolean primary;

        /**
         * prefix and suffix come from the category's icon object rather than from the category
         * itself.
         */
        @AutoFill(path = {"icon"})
        private String prefix;

        @AutoFill(path = {"icon"})
        private String suffix;

        public String getShortName() {
            return shortName;
        }

        public boolean isPrimary() {
            return primary;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Photos nest as groups of items, so reaching a photo takes two array steps: groups, then each
     * group's items.
     */
    public static class Photos {
        private Group[] groups;

        public Group[] getGroups() {
            return groups;
        }

        public static class Group {
            private Photo[] items;

            public Photo[] getItems() {
                return items;
            }

            public static class Photo {
                /**
                 * A photo, like an icon, is given as a prefix and a suffix rather than one URL.
                 */
                private String prefix;
                private String suffix;

                public String getPrefix() {
                    return prefix;
                }

                public String getSuffix() {
                    return suffix;
                }
            }
        }
    }
}
