package com.qihoo360.newssdk.control.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.newssdk.control.CoreTestSupport;
import com.qihoo360.newssdk.storage.SdkStatusStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSchedulerTest {
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void syncQueriesOnlyWhatIsDue() {
        Context ctx = CoreTestSupport.initQuietly();
        long now = System.currentTimeMillis();

        // location 20 min old (gate 30 min), city list 25 h old (gate 24 h)
        SdkStatusStore.setLastQueriedLocationTime(ctx, now - 20 * MINUTE);
        SdkStatusStore.setLastQueriedCityListTime(ctx, now - 25 * 60 * MINUTE);
        RequestScheduler.sync(ctx);
        assertEquals(now - 20 * MINUTE, SdkStatusStore.getLastQueriedLocationTime(ctx));
        assertTrue(SdkStatusStore.getLastQueriedCityListTime(ctx) >= now);

        // location 31 min old, city list 23 h old
        SdkStatusStore.setLastQueriedLocationTime(ctx, now - 31 * MINUTE);
        SdkStatusStore.setLastQueriedCityListTime(ctx, now - 23 * 60 * MINUTE);
        RequestScheduler.syncNow();
        assertTrue(SdkStatusStore.getLastQueriedLocationTime(ctx) >= now);
        assertEquals(now - 23 * 60 * MINUTE, SdkStatusStore.getLastQueriedCityListTime(ctx));
    }

    @Test
    public void prefetchAllIgnoresTheGates() {
        Context ctx = CoreTestSupport.initQuietly();
        long now = System.currentTimeMillis();
        RequestScheduler.prefetchAll();
        assertTrue(SdkStatusStore.getLastQueriedLocationTime(ctx) >= now);
        assertTrue(SdkStatusStore.getLastQueriedCityListTime(ctx) >= now);
    }
}
