/*
 * Fills app beans from XML and JSON strings through CommonParser.parseFromString, which takes the
 * text and an empty bean and returns it filled; the tests pin down how values are matched to
 * fields and how repeated elements become arrays.
 */
package com.garlavo.common.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.collegesports.bean.PlayByPlay;
import com.garlavo.collegesports.bean.Sports;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XML and JSON auto-fill of the app's beans, through CommonParser as the DAOs call it. */
@RunWith(RobolectricTestRunner.class)
public class AutoFillTest {

    @Test
    public void xmlFillsByKeyPathAndAttributeAndCollectsArrays() throws Exception {
        Sports sports = CommonParser.parseFromString("<sports>"
                + "<sport sport_name='Attribute wins'><sport_id>1</sport_id><sport_name>Element</sport_name>"
                + "<is_numbered>1</is_numbered></sport>"
                + "<group><sport><sport_id>2</sport_id><sport_name>Nested</sport_name></sport></group>"
                + "</sports>", new Sports());
        // every <sport> below the root, nested ones too
        assertEquals(2, sports.getSports().length);
        // Where an attribute and a child element share a name, the attribute's value is kept.
        assertEquals("Attribute wins", sports.getSports()[0].getName());
        // The text "1" fills a boolean as true.
        assertTrue(sports.getSports()[0].isNumbered());
        assertEquals("Nested", sports.getSports()[1].getName());

        Authentication auth = CommonParser.parseFromString("<data_root><code>loginsuccess</code><userPackage>"
                + "<on_demand_video>true</on_demand_video><live_video><true/></live_video><live_radio>false</live_radio>"
                + "</userPackage></data_root>", new Authentication());
        // The code loginsuccess makes isSuccess true.
        assertTrue(auth.isSuccess());
        assertTrue(auth.isSupportOnDemandVideo());
        // An empty <true/> element counts as true, like the text "true".
        assertTrue(auth.isSupportLiveVideo());
        assertFalse(auth.isSupportLiveRadio());

        Authentication.Link link = CommonParser.parseFromString(
                "<data_root><code>loginsuccess</code><data>LINK|abc|TEAM|17</data></data_root>", new Authentication.Link());
        // The <data> text is kept whole, separators included.
        assertEquals("LINK|abc|TEAM|17", link.getToken());
    }

    @Test
    public void jsonFillsNestedArraysByKey() throws Exception {
        PlayByPlay pbp = CommonParser.parseFromString("{\"plays\":[{\"period\":\"1\",\"play\":["
                + "{\"index\":\"1\",\"vh\":\"H\",\"desc\":\"Kickoff\"},{\"index\":\"2\",\"vh\":\"V\",\"desc\":\"Rush for 4\"}]},"
                + "{\"period\":\"2\"}]}", new PlayByPlay());
        // A period with no play array still counts, giving 2 periods.
        assertEquals(2, pbp.getPeriods().length);
        assertEquals("1", pbp.getPeriods()[0].getPeriod());
        // The JSON keys vh and desc feed the team and description getters.
        assertEquals("V", pbp.getPeriods()[0].getPlays()[1].getTeam());
        assertEquals("Rush for 4", pbp.getPeriods()[0].getPlays()[1].getDescription());
    }
}
