/*
 * Before activation STATS_URL reads as empty, and the test polls until the value from the defaults
 * file arrives.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote Config, set up by CrashWrapperApp at start, serves res/xml/remote_config_defaults.xml. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void theDefaultsReachTheAppOnceTheConfigIsActivated() throws Exception {
        assertEquals("", MobileServices.RemoteConfig_GetString(RuntimeEnvironment.getApplication(), "STATS_URL"));

        // The poll's result is ignored; the assertion below fails the test if the config was never
        // activated within 5 s.
        AppHost.runUntil(() -> !"".equals(MobileServices.RemoteConfig_GetString(RuntimeEnvironment.getApplication(), "STATS_URL")), 5000);

        assertEquals("http://localhost:8089",
                MobileServices.RemoteConfig_GetString(RuntimeEnvironment.getApplication(), "STATS_URL"));
    }
}
