package com.solrotro.trafficviolationrecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void timesTwoDetectionsOverTheModelInAssets() {
        Robolectric.buildActivity(TestActivity.class).setup();
        List<ShadowLog.LogItem> timings = ShadowLog.getLogsForTag("tensorflow");
        assertEquals(2, timings.size());
        assertEquals(2, ShadowToast.shownToastCount());
        for (ShadowLog.LogItem timing : timings) {
            assertTrue(timing.msg, timing.msg.matches("\\d+ms"));
        }
        assertEquals(timings.get(1).msg, ShadowToast.getTextOfLatestToast());
    }
}
