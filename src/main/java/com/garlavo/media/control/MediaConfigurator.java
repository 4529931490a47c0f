/*
 * Keeps a player's decoder strategy, plus a remembered default and a per-session value for
 * bandwidth, audio language and caption channel. The default implementation stores the defaults in
 * one of two static records, VIDEO or AUDIO, and every instance of that kind shares it. Session
 * values live in the instance's own fields. beginSession copies the shared defaults into the
 * session fields, the setDefault methods write both the shared record and this instance's session,
 * and the setSession methods write only the session. A switch made during playback is therefore
 * dropped at the next beginSession.
 */
package com.garlavo.media.control;

import android.content.Context;

/**
 * A player's settings: its decoder strategy, and the default bandwidth, audio language and
 * closed-caption channel. Defaults are what the user last chose; a session starts from them and
 * keeps what the player switches to while it plays.
 */
public interface MediaConfigurator {

    void beginSession();

    MediaStrategy getMediaStrategy();

    void setMediaStrategy(MediaStrategy strategy);

    int getDefaultBandwidth();

    void setDefaultBandwidth(int bandwidth);

    int getSessionBandwidth();

    void setSessionDefaultBandwidth(int bandwidth);

    void setDefaultLanguage(String language, String name);

    void setSessionDefaultLanguage(String language, String name);

    String getSessionLanguage();

    String getSessionLanguageName();

    void setDefaultClosedCaption(int channel);

    void setSessionDefaultClosedCaption(int channel);

    int getSessionClosedCaption();

    /**
     * The configurator players get when none is set. Every video player shares one set of
     * defaults and every audio player another, so a strategy set on any instance reaches them all.
     */
    class DefaultMediaConfigurator implements MediaConfigurator {

        /**
         * One record of defaults per player kind; the strategy reference is final, and changes are
         * copied into it, so every holder of it sees them.
         */
        private static final class Defaults {
            final MediaStrategy strategy = new MediaStrategy();
            int bandwidth;
            String language;
            String languageName;
            int closedCaption;
        }

        /**
         * Shared by every video instance, as AUDIO is by every audio instance; each record is also
         * the lock that beginSession and setDefaultLanguage take.
         */
        private static final Defaults VIDEO = new Defaults();
        private static final Defaults AUDIO = new Defaults();

        private final Defaults mDefaults;
        private int mSessionBandwidth;
        private String mSessionLanguage;
        private String mSessionLanguageName;
        private int mSessionClosedCaption;

        private DefaultMediaConfigurator(Defaults defaults) {
            mDefaults = defaults;
            // A new instance starts from the defaults as they stand now: bandwidth and caption
            // channel are 0 and the language is null if no default was ever set.
            beginSession();
        }

        public static DefaultMediaConfigurator newVideoInstance(Context context) {
            return new DefaultMediaConfigurator(VIDEO);
        }

        public static DefaultMediaConfigurator newAudioInstance(Context context) {
            return new DefaultMediaConfigurator(AUDIO);
        }

        @Override
        public void beginSession() {
            // Holding the shared record's lock means language and name are copied as a pair,
            // because setDefaultLanguage writes them under the same lock.
            synchronized (mDefaults) {
                mSessionBandwidth = mDefaults.bandwidth;
                mSessionLanguage = mDefaults.language;
                mSessionLanguageName = mDefaults.languageName;
                mSessionClosedCaption = mDefaults.closedCaption;
            }
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            // Returns the shared object itself, so a change made through it reaches every instance
            // of this kind.
            return mDefaults.strategy;
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            // Copies the fields into the shared object instead of replacing it, so references
            // already returned by getMediaStrategy pick up the new values.
            mDefaults.strategy.from(strategy);
        }

        @Override
        public int getDefaultBandwidth() {
            return mDefaults.bandwidth;
        }

        @Override
        public void setDefaultBandwidth(int bandwidth) {
            mDefaults.bandwidth = bandwidth;
            // The new default also becomes this session's value; other instances keep their
            // session bandwidth until their own next beginSession.
            mSessionBandwidth = bandwidth;
        }

        @Override
        public int getSessionBandwidth() {
            return mSessionBandwidth;
        }

        @Override
        public void setSessionDefaultBandwidth(int bandwidth) {
            mSessionBandwidth = bandwidth;
        }

        @Override
        public void setDefaultLanguage(String language, String name) {
            synchronized (mDefaults) {
                mDefaults.language = language;
                mDefaults.languageName = name;
            }
            // This session switches to the new default language straight away, as the bandwidth
            // and caption setters do.
            setSessionDefaultLanguage(language, name);
        }

        @Override
        public void setSessionDefaultLanguage(String language, String name) {
            mSessionLanguage = language;
            mSessionLanguageName = name;
        }

        @Override
        public String getSessionLanguage() {
            return mSessionLanguage;
        }

        @Override
        public String getSessionLanguageName() {
            return mSessionLanguageName;
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mDefaults.closedCaption = channel;
            // For example, setting channel 2 makes getSessionClosedCaption return 2 here, and any
            // instance of this kind that calls beginSession later starts on 2.
            mSessionClosedCaption = channel;
        }

        @Override
        public void setSessionDefaultClosedCaption(int channel) {
            mSessionClosedCaption = channel;
        }

        @Override
        public int getSessionClosedCaption() {
            return mSessionClosedCaption;
        }
    }
}
