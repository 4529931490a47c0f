/*
 * Wraps the StadiumVisionMobile library behind a manager driven by the "nl.service.stadium"
 * configuration section. start, onResume and onPause only reach the library when the "enabled"
 * parameter is "true", in any letter case. setConfig copies the license fields into the library's
 * config. Channels from the library are wrapped as MobileChannel beans for callers. A "testMode"
 * parameter makes isInStadium report true and lets a local sender be started. The class also keeps
 * a map of cached file paths keyed by file name and reads the refresh interval from configuration.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm_sender.SVMSender;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.common.application.Log;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StadiumMobileManager extends CSBaseManager {

    private static final String TAG = "StadiumMobileManager";

    /**
     * Sender created by enableLocalSender; each call to that method replaces this reference.
     */
    private SVMSender localSender;

    /**
     * Maps file name to full path; created lazily by cacheFile, so it stays null until the first
     * non-empty path is cached.
     */
    private Map<String, String> mCahceFiles;

    public static StadiumMobileManager getDefault() {
        return (StadiumMobileManager) BaseManager.NLManagers.getManager("app.manager.stadium_mobile");
    }

    /**
     * Returns true only when the service is enabled and the library reports an ok status. Any
     * Throwable from StadiumVisionMobile.start is printed and yields false, and a non-ok status
     * logs its error.
     */
    public boolean start() {
        boolean isRunning = false;
        if (isEnabled()) {
            SVMStatus result = null;
            try {
                result = StadiumVisionMobile.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (result != null && result.ok) {
                isRunning = true;
            } else {
                // error
                if (result != null) {
                    Log.e(TAG, "Error occurred: " + result.error);
                }
            }
        }

        return isRunning;
    }

    public void onResume() {
        if (isEnabled())
            StadiumVisionMobile.onResume();
    }

    public void onPause() {
        if (isEnabled())
            StadiumVisionMobile.onPause();
    }

    /**
     * Starts the local sender only when testMode is "true"; enableLocalSender itself has no such
     * check.
     */
    public void enableLocalSenderForTest() {
        if (isTestMode()) {
            enableLocalSender();
        }
    }

    /**
     * set Stadium configuration
     */
    public void setConfig() {
        String venueName = ConfigurationManager.getDefault()
                .getParam("nl.service.stadium", "license.venueName");
        String contentOwner = ConfigurationManager.getDefault()
                .getParam("nl.service.stadium", "license.contentOwner");
        String appDeveloper = ConfigurationManager.getDefault()
                .getParam("nl.service.stadium", "license.appDeveloper");

        // org.json's put drops a key whose value is null, so a missing configuration parameter
        // leaves that field out of the license object. The new object replaces any earlier
        // "license" entry in the library config.
        try {
            JSONObject jsonLicense = new JSONObject();
            jsonLicense.put("venueName", venueName);
            jsonLicense.put("contentOwner", contentOwner);
            jsonLicense.put("appDeveloper", appDeveloper);
            StadiumVisionMobile.getConfig().put("license", jsonLicense);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up "textMapping." plus the camera name. For example, "cam1" with a missing or empty
     * mapping returns "cam1" unchanged.
     */
    public String getMappingCameraName(String cameraName) {
        String name = ConfigurationManager.getDefault().getParam("nl.service.stadium",
                "textMapping." + cameraName);
        return TextUtils.isEmpty(name) ? cameraName : name;
    }

    private boolean isEnabled() {
        String enabled =
                ConfigurationManager.getDefault().getParam("nl.service.stadium", "enabled");
        return "true".equalsIgnoreCase(enabled);
    }

    private boolean isTestMode() {
        String testMode =
                ConfigurationManager.getDefault().getParam("nl.service.stadium", "testMode");
        return "true".equalsIgnoreCase(testMode);
    }

    /**
     * A type with no case leaves channels null, so the result is null too.
     */
    public List<MobileChannel> getChannels(ChannelType type) {
        SVMChannel[] channels = null;
        switch (type) {
            case Data:
                channels = StadiumVisionMobile.getDataChannelArray();
                break;
            case Video:
                channels = StadiumVisionMobile.getVideoChannelArray();
                break;
            case File:
                channels = StadiumVisionMobile.getFileChannelArray();
                break;
            default:
                break;
        }

        return convertSVMChannelToMobileChannel(channels);
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. Otherwise it builds one
     * MobileChannel per library channel, in array order, titled with the channel name and holding
     * the channel itself.
     */
    private List<MobileChannel> convertSVMChannelToMobileChannel(SVMChannel[] channels) {
        List<MobileChannel> mobileChannels = null;
        if (channels != null && channels.length > 0) {
            mobileChannels = new ArrayList<>();
            for (SVMChannel svmChannel : channels) {
                MobileChannel mobileChannel = new MobileChannel();
                mobileChannel.setTitle(svmChannel.getName());
                mobileChannel.setSvmChannel(svmChannel);
                mobileChannels.add(mobileChannel);
            }
        }
        return mobileChannels;
    }

    /**
     * Each call creates a new sender and starts it on the fixed path "/sdcard/svm.stream".
     */
    @SuppressLint("SdCardPath")
    public void enableLocalSender() {
        localSender = new SVMSender();
        localSender.start("/sdcard/svm.stream");
    }

    /**
     * Does nothing if no sender was ever enabled.
     */
    public void disableLocalSender() {
        if (localSender != null) {
            localSender.stop();
        }
    }

    /**
     * Test mode skips the venue check and always reports true.
     */
    public boolean isInStadium() {
        return isTestMode() ? true : StadiumVisionMobile.isConnectedToVenue();
    }

    public void resetFileCache() {
        if (mCahceFiles != null) {
            // Clean up previous cache file data;
            mCahceFiles.clear();
        }
    }

    /**
     * Keys by the last path segment only. Caching "/a/logo.png" and then "/b/logo.png" leaves the
     * second path stored under "logo.png". Empty or null paths are ignored.
     */
    public void cacheFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String fileName = new File(filePath).getName();

            if (mCahceFiles == null) {
                mCahceFiles = new HashMap<>();
            }

            mCahceFiles.put(fileName, filePath);
        }
    }

    /**
     * Matches by file name, so any path ending in a cached name returns the cached path. An empty
     * or null input is returned as is. A non-empty input returns null before anything is cached or
     * when its name is unknown.
     */
    public String getCachedFilePath(String originFilePath) {
        String result = null;
        if (!TextUtils.isEmpty(originFilePath)) {
            if (mCahceFiles != null) {
                String fileName = new File(originFilePath).getName();
                result = mCahceFiles.get(fileName);
            }
        } else {
            result = originFilePath;
        }

        return result;
    }

    /**
     * The "interval" parameter is in seconds, so "30" gives 30000 ms. A missing or non-numeric
     * value makes parseLong throw, which keeps the 60000 ms default.
     */
    public long getRefreshPeroid() {
        String strPeroid = ConfigurationManager.getDefault().getParam("nl.service.stadium", "interval");
        long period = 60 * 1000;

        try {
            period = Long.parseLong(strPeroid) * 1000;
        } catch (Exception e) {
        }

        return period;
    }
}
