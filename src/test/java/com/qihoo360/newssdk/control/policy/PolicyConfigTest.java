package com.qihoo360.newssdk.control.policy;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.CoreTestSupport;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.storage.SdkStatusStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyConfigTest {

    private static String mix(SparseArray<Integer> t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.size(); i++) {
            sb.append(t.get(i));
        }
        return sb.toString();
    }

    private static void disableCloud(Context ctx, boolean disable) {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, disable);
        NewsSDK.updateParams(ctx, b);
    }

    @Test
    public void localPolicyIsKeyedByChannelCodeAndUsedWhenCloudIsDisabled() {
        Context ctx = CoreTestSupport.initQuietly();
        // the host passes the channel code in the "adspaceid" slot (the key PolicyApply builds)
        NewsSDK.setLocalPolicy(91, 2, 0, "youlike", new int[]{2, 1, 4});
        SdkStatusStore.setLastQueryedNewsPolicys(ctx,
                "[{\"scene\":91,\"subscene\":2,\"action\":0,\"channel\":\"youlike\",\"templates\":[1,3]}]");
        String key = KeyFormatter.formatTripleWithSuffix(91, 2, 0, "youlike");

        disableCloud(ctx, true);
        assertEquals("214", mix(PolicyConfig.getTemplates(key)));

        disableCloud(ctx, false);
        assertEquals("13", mix(PolicyConfig.getTemplates(key)));

        // no entry for another channel: ten cloud news slots
        assertEquals("1111111111", mix(PolicyConfig.getTemplates(KeyFormatter.formatTripleWithSuffix(91, 2, 0, "car"))));
    }

    @Test
    public void localAdInfosFollowTheSameKey() {
        Context ctx = CoreTestSupport.initQuietly();
        disableCloud(ctx, true);
        NewsSDK.MvAdInfo[] infos = {new NewsSDK.MvAdInfo("space1", new int[]{3})};
        NewsSDK.setLocalMvAdInfos(92, 1, 0, "video", infos);
        assertEquals("space1", PolicyConfig.getAdInfos(KeyFormatter.formatTripleWithSuffix(92, 1, 0, "video"))[0].adspaceid);
        assertEquals(null, PolicyConfig.getAdInfos(KeyFormatter.formatTripleWithSuffix(92, 1, 0, "car")));
    }
}
