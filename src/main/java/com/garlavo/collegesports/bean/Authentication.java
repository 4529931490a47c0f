/*
 * Models the XML replies of authentication, link and unlink calls. Each class reports success by
 * comparing its parsed code, ignoring case, with a constant, so a missing code counts as failure.
 * The outer class also reads the user package into three support flags. Each flag can come from a
 * boolean field or from a non-empty marker array. It also keeps a token that the parser skips and
 * callers set afterward.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class Authentication implements CommonParser.IXMLObject {

    public static final String CODE_AUTH_SUCCESS = "loginsuccess";

    /**
     * Same value as CODE_AUTH_SUCCESS, so a link reply reports success with the login code.
     */
    public static final String CODE_LINK_SUCCESS = "loginsuccess";

    public static final String CODE_UNLINK_SUCCESS = "updatesuccess";

    public static final String CODE_LINK_MAX_LINKS_REACHED = "maxLinksReached";

    /**
     * <data_root>
     * <code>loginsuccess</code>
     * <userPackage/>
     * </data_root>
     */
    private String code;

    /**
     * <userPackage> <on_demand_video>true</on_demand_video> <live_video>true</live_video>
     * <live_radio>true</live_radio> </userPackage>
     */
    @AutoFill(path = "userPackage", key = "on_demand_video")
    private boolean supportOnDemandVideo;

    /**
     * Filled from elements keyed true under the same path. A non-empty array also counts as
     * support.
     */
    @AutoFill(key = "true", path = {"userPackage", "on_demand_video"})
    private Idiot[] supportOnDemandVideoIdiot;

    @AutoFill(path = "userPackage", key = "live_video")
    private boolean supportLiveVideo;

    @AutoFill(key = "true", path = {"userPackage", "live_video"})
    private Idiot[] supportLiveVideoIdiot;

    @AutoFill(path = "userPackage", key = "live_radio")
    private boolean supportLiveRadio;

    @AutoFill(key = "true", path = {"userPackage", "live_radio"})
    private Idiot[] supportLiveRadioIdiot;

    /**
     * Excluded from parsing; in this class only setToken assigns it.
     */
    @AutoFill(ignore = true)
    private String token;

    public boolean isSuccess() {
        return CODE_AUTH_SUCCESS.equalsIgnoreCase(code);
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSupportLiveRadio() {
        // Either source is enough. For example, supportLiveRadio false with one parsed marker
        // gives true, while false with a null or empty array gives false.
        return supportLiveRadio
                || (supportLiveRadioIdiot != null && supportLiveRadioIdiot.length != 0);
    }

    public boolean isSupportLiveVideo() {
        return supportLiveVideo
                || (supportLiveVideoIdiot != null && supportLiveVideoIdiot.length != 0);
    }

    public boolean isSupportOnDemandVideo() {
        return supportOnDemandVideo
                || (supportOnDemandVideoIdiot != null && supportOnDemandVideoIdiot.length != 0);
    }

    /**
     * Carries no data; only the number of parsed instances matters.
     */
    public static class Idiot implements CommonParser.IXMLObject {

    }

    /**
     * <data_root>
     * <code>loginsuccess</code>
     * <data>LINK|TOKEN_PLACEHOLDER|TEAM|17</data>
     * </data_root>
     */
    public static class Link implements CommonParser.IXMLObject {

        private String code;
        /**
         * The whole data string, as in the sample, is kept as the token without splitting.
         */
        @AutoFill(key = "data")
        private String token;

        public boolean isSuccess() {
            return CODE_LINK_SUCCESS.equalsIgnoreCase(code);
        }

        public String getCode() {
            return code;
        }

        public String getToken() {
            return token;
        }

    }

    /**
     * <data_root>
     * <code>updatesuccess</code>
     * </data_root>
     */
    public static class Unlink implements CommonParser.IXMLObject {

        private String code;

        public boolean isSuccess() {
            return CODE_UNLINK_SUCCESS.equalsIgnoreCase(code);
        }

        public String getCode() {
            return code;
        }

    }

}
