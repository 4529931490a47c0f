/*
 * Holds the user's names; two nested holders carry request parameters, one naming the user to look
 * up and one naming the venue to check in at.
 */
package com.garlavo.collegesports.bean;

/**
 * The signed-in Foursquare user, as the users API's response.user gives it.
 */
public class FoursquareUser {

    /**
     * Both names are null until set.
     */
    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Which user to look up; with no user id the API answers for the signed-in user ("self").
     */
    public static class Criteria {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }

    /**
     * What a check-in posts.
     */
    public static class CheckInParams {
        /**
         * Null until setVenueId is called.
         */
        private String venueId;

        public String getVenueId() {
            return venueId;
        }

        public void setVenueId(String venueId) {
            this.venueId = venueId;
        }
    }
}
