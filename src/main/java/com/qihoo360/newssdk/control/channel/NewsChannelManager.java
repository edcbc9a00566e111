/*
 * Builds the news channel lists a user sees from the last server channel list kept in
 * SdkStatusStore. It falls back to string-array resources when no server channel is marked shown,
 * then overlays the user's per-channel edits stored in ChannelOperatorStatus. The three static
 * lists are shared and are cleared and refilled on each getShownChannels or getHiddenChannels
 * call, so a list returned earlier changes its contents. A fetch through ChannelRequestManager
 * that returns a non-empty list stores that list and refreshes the two red-dot maps ("update" and
 * "ext"). It then renames a channel whose code starts with "local" to the user's chosen or shown
 * city.
 */
package com.qihoo360.newssdk.control.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.request.ChannelRequestManager;
import com.qihoo360.newssdk.storage.ChannelOperatorStatus;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.util.LocationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewsChannelManager {

    private static final boolean DEBUG = NewsSDK.isDebug();
    // cache channel list data
    private static final List<TemplateUserState> allChannels = new ArrayList<TemplateUserState>();
    /**
     * Channels shown to the user, in display order after mergeChannels has sorted them.
     */
    private static final List<TemplateUserState> shownChannels = new ArrayList<TemplateUserState>();
    /**
     * Channels the user can add back from the optional set.
     */
    private static final List<TemplateUserState> hiddenChannels = new ArrayList<TemplateUserState>();

    /**
     * The context is not used; this only starts a fetch when the last recorded check is stale.
     */
    public static void init(Context context) {
        fetchChannelsIfStale();
    }

    /**
     * Does nothing; there is no state here to release.
     */
    public static void release(Context context) {
    }

    public static void refresh() {
        fetchChannelsIfStale();
    }

    /**
     * Rebuilds all three lists on every call and returns the shared static list itself, so a later
     * call to either getter clears and refills the list the caller is holding.
     */
    public static List<TemplateUserState> getShownChannels(Context context) {
        loadChannels(context);
        if (DEBUG) {
            for (TemplateUserState info : shownChannels) {
                Log.d("NewsChannelManager", "show ChannelInfo:" + info.channel.name + " status:" + info.userState + " position:" + info.userPosition);
            }
        }
        return shownChannels;
    }

    public static List<TemplateUserState> getHiddenChannels(Context context) {
        loadChannels(context);
        if (DEBUG) {
            for (TemplateUserState info : hiddenChannels) {
                Log.d("NewsChannelManager", "optional ChannelInfo:" + info.channel.name + " status:" + info.userState + " position:" + info.userPosition);
            }
        }
        return hiddenChannels;
    }

    /**
     * Copies only the list, so the caller may reorder it without touching shownChannels, but the
     * Channel objects are the same instances.
     */
    public static List<Channel> getChannelItems(Context context) {
        List<TemplateUserState> channels = NewsChannelManager.getShownChannels(context);
        List<Channel> tmp = new ArrayList<Channel>();
        for (TemplateUserState state : channels) {
            tmp.add(state.channel);
        }
        return tmp;
    }

    /**
     * Reads the stored user edits directly rather than the merged lists; returns 0 when nothing is
     * stored or no stored position is above 0.
     */
    public static int getMaxPosition(Context context) {
        int maxPosition = 0;
        List<TemplateUserState> userInfos = loadUserChannels(context);
        for (int i = 0; i < userInfos.size(); i++) {
            if (userInfos.get(i).userPosition > maxPosition) {
                maxPosition = userInfos.get(i).userPosition;
            }
        }
        return maxPosition;
    }

    /**
     * Stores the record under its channel code in ChannelOperatorStatus, which loadUserChannels
     * and getMaxPosition read back.
     */
    public static void saveUserChannel(Context context, TemplateUserState channelInfo) {
        if (DEBUG) {
            Log.d("NewsChannelManager", "saveUser op channelInfo:" + channelInfo.channel.name + " status:" + channelInfo.userState + " position:" + channelInfo.userPosition);
        }
        ChannelOperatorStatus.setChannelInfo(context, channelInfo.channel.code, channelInfo.toJson().toString());
    }

    /**
     * Searches only shownChannels as last built by a getter and does not reload, so it returns
     * false until getShownChannels or getHiddenChannels has run.
     */
    public static boolean hasChannel(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        } else {
            if (shownChannels == null) {
                return false;
            }
            for (int i = 0; i < shownChannels.size(); i++) {
                TemplateUserState ui = shownChannels.get(i);
                if (ui != null && ui.channel != null && code.equals(ui.channel.code)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void loadChannels(Context context) {
        allChannels.clear();
        shownChannels.clear();
        hiddenChannels.clear();

        // A channel whose status is neither "show" nor "hide" goes into neither display list but
        // is still added to allChannels.
        List<TemplateUserState> serverInfos = TemplateUserState.fromChannelList(getUserChannelItems());
        if (serverInfos != null && serverInfos.size() > 0) {
            for (TemplateUserState it : serverInfos) {
                if ("show".equals(it.channel.status)) {
                    shownChannels.add(it);
                } else if ("hide".equals(it.channel.status)) {
                    hiddenChannels.add(it);
                }
            }
            allChannels.addAll(serverInfos);
        }

        //load default
        if (shownChannels.size() == 0) {
            String[] shownarrayName = context.getResources().getStringArray(R.array.news_type_name);
            String[] shownarrayTypes = context.getResources().getStringArray(R.array.news_type_c);
            shownChannels.addAll(TemplateUserState.fromChannelArrays(shownarrayName, shownarrayTypes));
            hiddenChannels.clear();
            String[] hiddenArrayName = context.getResources().getStringArray(R.array.news_type_name_optional);
            String[] hiddenArrayTypes = context.getResources().getStringArray(R.array.news_type_c_optional);
            hiddenChannels.addAll(TemplateUserState.fromChannelArrays(hiddenArrayName, hiddenArrayTypes));
        }

        // User edits are applied last so they override both server and default lists.
        List<TemplateUserState> localInfos = loadUserChannels(context);
        if (localInfos != null && localInfos.size() > 0) {
            mergeChannels(localInfos);
        }
    }

    private static List<TemplateUserState> loadUserChannels(Context context) {
        List<TemplateUserState> infos = new ArrayList<>();
        List<String> informations = ChannelOperatorStatus.getChannelInfos(context);
        TemplateUserState it;
        if (informations != null && informations.size() > 0) {
            for (String s : informations) {
                it = TemplateUserState.fromJsonString(s);
                if (it != null) {
                    infos.add(it);
                }
            }
        }
        return infos;
    }

    /**
     * For each stored edit, copies its position and state onto the matching shown channel; state 2
     * moves it to hidden and skips the hidden search. Otherwise the matching hidden channel takes
     * the edit, and state 1 moves it to shown. The loops break right after a removal, so walking
     * backward never reads a shifted index.
     */
    private static void mergeChannels(List<TemplateUserState> localInfos) {
        // merge channels
        for (int i = 0; i < localInfos.size(); i++) {
            TemplateUserState newInfo = localInfos.get(i);
            boolean shown = false;
            //is user change the server channel's status to hide
            for (int j = shownChannels.size() - 1; j >= 0; j--) {
                TemplateUserState info = shownChannels.get(j);
                if (info.channel.code.equals(newInfo.channel.code)) {
                    info.userPosition = newInfo.userPosition;
                    info.userState = newInfo.userState;
                    if (newInfo.userState == 2) {
                        shownChannels.remove(info);
                        hiddenChannels.add(info);
                        shown = true;
                        break;
                    }
                }
            }
            //is user change the server channel's status to show
            if (!shown) {
                for (int j = hiddenChannels.size() - 1; j >= 0; j--) {
                    TemplateUserState info = hiddenChannels.get(j);
                    if (info.channel.code.equals(newInfo.channel.code)) {
                        info.userPosition = newInfo.userPosition;
                        info.userState = newInfo.userState;
                        if (newInfo.userState == 1) {
                            hiddenChannels.remove(info);
                            shownChannels.add(info);
                            break;
                        }
                    }
                }
            }
        }
        // sort the user channel list
        for (int i = 0; i < shownChannels.size() - 1; i++) {
            for (int j = i + 1; j < shownChannels.size(); j++) {
                if (shownChannels.get(i).userPosition > shownChannels.get(j).userPosition && shownChannels.get(j).userPosition != 0) {
                    TemplateUserState u1 = shownChannels.remove(i);
                    shownChannels.add(j, u1);
                    TemplateUserState u2 = shownChannels.remove(j - 1);
                    shownChannels.add(i, u2);
                }
            }
        }
    }

    /**
     * An empty list leaves the previously stored server list unchanged.
     */
    private static void saveChannelItems(List<Channel> items) {
        if (items.size() > 0) {
            JSONObject json = Channel.toChannelListJson(items);
            if (json != null) {
                SdkStatusStore.setLastQueredChannels(NewsSDK.getContext(), json.toString());
            }
        }
    }

    /**
     * 红点
     */
    private static void saveShowFlags(List<Channel> items) {
        // Keeps a map of channels flagged update "1". A code not yet in the map is added and turns
        // on the edit red dot; a code already cached does not turn it on again.
        if (items == null || items.size() == 0)
            return;

        HashMap<String, Channel> cache = Channel.parseChannelMap(SdkStatusStore.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (cache == null) {
            cache = new HashMap<>();
        }
        for (int i = 0; i < items.size(); i++) {
            Channel c = items.get(i);
            if (c != null && "1".equals(c.update)) {
                if (!cache.containsKey(c.code)) {
                    cache.put(c.code, c);
                    SdkStatusStore.setShowChannelEditRedDot(NewsSDK.getContext(), true);
                }
            } else if (c != null && (TextUtils.isEmpty(c.update) || "0".equals(c.update))) {
                if (!TextUtils.isEmpty(c.code)) {
                    if (cache.containsKey(c.code)) {
                        Channel temp = cache.get(c.code);
                        if (temp != null && TextUtils.isEmpty(temp.update)) {
                            cache.remove(temp.code);
                        }
                    }
                }
            }
        }

        if (cache.size() >= 0) {
            // The map is written back even when no entry changed.
            JSONObject json = Channel.toChannelMapJson(cache);
            if (json != null) {
                if (DEBUG) {
                    Log.d("NewsChannelManager", "save update channel=" + json);
                }
                SdkStatusStore.setLastQueredChannelsUpdate(NewsSDK.getContext(), json.toString());
            }
        }
    }

    /**
     * 全部频道——markMessage红点
     */
    private static void saveExtFlags(List<Channel> items) {
        // Same scheme as saveShowFlags, but keyed on the ext field and turning on the new-channel
        // guide flag instead of the red dot.
        if (items == null || items.size() == 0)
            return;

        HashMap<String, Channel> cache = Channel.parseChannelMap(SdkStatusStore.getLastQueredChannelsExt(NewsSDK.getContext()));
        if (cache == null) {
            cache = new HashMap<>();
        }
        for (int i = 0; i < items.size(); i++) {
            Channel c = items.get(i);
            if (c != null && "1".equals(c.ext)) {
                if (!cache.containsKey(c.code)) {
                    cache.put(c.code, c);
                    SdkStatusStore.setShowChannelEditNewChannelGuide(NewsSDK.getContext(), true);
                }
            } else if (c != null && (TextUtils.isEmpty(c.ext) || "0".equals(c.ext))) {
                if (!TextUtils.isEmpty(c.code)) {
                    if (cache.containsKey(c.code)) {
                        Channel temp = cache.get(c.code);
                        if (temp != null && TextUtils.isEmpty(temp.ext)) {
                            cache.remove(temp.code);
                        }
                    }
                }
            }
        }

        if (cache.size() >= 0) {
            JSONObject json = Channel.toChannelMapJson(cache);
            if (json != null) {
                if (DEBUG) {
                    Log.d("NewsChannelManager", "save ext channel=" + json);
                }
                SdkStatusStore.setLastQueredChannelsExt(NewsSDK.getContext(), json.toString());
            }
        }
    }

    /**
     * 有红点标记的频道
     */
    public static HashMap<String, Channel> getUserChannelMap() {
        // Parses the stored map afresh on each call, so edits to the returned map are not saved;
        // returns an empty map when nothing is stored or parsing yields null.
        HashMap<String, Channel> cache = Channel.parseChannelMap(SdkStatusStore.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (cache == null) {
            cache = new HashMap<>();
        }
        return cache;
    }

    /**
     * "全部频道"有markMessage红点的频道
     */
    public static HashMap<String, Channel> getExtChannelMap() {
        HashMap<String, Channel> cache = Channel.parseChannelMap(SdkStatusStore.getLastQueredChannelsExt(NewsSDK.getContext()));
        if (cache == null) {
            cache = new HashMap<>();
        }
        return cache;
    }

    /**
     * Blanks the cached update instead of removing the entry, so the code stays in the map and a
     * later "1" from the server does not relight the dot. saveShowFlags removes it once the server
     * flag is empty or "0". Nothing is written when no map is stored.
     */
    public static void clearChannelUpdate(Channel item) {
        if (TextUtils.isEmpty(item.code))
            return;
        HashMap<String, Channel> cache = Channel.parseChannelMap(SdkStatusStore.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (cache != null) {
            Channel c = cache.get(item.code);
            if (c != null) {
                c.update = "";
            }
            SdkStatusStore.setLastQueredChannelsUpdate(NewsSDK.getContext(), Channel.toChannelMapJsonString(cache));
        }
    }

    /**
     * Rewrites the first stored user edit whose code starts with "local". It copies its
     * ChannelOperatorStatus record to the city code, renames it, and saves it under the new code.
     */
    private static void replaceLocalChannel(ItemKey item) {
        List<TemplateUserState> list = loadUserChannels(NewsSDK.getContext());
        if (list == null)
            return;
        if (item == null)
            return;
        for (TemplateUserState c : list) {
            if (c.channel != null) {
                if (TextUtils.isEmpty(c.channel.code)) {
                    continue;
                } else if (c.channel.code.startsWith("local")) {
                    ChannelOperatorStatus.copyLocalChannelInfo(NewsSDK.getContext(), c.channel.code, item.channel);
                    c.channel.code = item.channel;
                    c.channel.name = item.name;
                    NewsChannelManager.saveUserChannel(NewsSDK.getContext(), c);
                    break;
                }
            }
        }
    }

    /**
     * Renames the first "local" channel in the stored server list, skipping entries with an empty
     * name or code; the list is written back even when nothing matched.
     */
    private static void saveLocalChannel(ItemKey item) {
        if (item == null)
            return;

        if (TextUtils.isEmpty(item.channel) || TextUtils.isEmpty(item.name)) {
            return;
        }
        List<Channel> channels = getUserChannelItems();
        if (channels == null || channels.size() <= 0) {
            return;
        }
        for (Channel c : channels) {
            if (c == null)
                continue;
            if (TextUtils.isEmpty(c.name))
                continue;
            if (TextUtils.isEmpty(c.code))
                continue;
            if (c.code.startsWith("local")) {
                c.code = item.channel;
                c.name = item.name;
                break;
            }
        }
        JSONObject json = Channel.toChannelListJson(channels);
        if (json != null) {
            SdkStatusStore.setLastQueredChannels(NewsSDK.getContext(), json.toString());
            if (DEBUG) {
                Log.d("NewsChannelManager", "local channel=" + json.toString());
            }
        }

    }

    /**
     * The server list is rewritten first and the user edit second, so both refer to the same city
     * code afterward.
     */
    public static void updateLocalChannel(ItemKey item) {
        saveLocalChannel(item);
        replaceLocalChannel(item);

    }

    public static void addChannel(String code) {
        if (TextUtils.isEmpty(code))
            return;
        HashMap<String, Channel> cache = Channel.parseChannelMap(SdkStatusStore.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (cache != null) {
            Channel c = cache.get(code);
            if (c != null) {
                c.update = "1";
            } else {
                c = new Channel();
                c.code = code;
                c.update = "1";
                cache.put(code, c);
            }
        } else {
            cache = new HashMap<>();
            Channel c = new Channel();
            c.code = code;
            c.update = "1";
            cache.put(code, c);
        }
        if (!"imedia".equals(code)) {
            SdkStatusStore.setShowChannelEditRedDot(NewsSDK.getContext(), true);
        }
        SdkStatusStore.setLastQueredChannelsUpdate(NewsSDK.getContext(), Channel.toChannelMapJsonString(cache));
    }

    /**
     * Returns null when nothing is stored; callers check for null.
     */
    private static List<Channel> getUserChannelItems() {
        String s = SdkStatusStore.getLastQueredChannels(NewsSDK.getContext());
        if (!TextUtils.isEmpty(s)) {
            return Channel.parseChannelList(s);
        }
        return null;
    }

    /**
     * The limit is 12 × 60 × 60 × 1000 = 43,200,000 ms. Math.abs also triggers a fetch when the
     * clock has moved back by more than that.
     */
    private static void fetchChannelsIfStale() {
        final long time = System.currentTimeMillis();
        final long lastTime = SdkStatusStore.getLastCheckChannelsTime(NewsSDK.getContext());
        //12小时
        if (Math.abs(time - lastTime) > 12 * 60 * 60 * 1000L) {
            ChannelRequestManager.requestChannels(NewsSDK.getContext(), new ChannelRequestManager.ChannelListener() {
                @Override
                public void onChannelsLoaded(List<Channel> items) {
                    // An empty or null result records no time, so the next init or refresh asks
                    // again.
                    if (items != null && items.size() > 0) {
                        saveChannelItems(items);
                        saveShowFlags(items);
                        saveExtFlags(items);
                        // A user-selected location takes priority over the shown city; if both are
                        // null, updateLocalChannel changes nothing.
                        ItemKey userSelectCity = LocationCache.getUserSelectLocation(NewsSDK.getContext());
                        if (userSelectCity == null) {
                            userSelectCity = LocationCache.getShowCity(NewsSDK.getContext());
                        }
                        updateLocalChannel(userSelectCity);
                        // Records the time taken before the request, not when the response
                        // arrived.
                        SdkStatusStore.setLastCheckChannelsTime(NewsSDK.getContext(), time);
                    }
                }
            });
        }

    }

    /**
     * Runs the same save steps as a stale fetch but records no check time, so it does not postpone
     * the next 12-hour check.
     */
    public static void forceFetchChannels() {
        ChannelRequestManager.requestChannels(NewsSDK.getContext(), new ChannelRequestManager.ChannelListener() {
            @Override
            public void onChannelsLoaded(List<Channel> items) {
                if (items != null && items.size() > 0) {
                    saveChannelItems(items);
                    saveShowFlags(items);
                    saveExtFlags(items);
                    ItemKey userSelectCity = LocationCache.getUserSelectLocation(NewsSDK.getContext());
                    if (userSelectCity == null) {
                        userSelectCity = LocationCache.getShowCity(NewsSDK.getContext());
                    }
                    updateLocalChannel(userSelectCity);
                }
            }
        });
    }
}
