/*
 * Pairs a Channel with a user position and state, and converts it to and from JSON under the keys
 * template_channel, user_positon and user_state, with the channel nested as a JSON string. The
 * factory methods also build default states from channel lists or name and code arrays.
 */
package com.qihoo360.newssdk.control.channel;

import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TemplateUserState {
    public Channel channel;
    public int userPosition;
    public int userState;

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        JsonUtils.putString(o, "template_channel", channel.toJsonString());
        JsonUtils.putInt(o, "user_positon", userPosition);
        JsonUtils.putInt(o, "user_state", userState);
        return o;
    }

    public static final TemplateUserState fromJsonString(String jsonString) {
        TemplateUserState channel = null;
        // Any parse error is caught and yields null, including a null input string.
        try {
            JSONObject o = new JSONObject(jsonString);
            channel = fromJsonObject(o);
        } catch (Throwable t) {
        }
        return channel;
    }

    static final TemplateUserState fromJsonObject(JSONObject o) {
        if (o == null) {
            return null;
        }
        TemplateUserState channel = new TemplateUserState();
        // Missing keys fall back to defaults: an empty string for the channel and 0 for both ints.
        channel.channel = Channel.fromJsonString(o.optString("template_channel"));
        channel.userPosition = o.optInt("user_positon");
        channel.userState = o.optInt("user_state");
        return channel;
    }

    public static final ArrayList<TemplateUserState> fromChannelArrays(String[] channelNames, String[] channelCodes) {
        List<Channel> channels = Channel.fromNamesAndCodes(channelNames, channelCodes);
        return fromChannelList(channels);
    }

    public static final ArrayList<TemplateUserState> fromChannelList(List<Channel> channels) {
        // A null or empty list gives null rather than an empty list. Otherwise each channel gets
        // position 0 and state 0, in list order.
        if (channels != null && channels.size() > 0) {
            ArrayList<TemplateUserState> channelList = new ArrayList<TemplateUserState>();
            for (int i = 0 ; i < channels.size(); i++) {
                TemplateUserState userState = new TemplateUserState();
                userState.channel = channels.get(i);
                userState.userPosition = 0;
                userState.userState = 0;
                channelList.add(userState);
            }
            return channelList;
        }
        return null;
    }
}
