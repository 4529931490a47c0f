/*
 * Sends the media library's log output to the Android log and feeds the player's decoding strategy
 * from dynamic configuration. onCreate installs a logger, and onPostCreate registers a listener,
 * so every configuration change re-reads the "debugLog" switch and the decoder, minimum
 * hardware-decoder SDK and bitrate cap settings. getPreferredDataSource resolves where a video is
 * played from.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;
import android.util.Log;

import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaStrategy;

public class MediaManager extends CSBaseManager {

    public static MediaManager getDefault() {
        return (MediaManager) BaseManager.NLManagers.getManager("lib.manager.media");
    }

    /**
     * Created with the manager, so it exists before onCreate installs it and before the
     * configuration listener toggles it.
     */
    private final DefaultMediaLogger mMediaLogger = new DefaultMediaLogger();

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // Logging starts disabled (mEnabled defaults to false) until the first configuration
        // callback sets it.
        MediaLog.setLogger(mMediaLogger);
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);

        // Settings are only applied when the configuration manager fires this listener, not at
        // registration itself.
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(
                mOnDynamicConfigurationChangedListener);
    }

    public String getPreferredDataSource(String event, String dataSource) {
        if (null != dataSource) {
            dataSource = dataSource.trim();
            if (dataSource.length() != 0) {
                return dataSource;
            }
        }

        return ConfigurationManager.NLConfigurations.getUrl("nl.college.video.path",
                ConfigurationManager.NLConfigurations.NLParams.put("path", event));
    }

    private final ConfigurationManager.OnDynamicConfigurationChangedListener mOnDynamicConfigurationChangedListener = new ConfigurationManager.OnDynamicConfigurationChangedListener() {
        @Override
        public void onDynamicConfigurationChanged(ConfigurationManager manager,
                DynamicConfiguration configuration, boolean init) {
            mMediaLogger
                    .setEnabled(ParseUtil.parseBoolean(ConfigurationManager.NLConfigurations.getParam("nl.app.settings",
                            "debugLog")));

            MediaConfigurator.DefaultMediaConfigurator configurator;
            configurator = MediaConfigurator.DefaultMediaConfigurator
                    .newVideoInstance(getApplication());
            MediaStrategy strategy = configurator.getMediaStrategy();
            // Each strategy value is passed as the raw configuration string; parsing is left to
            // MediaStrategy.
            strategy.parseDecoder(ConfigurationManager.NLConfigurations.getParam("nl.player.strategy", "decoder"));
            strategy.parseMinHardwareDecoderSDK(ConfigurationManager.NLConfigurations.getParam("nl.player.strategy",
                    "sdk"));
            strategy.parseSoftwareBandwidthThreshold(ConfigurationManager.NLConfigurations.getParam(
                    "nl.player.strategy", "bitrateCap"));
        }
    };

    /**
     * The i, d and e methods ignore the caller's tag and write everything under one fixed tag, and
     * they do not check mEnabled themselves.
     */
    private static class DefaultMediaLogger implements MediaLog.MediaLogger {

        private static final String TAG = "NeuPlayer";

        private boolean mEnabled;

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        public void i(String tag, CharSequence msg) {
            Log.i(TAG, msg.toString());
        }

        @Override
        public void d(String tag, CharSequence msg) {
            Log.d(TAG, msg.toString());
        }

        @Override
        public void e(String tag, CharSequence msg) {
            Log.e(TAG, msg.toString());
        }

        /**
         * Keeps this flag and MediaLog's own debugging switch in step.
         */
        void setEnabled(boolean enabled) {
            mEnabled = enabled;
            MediaLog.setDebugging(enabled);
        }
    }

}
