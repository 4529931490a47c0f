/*
 * Checks the dynamic configuration and menu parsers on inline JSON written with single quotes. The
 * first test loads CONFIG into the ConfigurationManager singleton and narrows the lookup step by
 * step: it sets a language, then a country, then a testing option, and each overrides the previous
 * answer for nl.test. The redirect test calls the static helper on a parsed configuration.
 */
package com.garlavo.framework.application.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garlavo.framework.application.data.impl.DefaultDynamicConfigurationParser;
import com.garlavo.framework.application.data.impl.DefaultDynamicMenuParser;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ConfigurationManager.NLConfigurations.NLParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dynamic configuration's lookup order, ${param} expansion and redirects, and the dynamic menu parser. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDataTest {

    /**
     * The redirect numbers mix forms: the Java escapes leave REG 7\\d in the JSON text, which
     * decodes to REG 7\d, and the tests show it matching 75, while a plain 6 matches 6 but not 65.
     */
    private static final String CONFIG = "{"
            + "'base': {'a': [{'nlid': 'nl.test', 'url': 'http://base/${season}/${team}/${device_type}/${none}',"
            + "                'params': {'team': 'tigers', 'nested': {'key': 'deep'}}},"
            + "               {'nlid': 'nl.app.settings', 'params': {'team': 'settings'}}],"
            + "         'b': [{'nlid': 'nl.off', 'enabled': false, 'url': 'http://off'}]},"
            + "'locale': {'country': {'US': [{'nlid': 'nl.test', 'url': 'http://country'}]},"
            + "           'language': {'en': [{'nlid': 'nl.test', 'url': 'http://language'}]}},"
            + "'testing': {'enabled': true, 'group': [{'id': 'server', 'name': 'Server', 'items': [{'id': 'staging',"
            + "            'name': 'Staging', 'items': [{'nlid': 'nl.test', 'url': 'http://testing/${season}'}]}]}]},"
            + "'redirect': {'devices': [{'url': 'http://device', 'deviceId': {'Phone': 'D1'}}],"
            + "             'versions': [{'url': 'http://v7x', 'numbers': ['REG 7\\\\d']}, {'url': 'http://v6', 'numbers': ['6']}]}"
            + "}";

    @Test
    public void lookupGoesTestingThenCountryThenLanguageThenBaseAndExpandsParams() throws Exception {
        ConfigurationManager config = ConfigurationManager.getDefault();
        // Hands the parsed CONFIG to the singleton that the lookups below read.
        config.notifyConfigurationLoaded(new DefaultDynamicConfigurationParser(CONFIG).parse());
        // ${season} from the call, ${team} from the option's params (over nl.app.settings),
        // ${device_type} from the builtin params, an unknown one empty
        assertEquals("http://base/2016/tigers/android/", config.getUrl("nl.test", NLParams.put("season", "2016")));
        assertEquals("deep", config.getParam("nl.test", "nested.key"));
        assertNull(config.getUrl("nl.off"));

        // EN in upper case still finds the 'en' entry, so language matching ignores case here.
        config.setCurrentLanguage("EN");
        assertEquals("http://language", config.getUrl("nl.test"));
        config.setCurrentCountry("US");
        assertEquals("http://country", config.getUrl("nl.test"));
        config.setSelectedTesting("server", "staging");
        // The testing item wins over both locale entries and still expands ${season}.
        assertEquals("http://testing/2016", config.getUrl("nl.test", NLParams.put("season", "2016")));
    }

    @Test
    public void redirectsMatchDeviceFirstThenVersionAndSkipTheirHistory() throws Exception {
        DynamicConfiguration config = new DefaultDynamicConfigurationParser(CONFIG).parse();
        // D1 matches the device entry although version 75 would also match v7x, so devices are
        // tried first.
        assertEquals("http://device", DynamicConfiguration.Helper.getRedirectUrl(config, new DynamicConfiguration.RedirectParams("D1", "75")));
        assertEquals("http://v7x", DynamicConfiguration.Helper.getRedirectUrl(config, new DynamicConfiguration.RedirectParams("D2", "75")));
        assertEquals("http://v6", DynamicConfiguration.Helper.getRedirectUrl(config, new DynamicConfiguration.RedirectParams(null, "6")));
        assertNull(DynamicConfiguration.Helper.getRedirectUrl(config, new DynamicConfiguration.RedirectParams(null, "65")));
        // With v7x already in the history it is skipped, and 75 matches nothing else, so the
        // result is null.
        assertNull(DynamicConfiguration.Helper.getRedirectUrl(config,
                new DynamicConfiguration.RedirectParams(null, "75").addHistory("http://v7x")));
    }

    @Test
    public void menuParserBuildsTheTreeAndItsRecommendation() throws Exception {
        DynamicMenu root = new DefaultDynamicMenuParser("{'type': 'menu', 'title': 'Root', 'items': ["
                + "{'type': 'MenuItem', 'id': 'kNews', 'title': 'News', 'uiView': 'NewsPage', 'params': {'a': {'b': 1}}},"
                + "{'type': 'separator', 'titleKey': 'SEP'},"
                + "{'type': 'submenu', 'title': 'More', 'items': [{'type': 'webview', 'id': 'kWeb', 'selected': true}]},"
                + "{'type': 'menuitem', 'id': 'kLive', 'selected': true},"
                + "{'type': 'odd', 'id': 'kOff', 'enabled': false}]}").parse();
        // A menu without an id takes its title as id; the separator takes its titleKey and the
        // submenu its title.
        assertEquals("Root", root.getId());
        // Five entries but four children: the last one, of unknown type and disabled, is left out.
        assertEquals(4, root.getChildren().size());
        DynamicMenu news = root.getChildren().get(0);
        // Type names match regardless of case: MenuItem and menuitem both give MENUITEM.
        assertSame(DynamicMenu.Type.MENUITEM, news.getType());
        assertEquals("NewsPage", news.getUIComponent());
        // Nested params flatten to dotted keys with string values: {'a': {'b': 1}} gives a.b =
        // "1".
        assertEquals("1", news.getParams().get("a.b"));
        assertEquals("SEP", root.getChildren().get(1).getId());
        assertEquals("More", root.getChildren().get(2).getId());
        assertSame(DynamicMenu.Type.WEBVIEW, root.getChildren().get(2).getRecommend().getType());
        // The root recommends its own selected child kLive, not kWeb, which is selected inside the
        // submenu and becomes the submenu's recommendation instead.
        assertEquals("kLive", root.getRecommend().getId());
        assertSame(root, news.getParent());
    }
}
