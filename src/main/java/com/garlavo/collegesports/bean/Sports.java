/*
 * Models a list of sports: Sports wraps the Sport array under the key sport, and each Sport keeps
 * its keyed values. Yes/no flags are stored as ints and exposed through boolean accessors. Two
 * fields marked ignore, computedValues and isAll, carry no key and change only through their
 * setters.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class Sports implements CommonParser.IXMLObject {

    /**
     * No setter exists, and getSports returns the array reference itself, so changes to its
     * entries are seen by every holder of it.
     */
    @AutoFill(key = "sport")
    private Sport[] sports;

    public Sport[] getSports() {
        return sports;
    }

    public static class Sport {

        @AutoFill(key = "sport_id")
        private String id;
        @AutoFill(key = "sport_key")
        private String key;
        @AutoFill(key = "sport_name")
        private String name;
        @AutoFill(key = "menu_sport_name")
        private String menuName;
        @AutoFill(key = "tiny_abbr")
        private String tinyAbbr;
        /**
         * monthSeasonChange and displayOrderId are plain ints with no range check here.
         */
        @AutoFill(key = "month_season_change")
        private int monthSeasonChange;
        @AutoFill(key = "display_order_id")
        private int displayOrderId;
        /**
         * These four flags are ints: any positive value reads as true, and zero or negative reads
         * as false. The boolean setters write back only 1 or 0. So is_default 3 reads as true, -1
         * reads as false, and a stored 3 becomes 1 after setDefault(true).
         */
        @AutoFill(key = "is_default")
        private int isDefault;
        @AutoFill(key = "is_numbered")
        private int isNumbered;
        @AutoFill(key = "is_handed")
        private int isHanded;
        @AutoFill(key = "is_male_female")
        private int isMaleFemale;
        /**
         * showWeight stays an int with a plain getter and setter, unlike the flags above.
         */
        @AutoFill(key = "show_weight")
        
        private int showWeight;
        @AutoFill(key = "fan_page_content_id")
        private String fanPageContentId;
        /**
         * Text field distinct from the isMaleFemale flag. setMaleFemale is overloaded, so a String
         * argument sets this field and a boolean argument sets the flag.
         */
        @AutoFill(key = "male_female")
        private String maleFemale;
        @AutoFill(key = "oem_id")
        private String OemId;
        /**
         * Marked ignore = true instead of a key; computedValues is null until setComputedValues
         * runs.
         */
        @AutoFill(ignore = true)
        private ComputedValues computedValues;

        /**
         * Marked ignore = true; false until setAll(true) is called.
         */
        @AutoFill(ignore = true)
        private boolean isAll;

        public String getOemId() {
            return OemId;
        }

        public void setOemId(String oemId) {
            OemId = oemId;
        }
        public String getFanPageContentId() {
            return fanPageContentId;
        }

        public void setFanPageContentId(String fanPageContentId) {
            this.fanPageContentId = fanPageContentId;
        }

        public boolean isAll() {
            return isAll;
        }

        public void setAll(boolean isAll) {
            this.isAll = isAll;
        }

        public boolean isDefault() {
            return isDefault > 0;
        }

        public void setDefault(boolean isDefault) {
            this.isDefault = (isDefault ? 1 : 0);
        }

        public boolean isNumbered() {
            return isNumbered > 0;
        }

        public void setNumbered(boolean isNumbered) {
            this.isNumbered = (isNumbered ? 1 : 0);
        }

        public boolean isHanded() {
            return isHanded > 0;
        }

        public void setHanded(boolean isHanded) {
            this.isHanded = (isHanded ? 1 : 0);
        }

        public boolean isMaleFemale() {
            return isMaleFemale > 0;
        }

        public void setMaleFemale(boolean isMaleFemale) {
            this.isMaleFemale = (isMaleFemale ? 1 : 0);
        }

        public int getShowWeight() {
            return showWeight;
        }

        public void setShowWeight(int showWeight) {
            this.showWeight = showWeight;
        }

        public int getDisplayOrderId() {
            return displayOrderId;
        }

        public void setDisplayOrderId(int displayOrderId) {
            this.displayOrderId = displayOrderId;
        }

        public int getMonthSeasonChange() {
            return monthSeasonChange;
        }

        public void setMonthSeasonChange(int monthSeasonChange) {
            this.monthSeasonChange = monthSeasonChange;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public String getTinyAbbr() {
            return tinyAbbr;
        }

        public void setTinyAbbr(String tinyAbbr) {
            this.tinyAbbr = tinyAbbr;
        }

        public String getMaleFemale() {
            return maleFemale;
        }

        public void setMaleFemale(String maleFemale) {
            this.maleFemale = maleFemale;
        }

        public ComputedValues getComputedValues() {
            return computedValues;
        }

        public void setComputedValues(ComputedValues computedValues) {
            this.computedValues = computedValues;
        }

        /**
         * Mutable pair of public ints with no validation; both start at 0.
         */
        public static class ComputedValues {
            public int icon;
            public int background;
        }
    }
}
