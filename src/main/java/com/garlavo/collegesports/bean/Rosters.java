/*
 * Represents a team roster read through the XML parser as an array of entries under "rosterEntry".
 * Each Roster keeps raw strings for the player or coach, plus an int coach flag. Display values
 * such as full name, trimmed shirt number, numeric number and whether to show the number are built
 * once by getComputedValues and cached. The cache is transient and skipped by the parser, so it is
 * rebuilt on first use after parsing or deserialization.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.ParseUtil;

import java.io.Serializable;

public class Rosters implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = 4153606524350361336L;
    
    @AutoFill(key = "rosterEntry")
    private Roster[] roster;

    public Roster[] getRoster() {
        return roster;
    }

    public static class Roster implements CommonParser.IXMLObject, Serializable {
        /**
         * These are group ids for splitting a roster into coaches and everyone else; isCoach() is
         * the test that separates the two.
         */
        public static final int TYPE_OTHERS = 0;
        public static final int TYPE_COACHES = 1;
        
        /**
         * Position abbreviations whose entries never show a shirt number; see generateShowNumber.
         */
        public static final String POSITION_ABBR_ATHLETE = "ATHLETE";
        public static final String POSITION_ABBR_PLAYER = "PLAYER";
        
        private static final long serialVersionUID = 850825404130281307L;
        @AutoFill(key = "player_id")
        private String playerId;
        @AutoFill(key = "is_coach")
        private int isCoach;
        @AutoFill(key = "sport_id")
        private String sportId;
        @AutoFill(key = "position_id")
        private String positionId;
        @AutoFill(key = "position_abbr")
        private String positionAbbr;
        @AutoFill(key = "position_name")
        private String positionName;
        @AutoFill(key = "player_image_id")
        private String playerImageId;
        @AutoFill(key = "full_image_url")
        private String fullImage;
        @AutoFill(key = "thumbnail_url")
        private String thumbnailImage;
        @AutoFill(key = "shirt_number")
        private String shirtNumber;
        @AutoFill(key = "male_female")
        private String maleFemale;
        @AutoFill(key = "first_name")
        private String firstName;
        @AutoFill(key = "last_name")
        private String lastName;
        @AutoFill(key = "season")
        private String season;
        @AutoFill(key = "height")
        private String height;
        @AutoFill(key = "weight")
        private String weight;
        @AutoFill(key = "elegibility_year")
        private String elegibilityYear;
        @AutoFill(key = "graduatingYear")
        private String graduatingYear;
        @AutoFill(key = "hometown")
        private String hometown;
        @AutoFill(key = "high_school")
        private String highSchool;
        @AutoFill(key = "bio_page_content_id")
        private String bioPageContentId;
        @AutoFill(key = "bio")
        private String bio;
        /**
         * ignore keeps the parser from filling this field, and transient keeps it out of Java
         * serialization, so it is null after either step until getComputedValues builds it.
         */
        @AutoFill(ignore = true)
        private transient ComputedValues computedValues;

        /**
         * Any positive is_coach value marks a coach, so 1 gives true and 0 gives false.
         */
        public boolean isCoach() {
            return isCoach > 0;
        }

        public String getShirtNumber() {
            return shirtNumber;
        }

        public String getPlayerId() {

            return playerId;
        }

        public String getSportId() {
            return sportId;
        }

        public String getPositionId() {
            return positionId;
        }

        public String getPositionAbbr() {
            return positionAbbr;
        }

        public String getPositionName() {
            return positionName;
        }

        public String getPlayerImageId() {
            return playerImageId;
        }

        public String getFullImage() {
            return fullImage;
        }

        public String getThumbnailImage() {
            return thumbnailImage;
        }

        public String getMaleFemale() {
            return maleFemale;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getSeason() {
            return season;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getElegibilityYear() {
            return elegibilityYear;
        }

        public String getGraduatingYear() {
            return graduatingYear;
        }

        public String getHometown() {
            return hometown;
        }

        public String getHighSchool() {
            return highSchool;
        }

        public String getBioPageContentId() {
            return bioPageContentId;
        }

        public String getBio() {
            return bio;
        }

        /**
         * This builds the ComputedValues on the first call and returns the same instance
         * afterward. The values reflect the fields at that first call; later field changes do not
         * refresh them.
         */
        public ComputedValues getComputedValues() {
            if (null == computedValues) {
                computedValues = new ComputedValues(this);
            }
            return computedValues;
        }

        public static class ComputedValues {
            public String fullName;
            public String numberString;
            public int number;
            public boolean showNumber;

            /**
             * numberString is computed first because showNumber and number both depend on it. The
             * name is built separately from the raw first and last names.
             */
            public ComputedValues(Roster roster) {
                String numberString = generateNumberString(roster);
                showNumber = generateShowNumber(roster, numberString);
                number = generateNumber(numberString);
                fullName = generateFullName(roster);
                this.numberString = numberString;
            }

            /**
             * The shirt number is trimmed, and both null and whitespace-only become null, so " 12
             * " gives "12" and "  " gives null.
             */
            private static String generateNumberString(Roster roster) {
                String number = roster.getShirtNumber();
                if (null != number) {
                    number = number.trim();
                    if (number.length() != 0) {
                        return number;
                    }
                }
                return null;
            }

            /**
             * With no number the result is false. Otherwise it is true unless the abbreviation is
             * PLAYER in any letter case or exactly ATHLETE (equals is case-sensitive). So "player"
             * hides the number, "athlete" shows it, "QB" shows it, and a null abbreviation shows
             * it.
             */
            private static boolean generateShowNumber(Roster roster, String numberString) {
                if (null == numberString) {
                    return false;
                }
                String positionAbbr = roster.getPositionAbbr();
                return !(POSITION_ABBR_PLAYER.equalsIgnoreCase(positionAbbr) || POSITION_ABBR_ATHLETE
                    .equals(positionAbbr));
            }

            /**
             * -1 is the fallback value passed to ParseUtil.parseInt when it reads numberString.
             */
            private static int generateNumber(String numberString) {
                return ParseUtil.parseInt(numberString, -1);
            }

            /**
             * Both names are trimmed and blank ones are dropped, and the result is never null. "
             * Ann " and "Lee" give "Ann Lee", null and "Lee" give "Lee", and two blanks give "".
             */
            private static String generateFullName(Roster roster) {
                String firstName, lastName, fullName = null;
                firstName = roster.getFirstName();
                lastName = roster.getLastName();
                boolean hasFirstName = false;
                boolean hasLastName = false;
                if (null != firstName) {
                    firstName = firstName.trim();
                    if (firstName.length() != 0) {
                        hasFirstName = true;
                    }
                }
                if (null != lastName) {
                    lastName = lastName.trim();
                    if (lastName.length() != 0) {
                        hasLastName = true;
                    }
                }
                if (hasFirstName && hasLastName) {
                    fullName = firstName + " " + lastName;
                } else if (hasFirstName) {
                    fullName = firstName;
                } else if (hasLastName) {
                    fullName = lastName;
                } else {
                    fullName = "";
                }
                return fullName;
            }
        }
    }

}
