/*
 * Models play-by-play data read through the JSON parser as a list of periods under "plays". Each
 * period holds its plays under "play". Each play holds a team marker from "vh" and a description
 * from "desc". Callers walk periods, then plays, and compare getTeam() with TEAM_HOME or
 * TEAM_VISITOR.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class PlayByPlay implements CommonParser.IJSONObject {
    @AutoFill(key = "plays")
    private Period[] periods;

    public Period[] getPeriods() {
        return periods;
    }

    public static class Period implements CommonParser.IJSONObject {
        private String period;

        @AutoFill(key = "play")
        private Play[] plays;

        public String getPeriod() {
            return period;
        }

        public Play[] getPlays() {
            return plays;
        }

        public static class Play implements CommonParser.IJSONObject {
            /**
             * These values are what getTeam() is compared against; "H" marks the home side and "V"
             * the visiting side, so use equals rather than ==.
             */
            public static final String TEAM_HOME = "H";
            public static final String TEAM_VISITOR = "V";
            
            private String index;

            @AutoFill(key = "vh")
            private String team;

            @AutoFill(key = "desc")
            private String description;

            public String getIndex() {
                return index;
            }

            public String getTeam() {
                return team;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
