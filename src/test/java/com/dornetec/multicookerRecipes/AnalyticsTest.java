package com.dornetec.multicookerRecipes;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * AppMetrica, which receives the app's events, is activated when the app starts. It activates
 * once per class loader, so this test has a sandbox of its own (its graphics mode differs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {
    @Test
    public void appMetricaIsActivatedAtStartForTheReportedEvents() {
        Robolectric.buildActivity(MainActivity.class).setup();
        boolean activated = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
            activated |= item.msg.startsWith("Activate AppMetrica with APIKey 00000000-");
        }
        assertTrue(activated);
    }
}
