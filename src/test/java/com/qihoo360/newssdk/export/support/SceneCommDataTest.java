package com.qihoo360.newssdk.export.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneCommDataTest {

    @Test
    public void jsonRoundTripKeepsEveryField() {
        SceneCommData data = new SceneCommData();
        data.scene = 1;
        data.subscene = 2;
        data.referScene = 3;
        data.rootSubscene = 6;
        data.enablePullToRefresh = true;
        data.stype = "portal";
        data.isPortal = true;

        SceneCommData back = SceneCommData.createFromJsonString(data.toJsonString());

        assertEquals(1, back.scene);
        assertEquals(2, back.subscene);
        assertEquals(3, back.referScene);
        assertEquals(6, back.rootSubscene);
        assertTrue(back.enablePullToRefresh);
        assertEquals("portal", back.stype);
        assertTrue(back.isPortal);
    }

    @Test
    public void malformedJsonGivesNullAndCopyDropsRootScene() {
        assertNull(SceneCommData.createFromJsonString("{not json"));
        SceneCommData data = new SceneCommData();
        data.scene = 4;
        data.rootScene = 9;
        SceneCommData copy = SceneCommData.getNewSceneData(data);
        assertEquals(4, copy.scene);
        assertEquals(0, copy.rootScene);
    }
}
