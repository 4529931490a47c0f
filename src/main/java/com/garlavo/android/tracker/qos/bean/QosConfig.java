/*
 * Immutable QoS tracker settings, created only through the nested Builder. Builder(Context) fills
 * the device fields from QoSUtil and sets defaults: enabled, first-stop tracking, CONVENTION and
 * utf-8. The caller then sets serverUrl, appType, productID and updateInterval. build() checks
 * these four and passes the builder to the private constructor, which copies every field and works
 * out the final enabled flag. Builder(QosConfig) copies an existing configuration so a changed
 * copy can be built. QosParams.fill copies most of the string fields into each report map.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.lang.ref.WeakReference;

/**
 * <p>
 * The qos configuration class
 * </p>
 */
public class QosConfig {
    public final String     os;
    public final String     deviceType;
    public final String     clientID;
    public final String     carrierName;
    public final String     appVersion;
    public final String     convention;
    public final String     serverUrl;
    public final String     siteID;
    public final String     appType;
    public final String     productID;
    public final String     updateInterval;
    /**
     * True only when the builder flag is set, serverUrl is non-null and updateInterval parses
     * above zero. Since build() already rejects a null URL and intervals below 1000, a config from
     * build() has exactly the builder's flag.
     */
    public final boolean    enabled;
    public final String     formatEncode;
    /**
     * The application context is held weakly, so this config does not keep it alive; get() can
     * return null once it has been collected.
     */
    public final WeakReference<Context> appContextReference;
    /**
     * Taken from the builder's trackFirstStop, which Builder(Context) sets to true.
     */
    public final boolean    trackingFirstStop;
    public final boolean    debug;

    @Deprecated
    public final String     bufferLength;

    /**
     * Private, so instances come only from Builder.build(), after its null and range checks.
     */
    private QosConfig(Builder builder) {
        this.os             = builder.os;
        this.deviceType     = builder.deviceType;
        this.clientID       = builder.clientID;
        this.carrierName    = builder.carrierName;
        this.appVersion     = builder.appVersion;
        this.convention     = builder.convention;
        this.bufferLength  = builder.bufferLength;
        this.serverUrl      = builder.serverUrl;
        this.siteID         = builder.siteID;
        this.appType        = builder.appType;
        this.productID      = builder.productID;
        this.updateInterval = builder.updateInterval;
        this.formatEncode   = builder.formatEncode;

        this.debug                  = builder.debug;
        this.appContextReference    = builder.appContextReference;
        this.trackingFirstStop      = builder.trackFirstStop;

        boolean qosEnabled  = builder.enabled;

        // The && short-circuits, so the interval is parsed only when the flag is set and the URL
        // is non-null. A non-numeric interval makes Integer.valueOf throw NumberFormatException.
        // With the flag on and an interval of "5000" the result is true; with "0" it is false.
        this.enabled        = qosEnabled && this.serverUrl != null && Integer.valueOf(this.updateInterval) > 0;
    }

    /**
     * <p>
     * The builder of configuration {@link QosConfig}.
     * </p>
     */
    public static final class Builder {
        /**
         * The final fields are fixed by whichever constructor runs; the fields after them can be
         * changed through the setters.
         */
        private final String os;
        private final String deviceType;
        private final String clientID;
        private final String carrierName;
        private final String appVersion;
        private final String convention;
        private final WeakReference<Context> appContextReference;
        private final String formatEncode;

        private String bufferLength;
        private String serverUrl;
        private String siteID;
        private String appType;
        private String productID;
        private String updateInterval;
        private boolean enabled;
        private boolean trackFirstStop;
        private boolean debug;

        /**
         * A null context fails at once with NullPointerException. Only the application context is
         * used, so a passed Activity is neither queried nor kept.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context can not be null!");
            }

            Context applicationContext = context.getApplicationContext();
            this.enabled        = true;
            this.trackFirstStop = true;
            this.convention     = Qos.CONVENTION;
            this.formatEncode   = Qos.ENCODING_TYPE_UTF_8;
            this.os             = QoSUtil.getOsVersion();
            this.deviceType     = QoSUtil.getDeviceType();
            this.carrierName    = QoSUtil.getPhoneProviderName(applicationContext);
            {
                // clientID uses the MAC address when QoSUtil.getMac returns non-null, and
                // otherwise falls back to QoSUtil.getDeviceId.
                String mac = QoSUtil.getMac(applicationContext);

                if (mac != null)    this.clientID = mac;
                else                this.clientID = QoSUtil.getDeviceId(applicationContext);
            }

            this.appVersion             = QoSUtil.getAppVersionName(applicationContext);
            this.appContextReference    = new WeakReference<Context>(applicationContext);
        }

        /**
         * Copies every field, including the WeakReference object itself, so both configs share one
         * context reference. enabled is the already combined value of the source config, not its
         * original builder flag.
         */
        public Builder(QosConfig configuration) {
            this.os                     = configuration.os;
            this.deviceType             = configuration.deviceType;
            this.clientID               = configuration.clientID;
            this.carrierName            = configuration.carrierName;
            this.appVersion             = configuration.appVersion;
            this.convention             = configuration.convention;
            this.bufferLength          = configuration.bufferLength;
            this.serverUrl              = configuration.serverUrl;
            this.siteID                 = configuration.siteID;
            this.appType                = configuration.appType;
            this.productID              = configuration.productID;
            this.updateInterval         = configuration.updateInterval;
            this.formatEncode           = configuration.formatEncode;

            this.enabled                = configuration.enabled;
            this.trackFirstStop         = configuration.trackingFirstStop;
            this.debug                  = configuration.debug;
            this.appContextReference    = configuration.appContextReference;
        }

        public Builder setAppType(String appType) {
            this.appType    = appType;
            return this;
        }

        public Builder setBufferLength(String bufferLength) {
            this.bufferLength = bufferLength;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug  = debug;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled    = enabled;
            return this;
        }

        public Builder setProductID(String productID) {
            this.productID  = productID;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl  = serverUrl;
            return this;
        }

        public Builder setSiteID(String siteID) {
            this.siteID     = siteID;
            return this;
        }

        public Builder setUpdateInterval(String updateInterval) {
            this.updateInterval     = updateInterval;
            return this;
        }

        public Builder setTrackFirstStopEvent(boolean tracking) {
            this.trackFirstStop = tracking;
            return this;
        }

        /**
         * The checks run in order, so when several values are missing, the first one in this order
         * picks the exception message.
         */
        public QosConfig build() {
            if (this.serverUrl == null) {
                throw new NullPointerException("qos server url can not be null.");
            } else if (this.appType == null) {
                throw new NullPointerException("qos app type can not be null.");
            } else if (this.productID == null) {
                throw new NullPointerException("qos product id can not be null.");
            } else if (this.updateInterval == null) {
                throw new NullPointerException("qos interval can not be null.");
            } else {
                // A non-numeric interval throws NumberFormatException here rather than one of the
                // NullPointerExceptions above.
                int theInterval = Integer.valueOf(this.updateInterval);
                // The accepted range is 1000 to 60000000 inclusive, which is 1 to 60000 seconds in
                // milliseconds. For example, "500" is rejected and "30000" passes.
                if (theInterval < 1000 || theInterval > 60000000) {
                    throw new IllegalArgumentException("qos interval is in millseconds.[1 - 60000]s");
                }

                return new QosConfig(this);
            }
        }
    }
}
