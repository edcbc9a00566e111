package com.qihoo360.newssdk.control.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.CoreTestSupport;
import com.qihoo360.newssdk.storage.SdkStatusStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelManagerTest {

    private static Channel channel(String code, String status) {
        Channel c = new Channel();
        c.code = code;
        c.name = code;
        c.status = status;
        return c;
    }

    private static String codes(List<TemplateUserState> list) {
        StringBuilder sb = new StringBuilder();
        for (TemplateUserState s : list) {
            sb.append(sb.length() > 0 ? "," : "").append(s.channel.code);
        }
        return sb.toString();
    }

    private static void saveUser(Context ctx, Channel c, int state, int position) {
        TemplateUserState s = new TemplateUserState();
        s.channel = c;
        s.userState = state;
        s.userPosition = position;
        NewsChannelManager.saveUserChannel(ctx, s);
    }

    @Test
    public void serverStatusThenUserStateDecideShownAndHidden() {
        Context ctx = CoreTestSupport.initQuietly();
        List<Channel> server = new ArrayList<Channel>();
        server.add(channel("youlike", "show"));
        server.add(channel("tech", "show"));
        server.add(channel("car", "hide"));
        server.add(channel("sport", "show"));
        SdkStatusStore.setLastQueredChannels(ctx, Channel.toChannelListJson(server).toString());

        // a channel hidden on the server is hidden
        assertEquals("youlike,tech,sport", codes(NewsChannelManager.getShownChannels(ctx)));
        assertEquals("car", codes(NewsChannelManager.getHiddenChannels(ctx)));

        // the user's moves win over the server status (hide tech, show car); stored positions
        // order the shown channels, an entry at position 0 keeps its slot
        saveUser(ctx, channel("tech", "show"), 2, 0);
        saveUser(ctx, channel("car", "hide"), 1, 1);
        saveUser(ctx, channel("sport", "show"), 0, 2);
        assertEquals("youlike,car,sport", codes(NewsChannelManager.getShownChannels(ctx)));
        assertEquals("tech", codes(NewsChannelManager.getHiddenChannels(ctx)));
    }
}
