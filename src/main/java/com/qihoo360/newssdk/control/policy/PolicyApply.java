/*
 * Fetches one feed page by mixing items from up to four sources according to a slot template, then
 * hands the merged list to a single callback. dispatchRequest looks up the template for the
 * scene/subscene/action/category key in PolicyConfig. It records a PendingRequest under that key
 * in the shared pendingRequests map and sends one request per source type present; all of them
 * answer through the shared policyListener. Each response rebuilds the same key, marks its source
 * as answered and fills that source's slots. checkResponses delivers the entry once every source
 * has answered, 1000 ms after the first answer, or 5000 ms after creation; otherwise it re-checks
 * every 300 ms on a three-thread scheduler. Every access to the map is synchronized on the map
 * itself.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.request.impl.AdSpaceRequest;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.request.impl.TypeRequest;
import com.qihoo360.newssdk.request.impl.VideoDetailUrl;
import com.qihoo360.newssdk.request.tt.TtNewsRequest;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request3.TtRequestManager;
import com.qihoo360.newssdk.template.BaseTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PolicyApply {
    /**
     * Read once when the class loads; every Log.d call below runs only when it is true.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Called once per delivered page, while checkResponses holds the pendingRequests lock, on the
     * thread that delivered the last response or on a scheduler thread. The list can be empty.
     */
    public interface ResponseCallback {
        public void onResponse(List<BaseTemplate> list);
    }

    /**
     * 发送请求
     */
    public static void requestNews(Context context, SceneCommData sceneComm, int action, String category, long stamp, long showCount, ResponseCallback callback) {
        // Type 0 is the only variant whose cloud-news request uses stamp and showCount; the other
        // three pass their string as a query instead and ignore those two values.
        dispatchRequest(0, context, sceneComm, action, category, stamp, showCount, null, callback);
    }

    /**
     * 发送请求
     */
    public static void requestByType(Context context, SceneCommData sceneComm, int action, String category, long stamp, long showCount, String type, ResponseCallback callback) {
        dispatchRequest(1, context, sceneComm, action, category, stamp, showCount, type, callback);
    }

    /**
     * 发送请求
     */
    public static void requestApull(Context context, SceneCommData sceneComm, int action, String category, long stamp, long showCount, String token, ResponseCallback callback) {
        // The token becomes the query string of loadSubChannelNews for the cloud-news part, not of
        // the apull request, which is always sent with null.
        dispatchRequest(2, context, sceneComm, action, category, stamp, showCount, token, callback);
    }

    /**
     * 发送请求
     */
    public static void requestMv(Context context, SceneCommData sceneComm, int action, String category, long stamp, long showCount, String type, ResponseCallback callback) {
        dispatchRequest(3, context, sceneComm, action, category, stamp, showCount, type, callback);
    }

    /**
     * 对response的数据包进行统一管理
     * 根据使用配置的数量的数量判断请求返回还等待
     */
    private static final Map<String, PendingRequest> pendingRequests = new HashMap<String, PendingRequest>();

    /**
     * One slot of the template in display order: type is the source that must fill it, and
     * response stays null until a template of that type arrives.
     */
    static class RequestItem {
        public final int type;
        public BaseTemplate response;

        RequestItem(int type) {
            this.type = type;
        }
    }

    /**
     * State for one page in flight, stored under its policy key and changed after construction
     * only while the pendingRequests lock is held. requestMask holds a bit for each source
     * expected and responseMask a bit for each source that has answered; delivery compares the
     * two.
     */
    static class PendingRequest {
        //加载超时
        final int timeoutMs;
        //检测间隔
        final int checkIntervalMs;
        //创建时间
        final long createTime;

        //首次响应时间
        long firstResponseTime;

        //请求包类型mask（由请求包信息决定）
        int requestMask = 0;
        //实际包返回情况
        int responseMask = 0;

        final List<RequestItem> items;

        final ResponseCallback callback;

        PendingRequest(int timeoutMs, int checkIntervalMs, long createTime, List<RequestItem> items, ResponseCallback callback) {
            this.timeoutMs = timeoutMs;
            this.checkIntervalMs = checkIntervalMs;
            this.createTime = createTime;
            this.items = items;
            this.callback = callback;
            // Types 1 to 4 map to bits 0x01, 0x02, 0x04 and 0x08, and any other slot type adds no
            // bit; for slots [1,1,2,1] the mask is 0x01|0x02 = 0x03.
            if (this.items != null && this.items.size() > 0) {
                for (RequestItem item : this.items) {
                    if (item.type == 1) {
                        requestMask |= 0x01;
                    } else if (item.type == 2) {
                        requestMask |= 0x02;
                    } else if (item.type == 3) {
                        requestMask |= 0x04;
                    }else if (item.type == 4 ){
                        requestMask |= 0x08;
                    }
                }
            }
        }

        /**
         * Each template goes to the first still-empty slot of the same type, in slot order, and
         * templates beyond the number of such slots are dropped. With slots [1,1,2,1] and type-1
         * templates A,B,C,D, A fills slot 0, B fills slot 1, C fills slot 3 and D is discarded.
         */
        public void fillResponses(int requestType, List<BaseTemplate> responseList) {
            if (responseList != null && responseList.size() > 0) {
                for (BaseTemplate template : responseList) {
                    for (RequestItem item : items) {
                        if (item.type == requestType && item.response == null) {
                            item.response = template;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据策略向云查询数据
     * @param requestType   0~3, 决定向云请求新闻时使用的接口
     */
    private static void dispatchRequest(int requestType, Context context, SceneCommData sceneComm, int action, String category, long stamp, long showCount, String queryString, ResponseCallback callback) {
        // PolicyListener must rebuild exactly this key from the request it receives, or the
        // responses never reach this entry.
        String policyKey = KeyFormatter.formatTripleWithSuffix(sceneComm.scene, sceneComm.subscene, action, category);
        // Removing an entry already waiting under this key means a repeated request for the same
        // page replaces the earlier one, whose callback is then never reached through this map.
        synchronized (pendingRequests) {
            pendingRequests.remove(policyKey);
        }
        //确定策略解析的工作
        SparseArray<Integer> templates = PolicyConfig.getTemplates(policyKey);

        // An empty template registers and requests nothing, so the callback is not invoked.
        if (templates != null && templates.size() > 0) {
            List<RequestItem> requestItems = new ArrayList<RequestItem>();

            int totalOfCloud = 0;
            int totalOfApull = 0;
            int totalOfMv = 0;
            int totalOfTtNews = 0;

            synchronized (pendingRequests) {
                for (int i = 0; i < templates.size(); i++) {
                    // Reads by key i, which relies on templates being keyed 0..size-1 as
                    // PolicyConfig stores them; the slot list keeps template order for
                    // sendResponse.
                    int t = templates.get(i);
                    requestItems.add(new RequestItem(t));

                    if (t == 1) {
                        ++totalOfCloud;
                    } else if (t == 2) {
                        ++totalOfApull;
                    } else if (t == 3) {
                        ++totalOfMv;
                    }else if (t == 4) {
                        ++totalOfTtNews;
                    }
                }
            }
            if (requestItems.size() > 0) {
                // The entry waits 1000 ms after its first response and is re-checked every 300 ms;
                // the 5000 ms cap is not stored here but read from the constant in checkResponses.
                PendingRequest pendingRequest = new PendingRequest(CATEGORY_LIST_REQUEST_WAIT_TIME, REQUEST_WAIT_TIME, System.currentTimeMillis(), requestItems, callback);
                synchronized (pendingRequests) {
                    pendingRequests.put(policyKey, pendingRequest);
                }
            }

            if (DEBUG) {
                Log.d("PolicyApply", "request requestType:" +requestType);
                Log.d("PolicyApply", "request newsCount:" +totalOfCloud);
                Log.d("PolicyApply", "request apullCount:" +totalOfApull);
                Log.d("PolicyApply", "request mvCount:" +totalOfMv);
                Log.d("PolicyApply", "request ttCount:" +totalOfTtNews);
            }

            // Only the cloud-news request is given a count, namely the number of type-1 slots; for
            // [1,1,2,1] it asks for 3. requestType picks the NewsApi call and is unrelated to the
            // slot types 1 to 4.
            if (totalOfCloud > 0) {//向云发数据请求
                if (requestType == 0) {
                    NewsApi.loadNewsList(context, sceneComm, action, category, totalOfCloud, stamp, showCount, policyListener);
                } else if (requestType == 1) {
                    NewsApi.loadNewsFeed(context, sceneComm, action, category, queryString, totalOfCloud, policyListener);
                } else if (requestType == 2) {
                    NewsApi.loadSubChannelNews(context, sceneComm, action, category, queryString, totalOfCloud, policyListener);
                } else if (requestType == 3) {
                    NewsApi.loadChannelNews(context, sceneComm, action, category, queryString, totalOfCloud, policyListener);
                }
            }
            // Apull, MV and Tt requests are each sent once when at least one slot of their type
            // exists, without a count; their responses fill as many slots as they can.
            if (totalOfApull > 0) {//向APULL发送数据请求
                NewsApi.loadNewsListByJson(context, sceneComm, action, category, null, policyListener);
            }
            if (totalOfMv > 0) {//向MV发送数据请求
                NewsApi.loadNewsWithItems(context, sceneComm, action, category, policyListener);
            }
            if (totalOfTtNews > 0) {
                TtRequestManager.getInstance().requestArticle(sceneComm, category, action, policyListener);
            }
        }
    }

    /**
     * 检查响应数据
     */
    private static void checkResponses() {
        // Runs after every response and then from scheduled tasks. An entry is removed from the
        // map and delivered in the same locked step, so it is delivered at most once.
        if (DEBUG) {
            Log.d("PolicyApply", "ResponseCheck");
        }
        synchronized (pendingRequests) {
            Iterator<Map.Entry<String, PendingRequest>> pendingRequestIterator = pendingRequests.entrySet().iterator();
            while (pendingRequestIterator.hasNext()) {
                Map.Entry<String, PendingRequest> pendingRequestEntry = pendingRequestIterator.next();
                PendingRequest pendingRequest = pendingRequestEntry.getValue();

                long now = System.currentTimeMillis();

                //超时
                if (Math.abs(now - pendingRequest.createTime) > CATEGORY_LIST_REQUEST_WAIT_TIME_MAX) {
                    // The hard cap applies 5000 ms after creation whether or not any source
                    // answered, and delivers whatever slots are filled. Math.abs also counts a
                    // clock moved backwards as elapsed time.
                    pendingRequestIterator.remove();
                    sendResponse(pendingRequest);
                    if (DEBUG) {
                        Log.d("PolicyApply", "ResponseCheck timeout");
                    }
                    continue;
                }
                //所有包都已返回
                if (pendingRequest.requestMask == pendingRequest.responseMask) {
                    // Every expected source has answered, so nothing more can fill a slot; a
                    // source sets its bit even when it returns no templates.
                    pendingRequestIterator.remove();
                    sendResponse(pendingRequest);
                    if (DEBUG) {
                        Log.d("PolicyApply", "ResponseCheck check 1");
                    }
                    continue;
                }
                //超时发包
                if (pendingRequest.firstResponseTime != 0
                        && Math.abs(now - pendingRequest.firstResponseTime) > pendingRequest.timeoutMs) {
                    // Zero means no source has answered yet, so this 1000 ms grace period starts
                    // only with the first answer. For example, if cloud answers at t=200 ms and
                    // apull never does, delivery happens at the first check after t=1200 ms.
                    if (DEBUG) {
                        Log.d("PolicyApply", "ResponseCheck check 2");
                    }
                    pendingRequestIterator.remove();
                    sendResponse(pendingRequest);
                    continue;
                }

                if (DEBUG) {
                    Log.d("PolicyApply", "ResponseCheck check 2");
                }
                // Not ready yet, so another full check is queued after 300 ms; each pass queues
                // one task per entry still waiting.
                scheduler.schedule(new ResponseCheckTask(), pendingRequest.checkIntervalMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * 将混合的数据通过回调返回
     */
    private static void sendResponse(PendingRequest pendingRequest) {
        if (DEBUG) {
            Log.d("PolicyApply", "ResponseByPolicy");

            Log.d("PolicyApply", "ResponseByPolicy requestMask:" + pendingRequest.requestMask);
            Log.d("PolicyApply", "ResponseByPolicy responseMask:" + pendingRequest.responseMask);
        }
        // Slots are walked in template order. An empty type 1 or 4 slot ends the list there, while
        // empty type 2 or 3 slots are skipped. With slots [1,1,2,1], cloud returning only A and
        // apull returning X gives [A]; cloud returning A,B,C and apull nothing gives [A,B,C].
        List<BaseTemplate> responses = new ArrayList<BaseTemplate>();
        for (RequestItem item : pendingRequest.items) {
            if (item.response != null) {
                responses.add(item.response);
            } else if (item.type == 1 || item.type == 4) {
                break;
            }
        }
        // Runs while checkResponses still holds the lock and is iterating the map.
        pendingRequest.callback.onResponse(responses);
    }

    /**
     * 各类请求的统一响应监听器
     */
    public static class PolicyListener implements NewsApi.ResponseCallback {
        @Override
        public void onResponse(Request request, List<BaseTemplate> newsList, int status) {
            if (DEBUG) {
                Log.d("PolicyApply", "PolicyLinstener onResponse");
                if (newsList != null) {
                    Log.d("PolicyApply", "PolicyLinstener onResponse size:" + newsList.size());
                }
            }

            // Each request class maps to the slot type it fills, and three classes count as type
            // 1. Its fields are read back in the order dispatchRequest used to build the key. Any
            // other class leaves type 0, zeros and a null category, so no mask bit is set.
            int requestType = 0;
            int scene = 0, subscene = 0, action = 0;
            String category = null;
            if (request instanceof SceneListUrl) {
                SceneListUrl sceneListUrl = (SceneListUrl) request;
                scene = sceneListUrl.sceneComm.scene;
                subscene = sceneListUrl.sceneComm.subscene;
                action = sceneListUrl.action;
                category = sceneListUrl.category;
                requestType = 1;
            } else if (request instanceof TypeRequest) {
                TypeRequest typeRequest = (TypeRequest) request;
                scene = typeRequest.sceneComm.scene;
                subscene = typeRequest.sceneComm.subscene;
                action = typeRequest.action;
                category = typeRequest.category;
                requestType = 1;
            } else if (request instanceof VideoDetailUrl) {
                VideoDetailUrl videoDetailUrl = (VideoDetailUrl) request;
                scene = videoDetailUrl.sceneComm.scene;
                subscene = videoDetailUrl.sceneComm.subscene;
                action = videoDetailUrl.action;
                category = videoDetailUrl.category;
                requestType = 1;
            } else if (request instanceof ApullRequest) {
                ApullRequest apullRequest = (ApullRequest) request;
                scene = apullRequest.sceneData.scene;
                subscene = apullRequest.sceneData.subscene;
                action = apullRequest.actionType;
                category = apullRequest.newsCode;
                requestType = 2;
            } else if (request instanceof AdSpaceRequest) {
                AdSpaceRequest adSpaceRequest = (AdSpaceRequest) request;
                scene = adSpaceRequest.sceneData.scene;
                subscene = adSpaceRequest.sceneData.subscene;
                action = adSpaceRequest.pageId;
                category = adSpaceRequest.channelName;
                requestType = 3;
            } else if (request instanceof TtNewsRequest) {
                TtNewsRequest ttNewsRequest = (TtNewsRequest) request;
                scene = ttNewsRequest.sceneData.scene;
                subscene = ttNewsRequest.sceneData.subscene;
                action = ttNewsRequest.feedType;
                category = ttNewsRequest.scene;
                requestType = 4;
            }

            String policyKey = KeyFormatter.formatTripleWithSuffix(scene, subscene, action, category);
            synchronized (pendingRequests) {
                PendingRequest pendingRequest = pendingRequests.get(policyKey);
                if (pendingRequest != null) {
                    // Only the first answer sets this, which starts the grace period checked in
                    // checkResponses.
                    if (pendingRequest.firstResponseTime == 0) {
                        pendingRequest.firstResponseTime = System.currentTimeMillis();
                    }

                    // The bit is set even for a null or empty list, so a source that answered with
                    // nothing still counts as answered.
                    if (requestType == 1) {
                        pendingRequest.responseMask |= 0x01;
                    } else if (requestType == 2) {
                        pendingRequest.responseMask |= 0x02;
                    } else if (requestType == 3) {
                        pendingRequest.responseMask |= 0x04;
                    } else if (requestType == 4) {
                        pendingRequest.responseMask |= 0x08;
                    }

                    pendingRequest.fillResponses(requestType, newsList);
                }
            }
            // Runs even when no entry matched, so every response also re-checks all other pages
            // still waiting.
            checkResponses();
        }
    }

    /**
     * The one listener given to every request that dispatchRequest sends; it holds no per-request
     * state and depends only on the rebuilt key.
     */
    public static final PolicyListener policyListener = new PolicyListener();

    /**
     * 定时检查响应
     */
    static class ResponseCheckTask implements Runnable {
        @Override
        public void run() {
            // Re-examines every pending entry, not only the one whose check scheduled this task.
            checkResponses();
        }
    }

    /**
     * Interval between re-checks while an entry waits.
     */
    private static final int REQUEST_WAIT_TIME = 300;
    /**
     * Grace period after the first response before a partial page is delivered.
     */
    private static final int CATEGORY_LIST_REQUEST_WAIT_TIME = 1000;
    /**
     * Maximum age of an entry from creation, regardless of responses.
     */
    private static final int CATEGORY_LIST_REQUEST_WAIT_TIME_MAX = 5000;
    /**
     * Three core threads run the delayed ResponseCheckTask runs.
     */
    private static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(3);
}
