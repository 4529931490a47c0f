/*
 * Holds the ads parsed from an ads XML document, each ad element becoming an Ad through its
 * AutoFill keys. As the sample shows, an ad carries either ready HTML or a link URL with an image
 * and its size. Both shapes share id, sport and description.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class Ads implements CommonParser.IXMLObject {

    /**
     * <ads>
     * <ad>
     * <ad_id>1</ad_id>
     * <ad_html>
     * <![CDATA[ <img border="0" src="http://cdn.example/header.gif" width="300" height="50" /> ]]>
     * </ad_html>
     * <sport_id>Android</sport_id>
     * <description>
     * <![CDATA[ Android ad 1 ]]>
     * </description>
     * </ad>
     * <ad>
     * <ad_id>2</ad_id>
     * <ad_url>http://www.msn.com</ad_url>
     * <ad_image_url>http://images.example/featured.jpg</ad_image_url>
     * <ad_width>640</ad_width>
     * <ad_height>70</ad_height>
     * <sport_id>Android</sport_id>
     * <description>
     * <![CDATA[ Android ad 2 ]]>
     * </description>
     * </ad>
     * </ads>
     */
    @AutoFill(key = "ad")
    private Ad[] ads;

    /**
     * Returns the array field itself, so changes to its elements are visible here; it is null
     * until the parser fills it.
     */
    public com.garlavo.collegesports.bean.Ads.Ad[] getAds() {
        return ads;
    }

    /**
     * Width and height are ints, so an HTML-only ad that has no size reads as 0 unless the parser
     * sets them.
     */
    public static class Ad {
        @AutoFill(key = "ad_id")
        private String id;

        @AutoFill(key = "ad_url")
        private String url;

        @AutoFill(key = "ad_image_url")
        private String image;

        @AutoFill(key = "ad_width")
        private int width;

        @AutoFill(key = "ad_height")
        private int height;

        @AutoFill(key = "ad_html")
        private String html;

        @AutoFill(key = "sport_id")
        private String sport;

        @AutoFill(key = "description")
        private String description;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }

        public String getHtml() {
            return html;
        }

        public String getSport() {
            return sport;
        }

        public String getDescription() {
            return description;
        }

    }

}
