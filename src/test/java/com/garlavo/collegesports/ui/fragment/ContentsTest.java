package com.garlavo.collegesports.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.application.manager.impl.SportsManager;

import org.junit.Test;

import java.util.List;

/** News, articles, photos and saved content, from the menu and deep links. */
public class ContentsTest extends AppTest {

    @Test
    public void newsListsTheFeedAndSharesAnItemThroughTheSystem() {
        launch(null);
        List<String> text = click("News");
        assertTrue(text.toString(), text.contains("Riverside rallies past Lakeview, 31-24") && text.contains("Senior day set for Saturday"));
        text = click("Share");
        assertTrue(text.toString(), text.contains("Share via"));
    }

    @Test
    public void aSportWithoutVideosShowsThePagesEmptyMessage() {
        launch(null);
        SportsManager.getDefault().setCurrentSport("3");
        List<String> text = click("Video");
        assertTrue(text.toString(), text.contains("No videos") && text.contains("There are no videos right now."));
    }

    @Test
    public void anArticleByDeepLinkShowsItsPageAndRelatedContents() {
        List<String> text = launchText("collegesports://news?atclid=1234");
        assertTrue(text.toString(), String.join(" ", text).contains("The junior completed 24 of 31 passes"));
        text = click("Related");
        assertTrue(text.toString(), text.contains("Box score") && text.contains("Game notes (PDF)"));
    }

    @Test
    public void aPhotoAlbumByDeepLinkOpensItsPhotos() {
        launch("collegesports://photos?palbid=801");
        List<String> text = click("#2");
        assertTrue(text.toString(), String.join(" ", text).contains("Riverside vs. Lakeview, photo 2"));
    }

    @Test
    public void aSavedArticleIsListedThenDeleted() {
        launch("collegesports://news?atclid=1234");
        List<String> text = click("Share", "Save article", "Open menu", "Settings", "Saved Items");
        assertTrue(text.toString(), text.contains("Ortiz named offensive player of the week"));
        text = click("Edit", "Ortiz named offensive player of the week", "Delete");
        assertFalse(text.toString(), text.contains("Ortiz named offensive player of the week"));
    }

    private List<String> launchText(String uri) {
        launch(uri);
        return host.screenText();
    }
}
