/*
 * UI tests of content pages driven through AppTest. launch takes an optional deep link, and click
 * follows visible texts in order and returns the screen's text lines. The tests match those lines
 * to check lists, articles, sharing, pager order and empty states. They also reach into the news
 * fragment's data provider by reflection to check where each page starts. Finally they walk the
 * view tree to check the saved-items list's checkboxes after a delete.
 */
package com.garlavo.collegesports.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.collegesports.ui.activity.impl.VideoPlayerActivity;
import com.garlavo.media.control.VideoController;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** News, articles, photos and saved content, from the menu and deep links. */
public class ContentsTest extends AppTest {

    @Test
    public void newsListsTheFeedAndAnArticlesTextAndSharesItWithItsLink() {
        launch(null);
        List<String> text = click("News");
        // contains on the list matches whole entries, so each headline must appear as its own
        // text.
        assertTrue(text.toString(), text.contains("Riverside rallies past Lakeview, 31-24") && text.contains("Senior day set for Saturday"));
        text = click("Riverside rallies past Lakeview, 31-24");
        // The lines are joined with spaces so the sentence is found even inside a longer entry.
        assertTrue(text.toString(), String.join(" ", text).contains("Riverside's next game is Saturday at Riverside Stadium."));
        text = click("Share");
        // The share text is the headline, then a newline and a carriage return, then the article's
        // link.
        assertTrue(text.toString(), text.contains("Share via")
                && text.contains("Riverside rallies past Lakeview, 31-24\n\rhttps://athletics.riverside.example.edu/news/1230"));
    }

    @Test
    public void theLatestPageShowsTheNewestInItsPagerAndTheRestByDate() {
        launch(null);
        List<String> text = click("Latest");
        // the newest (Dec 12) is the pager's first page, over the list of the rest by date
        List<Integer> order = new ArrayList<>();
        // order holds each title's index on screen and must already be ascending. A missing title
        // gives -1, which breaks the ascending check unless it is the first title, which is
        // checked separately.
        for (String title : List.of("Riverside rallies past Lakeview, 31-24", "Riverside vs. Lakeview",
                "Women's basketball picked second in the conference", "Basketball media day", "Coach Miller after the win")) {
            order.add(text.indexOf(title));
        }
        List<Integer> sorted = new ArrayList<>(order);
        Collections.sort(sorted);
        assertTrue(text.toString(), order.get(0) >= 0 && order.equals(sorted));
    }

    @Test
    public void eachPageAskedForStartsAfterTheRowsLoaded() {
        MainActivity main = launch(null);
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<Integer> starts = new ArrayList<>();
        for (int page = 0; page < 3; page++) {
            // The data provider's mPageNumber is read before each paging request, so it records
            // where that request starts.
            starts.add(ReflectionHelpers.<Integer>getField(ReflectionHelpers.getField(news, "mDataProvider"), "mPageNumber"));
            // Invoked through CSBaseConfigurableContentsFragment, the class the method is looked
            // up on, since the field is only typed as Fragment.
            ReflectionHelpers.callInstanceMethod(CSBaseConfigurableContentsFragment.class, news, "onPagingRequested");
            host.runUntilQuiet(500, 5000);
        }
        // the feed's 6 rows a page: the next page starts after the 6, 12, 18 rows merged
        assertEquals(Arrays.asList(7, 13, 19), starts);
    }

    @Test
    public void aNextPageThatFailsLeavesTheRowsShown() {
        MainActivity main = launch(null);
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // With the server stopped the next page's request fails, and the rows already merged must
        // stay on screen.
        feeds.stop();
        ReflectionHelpers.callInstanceMethod(CSBaseConfigurableContentsFragment.class, news, "onPagingRequested");
        host.runUntilQuiet(500, 5000);
        assertTrue(host.screenText().toString(), host.screenText().contains("Riverside rallies past Lakeview, 31-24"));
    }

    @Test
    public void aSportWithoutVideosShowsThePagesEmptyMessage() {
        launch(null);
        // Switching to sport "3" before opening Video gives a page with no videos, so its empty
        // title and message show.
        SportsManager.getDefault().setCurrentSport("3");
        List<String> text = click("Video");
        assertTrue(text.toString(), text.contains("No videos") && text.contains("There are no videos right now."));
    }

    @Test
    public void anArticleByDeepLinkShowsItsPageAndRelatedContents() {
        // The atclid link opens that article directly. Related lists its linked items, and the
        // highlights item opens the video player.
        List<String> text = launchText("collegesports://news?atclid=1234");
        assertTrue(text.toString(), String.join(" ", text).contains("The junior completed 24 of 31 passes"));
        text = click("Related");
        assertTrue(text.toString(), text.contains("Box score") && text.contains("Game notes (PDF)"));
        assertTrue(host.click("Riverside 31, Lakeview 24: highlights"));
        VideoPlayerActivity player = host.runUntil(VideoPlayerActivity.class, 10000);
        host.runUntilQuiet(1000, 5000);
        assertTrue(((VideoController) player.findViewById(R.id.video_controller)).isPlaying());
    }

    @Test
    public void aPhotoAlbumByDeepLinkOpensItsPhotos() {
        // The palbid link opens the album. "#2" selects its second photo, whose caption and
        // position, 2 of 4, are checked.
        launch("collegesports://photos?palbid=801");
        List<String> text = click("#2");
        assertTrue(text.toString(), String.join(" ", text).contains("Riverside vs. Lakeview, photo 2") && text.contains("Photo 2 of 4"));
    }

    @Test
    public void aSavedArticleIsListedThenDeletedAndTheRestStayUnticked() {
        launch("collegesports://news?atclid=1234");
        // Saves the deep-linked article, then goes through the menu to a second article and saves
        // that too, so Saved Items lists two rows.
        click("Share", "Save article", "Open menu", "News", "Riverside rallies past Lakeview, 31-24", "Share", "Save article");
        List<String> text = click("Open menu", "Settings", "Saved Items");
        assertTrue(text.toString(), text.contains("Ortiz named offensive player of the week"));
        // In edit mode, clicking a title ticks that row and Delete removes it.
        text = click("Edit", "Riverside rallies past Lakeview, 31-24", "Delete");
        assertFalse(text.toString(), text.contains("Riverside rallies past Lakeview, 31-24"));
        // the row that stays, now first, is not ticked
        assertTrue(text.toString(), text.contains("Ortiz named offensive player of the week"));
        assertFalse(ticked(host.current().getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth-first and stops at the first shown, checked CheckBox. Hidden boxes
     * do not count.
     */
    private static boolean ticked(View view) {
        boolean ticked = view instanceof CheckBox && view.isShown() && ((CheckBox) view).isChecked();
        for (int i = 0; !ticked && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ticked = ticked(((ViewGroup) view).getChildAt(i));
        }
        return ticked;
    }

    /**
     * Launches and returns the screen text without any click.
     */
    private List<String> launchText(String uri) {
        launch(uri);
        return host.screenText();
    }
}
