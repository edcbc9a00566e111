package com.qihoo360.newssdk.export.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo360.newssdk.view.utils.ShowActivityRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateIdentifyTest {

    @Test
    public void registeredTypeNamesItsActivity() {
        ShowActivityRegistry.supportedShowActivities.put(1501, "com.host.SplashActivity");
        assertEquals("com.host.SplashActivity",
                TemplateIdentify.getSupportedShowActivity("{\"tt\":8,\"type\":1501}"));
        // unregistered type, unknown template kind, not JSON
        assertNull(TemplateIdentify.getSupportedShowActivity("{\"tt\":8,\"type\":1502}"));
        assertNull(TemplateIdentify.getSupportedShowActivity("{\"tt\":99,\"type\":1501}"));
        assertNull(TemplateIdentify.getSupportedShowActivity("not json"));
    }
}
