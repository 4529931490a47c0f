/*
 * Builds plain-text share messages for videos, news, rosters, photo albums and games, and launches
 * them through the Android send action. Each builder resolves its subject and chooser title from
 * string resources when it is constructed. Callers then set the per-item fields, and build()
 * returns an immutable ShareMessage. The four link builders differ only in the configuration key
 * they pass to BaseShareBuilder, whose build() appends a configured link after optional content;
 * the game builder instead joins the description and the date. share() or makeIntent() then turns
 * the message into an ACTION_SEND intent, wrapped in a chooser when a chooser title is present.
 */
package com.garlavo.collegesports.assist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class ShareMessage {


    public static class VideoShareBuilder extends BaseShareBuilder {

        public VideoShareBuilder(Context context) {
            super(context, R.string.APP_SHARE_SUBJECT_VIDEO, R.string.APP_SHARE_CHOOSER, "videoUrl");
        }

    }

    public static class NewsShareBuilder extends BaseShareBuilder {

        public NewsShareBuilder(Context context) {
            super(context, R.string.APP_SHARE_SUBJECT_NEWS, R.string.APP_SHARE_CHOOSER, "articleUrl");
        }

    }

    public static class RosterShareBuilder extends BaseShareBuilder {

        public RosterShareBuilder(Context context) {
            // Uses the same "articleUrl" key as the news builder, so roster links come from the
            // same configuration entry and only the subject differs.
            super(context, R.string.APP_SHARE_SUBJECT_ROSTER, R.string.APP_SHARE_CHOOSER, "articleUrl");
        }

    }

    public static class PhotoAlbumShareBuilder extends BaseShareBuilder {

        public PhotoAlbumShareBuilder(Context context) {
            super(context, R.string.APP_SHARE_SUBJECT_PHOTO_ALBUM, R.string.APP_SHARE_CHOOSER, "photoUrl");
        }

    }

    public static class GameShareBuilder implements ShareBuilder {

        private final String mSubject;
        private final String mChooser;

        private String mDate;
        private String mDescription;


        public GameShareBuilder(Context context) {
            mSubject = context.getString(R.string.APP_SHARE_SUBJECT_GAME);
            mChooser = context.getString(R.string.APP_SHARE_CHOOSER);
        }

        public void setDate(String date) {
            mDate = date;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        @Override
        public ShareMessage build() {
            // Unset fields are concatenated as the text "null": calling only setDescription("Duke
            // vs UNC") gives "Duke vs UNC : null".
            return new ShareMessage(mSubject, mDescription + " : " + mDate, mChooser);
        }

    }

    public static interface ShareBuilder {

        public ShareMessage build();

    }

    public static abstract class BaseShareBuilder implements ShareBuilder {

        private final String mKey;
        private final String mSubject;
        private final String mChooser;

        private String mId;
        private String mContent;

        /**
         * subject and chooser are string resource ids resolved once here; key selects which link
         * entry build() requests from the configuration.
         */
        public BaseShareBuilder(Context context, int subject, int chooser, String key) {
            mKey = key;
            mSubject = context.getString(subject);
            mChooser = context.getString(chooser);
        }

        public void setId(String id) {
            mId = id;
        }

        public void setContent(String content) {
            mContent = content;
        }

        @Override
        public ShareMessage build() {
            StringBuilder builder = new StringBuilder();
            // Without content the body is just the link; with content, the content and the link
            // are separated by "\n\r".
            if (mContent != null) {
                builder.append(mContent);
                builder.append("\n\r");
            }

            builder.append(ConfigurationManager.NLConfigurations.getParam("nl.service.college.share",
                    mKey, ConfigurationManager.NLConfigurations.NLParams.put("shareId", mId)));

            return new ShareMessage(mSubject, builder.toString(), mChooser);
        }

    }

    public final String body;
    public final String subject;
    public final String chooser;

    public ShareMessage(String subject, String body, String chooser) {
        this.body = body;
        this.subject = subject;
        this.chooser = chooser;
    }

    public void share(Context context, Intent... initialIntents) {
        // A null context does nothing, and if no app handles the intent the exception is printed
        // and swallowed, so callers get no failure signal.
        if (context != null) {
            try {
                context.startActivity(makeIntent(initialIntents));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    public Intent makeIntent(final Intent... initialIntents) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);

        // With a null chooser the bare send intent is returned and initialIntents are ignored,
        // because they are only attached as a chooser extra.
        if (chooser != null) {
            shareIntent = Intent.createChooser(shareIntent, chooser);
            if (initialIntents != null && initialIntents.length != 0) {
                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
            }
        }
        return shareIntent;
    }

}
