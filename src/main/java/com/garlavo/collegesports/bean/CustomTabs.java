package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * Root of a custom tab feed; each customTab element becomes one CustomTab.
 */
public class CustomTabs implements CommonParser.IXMLObject {

    @AutoFill(key = "customTab")
    private CustomTab[] customTabs;

    public CustomTab[] getCustomTabs() {
        return customTabs;
    }

    public static class CustomTab {

        /**
         * <customTab>
         * <custom_tab_image>
         * <![CDATA[ http://cdn.example/schedule_out.png ]]>
         * </custom_tab_image>
         * <custom_tab_url_string>
         * <![CDATA[ http://tv.example/schedule_s.html ]]>
         * </custom_tab_url_string>
         * <custom_tab_name>
         * <![CDATA[ SCHEDULE ]]>
         * </custom_tab_name>
         * </customTab>
         */

        @AutoFill(key = "custom_tab_image")
        private String CustomTabImage;
        @AutoFill(key = "custom_tab_url_string")
        private String CustomTabUrl;
        @AutoFill(key = "custom_tab_name")
        private String CustomTabName;

        /**
         * @return the customTabImage
         */
        public String getCustomTabImage() {
            return CustomTabImage;
        }

        /**
         * @param customTabImage the customTabImage to set
         */
        public void setCustomTabImage(String customTabImage) {
            CustomTabImage = customTabImage;
        }

        /**
         * @return the customTabUrl
         */
        public String getCustomTabUrl() {
            return CustomTabUrl;
        }

        /**
         * @param customTabUrl the customTabUrl to set
         */
        public void setCustomTabUrl(String customTabUrl) {
            CustomTabUrl = customTabUrl;
        }

        /**
         * @return the customTabName
         */
        public String getCustomTabName() {
            return CustomTabName;
        }

        /**
         * @param customTabName the customTabName to set
         */
        public void setCustomTabName(String customTabName) {
            CustomTabName = customTabName;
        }
    }
}
