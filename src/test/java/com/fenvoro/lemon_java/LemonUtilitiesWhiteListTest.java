/*
 * Loads three host patterns into the client's shadow before each test, then asks LemonUtilities
 * which URLs should open locally. The asserts show that a leading "*." matches subdomains, that a
 * plain entry matches its own host regardless of case, and that URLs without a host, or null, stay
 * in the cloud.
 */
package com.fenvoro.lemon_java;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hoststub.ShadowBrowserClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The white list that sends a listed host to the local WebView instead of the cloud engine. */
@RunWith(RobolectricTestRunner.class)
public class LemonUtilitiesWhiteListTest {

    @Before
    public void listHosts() {
        ShadowBrowserClient engine = Shadow.extract(new EngineHost().newClient());
        engine.setLoadedWhitelist("*.maps.example", "News.Example", "*.youtube.example");
    }

    @Test
    public void listedHostsAndSuffixesGoLocal() {
        assertTrue(LemonUtilities.checkLocalTabWhiteList("http://www.maps.example/route"));
        assertTrue(LemonUtilities.checkLocalTabWhiteList("https://news.example/today"));
    }

    @Test
    public void otherHostsAndUrlsWithoutHostStayInTheCloud() {
        assertFalse(LemonUtilities.checkLocalTabWhiteList("http://www.news.example/"));
        assertFalse(LemonUtilities.checkLocalTabWhiteList("about:blank"));
        assertFalse(LemonUtilities.checkLocalTabWhiteList(null));
    }

    @Test
    public void videoSitesNeverGoLocal() {
        // Matches the third pattern yet stays in the cloud.
        assertFalse(LemonUtilities.checkLocalTabWhiteList("http://m.youtube.example/watch"));
    }
}
