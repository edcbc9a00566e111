/*
 * Turns view, click and download events on feed templates and scene data into report requests and
 * starts each one as a background task. The public entry points, such as reportPv, reportClick and
 * the download-lifecycle methods, test the runtime type of a BaseTemplate and hand off to private
 * helpers. Most helpers ask ReportEventFactory for a UrlRequest, passing the value of
 * NetworkUtils.getSsid, and run it through a task class picked per event: ReportPingTask,
 * SimpleNetworkTask, EventReporter, DjReporter or WifiReportTask. When the factory returns null,
 * that report is skipped. The class keeps no state, so its methods can be called in any order, and
 * each call starts its own tasks.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.tt.ArticleOpenLogRequest;
import com.qihoo360.newssdk.request.event.ReportEventFactory;
import com.qihoo360.newssdk.request.report.UrlRequest;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.network.task.DjReporter;
import com.qihoo360.newssdk.network.task.EventReporter;
import com.qihoo360.newssdk.network.task.GxbReporter;
import com.qihoo360.newssdk.network.task.ReportPingTask;
import com.qihoo360.newssdk.network.task.WifiReportTask;
import com.qihoo360.newssdk.network.task.SimpleNetworkTask;
import com.qihoo360.newssdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class ReportHelper {
    /**
     * Picks the page-view report by the runtime type of the template. A template of none of the
     * listed types sends nothing. A Toutiao NewsItem also sends nothing, because reportNewsNone is
     * empty.
     */
    public static void reportPv(Context context, BaseTemplate template, String key) {
        if (template == null) {
            return;
        }
        // The first matching instanceof branch wins, so a template that matches more than one
        // listed type is reported once, by the earliest test.
        if (template instanceof NewsItem) {
            reportNewsShow(context, (NewsItem) template, key);
        } else if (template instanceof AppTemplate) {
            reportAppPv(context, (AppTemplate) template);
        } else if (template instanceof NewsTemplate) {
            reportLinkPv(context, (NewsTemplate) template);
        } else if (template instanceof MvTemplate) {
            reportDownloadPv(context, (MvTemplate) template);
        } else if (template instanceof ActivityTemplate) {
            reportActivityPv(context, (ActivityTemplate) template);
        } else if (template instanceof com.qihoo360.newssdk.request.tt.NewsItem) {
            reportNewsNone(context, (com.qihoo360.newssdk.request.tt.NewsItem) template);
        }
    }

    /**
     * Click counterpart of reportPv, with the same first-match dispatch. MvTemplate has no branch
     * here, so a download template sends nothing through this method; its clicks go through
     * reportDownloadClick or reportDownloadClickItems. The NewsItem from the request.tt package
     * goes to reportNewsDefault, which sends two requests.
     */
    public static void reportClick(Context context, BaseTemplate template, String key) {
        if (template == null) {
            return;
        }
        if (template instanceof NewsItem) {
            reportNewsClickSimple(context, (NewsItem) template, key);
        } else if (template instanceof AppTemplate) {
            reportAppClick(context, (AppTemplate) template);
        } else if (template instanceof NewsTemplate) {
            reportLinkClick(context, (NewsTemplate) template);
        } else if (template instanceof ActivityTemplate) {
            reportActivityClick(context, (ActivityTemplate) template);
        } else if (template instanceof com.qihoo360.newssdk.request.tt.NewsItem) {
            reportNewsDefault(context, (com.qihoo360.newssdk.request.tt.NewsItem) template);
        }
    }

    /**
     * The lowest-level scene click. Every argument goes straight into buildSceneEventFull, with
     * the event name fixed to "click". The Tagged and Full scene and ad variants all end up here
     * and fill any slot they lack with an empty string.
     */
    public static void reportSceneClickRaw(Context context, int scene, int subscene, int referScene, int referSubscene,
                                           String stype, String key, String token, String base, String target, String ext) {
        UrlRequest request = ReportEventFactory.buildSceneEventFull(NetworkUtils.getSsid(context), scene, subscene, referScene, referSubscene,
                stype, "click", key, token, base, target, ext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Goes through reportSceneClickShort and buildSceneClickEvent rather than the full builder, so
     * no token, base or target reach the request. A null adData sends nothing.
     */
    public static void reportSceneClick(Context context, SceneCommData adData, String key, String sdkext) {
        if (adData == null) {
            return;
        }
        reportSceneClickShort(context, adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, key, sdkext);
    }

    /**
     * The where argument is placed in the token slot of reportSceneClickRaw, and base and target
     * are sent as empty strings.
     */
    public static void reportSceneClickTagged(Context context, SceneCommData adData, String key, String where, String sdkext) {
        if (adData == null) {
            return;
        }
        reportSceneClickRaw(context, adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, key, where, "", "", sdkext);
    }

    /**
     * Passes every field and argument through unchanged. This is the SceneCommData twin of
     * reportAdClickFull.
     */
    public static void reportSceneClickFull(Context context, SceneCommData adData, String key, String token, String base, String target, String sdkext) {
        if (adData == null) {
            return;
        }
        reportSceneClickRaw(context, adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, key, token, base, target, sdkext);
    }

    /**
     * Same path as reportSceneClick, but the five scene fields are read from a BaseTemplate
     * instead of a SceneCommData.
     */
    public static void reportAdClick(Context context, BaseTemplate adData, String key, String sdkext) {
        if (adData == null) {
            return;
        }
        reportSceneClickShort(context, adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, key, sdkext);
    }

    /**
     * Leaves base empty and passes token and target through, so it differs from reportAdClickFull
     * only in the missing base.
     */
    public static void reportAdClickTagged(Context context, BaseTemplate adData, String key,
                                           String token, String target, String sdkext) {
        if (adData == null) {
            return;
        }
        reportSceneClickRaw(context, adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, key, token, "", target, sdkext);
    }

    public static void reportAdClickFull(Context context, BaseTemplate adData, String key, String token, String base, String target, String sdkext) {
        if (adData == null) {
            return;
        }
        reportSceneClickRaw(context, adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, key, token, base, target, sdkext);
    }

    /**
     * Uses buildNewsEventExt, which takes sdkext. The plain reportNewsClickSimple goes through
     * buildNewsEvent without it.
     */
    public static void reportNewsClick(Context context, NewsItem item, String key, String sdkext) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildNewsEventExt(NetworkUtils.getSsid(context),
                item, "click", key, sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Same as reportNewsClick, with one more target argument passed to buildNewsEventTagged.
     */
    public static void reportNewsClickTagged(Context context, NewsItem item, String key, String sdkext, String target) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildNewsEventTagged(NetworkUtils.getSsid(context),
                item, "click", key, sdkext, target);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Adds token and action and uses buildNewsEventFull. All three news-click variants send
     * through ReportPingTask.
     */
    public static void reportNewsClickFull(Context context, NewsItem item, String key, String token, String action, String sdkext) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildNewsEventFull(NetworkUtils.getSsid(context),
                item, "click", key, token, action, sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Sends a "show" event from the template's scene fields via buildSceneEvent, with no token or
     * action.
     */
    public static void reportAdShow(Context context, BaseTemplate adData, String key, String sdkext) {
        if (adData == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildSceneEvent(NetworkUtils.getSsid(context),
                adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, "show", key, sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Tagged form of reportAdShow. The arguments keep the order key, token, action, sdkext in
     * buildSceneEventTagged.
     */
    public static void reportAdShowTagged(Context context, BaseTemplate adData, String key,
                                          String token, String action, String sdkext) {
        if (adData == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildSceneEventTagged(NetworkUtils.getSsid(context),
                adData.scene, adData.subscene, adData.referScene, adData.referSubscene,
                adData.stype, "show", key, token, action, sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Calls the same builder as reportAdShowTagged, matched by position. sdkext fills the slot
     * that reportAdShowTagged uses for key, and target fills the slot it uses for sdkext.
     */
    public static void reportShowRaw(Context context, int scene, int subscene, int referScene, int referSubscene,
                                     String stype, String sdkext, String token, String action, String target) {
        UrlRequest request = ReportEventFactory.buildSceneEventTagged(NetworkUtils.getSsid(context),
                scene, subscene, referScene, referSubscene,
                stype, "show", sdkext, token, action, target);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * item is not checked for null here and goes straight to buildTtNewsEvent along with the
     * caller's key, token and action.
     */
    public static void reportNewsEvent(Context context, com.qihoo360.newssdk.request.tt.NewsItem item, String key, String token, String action, String sdkext) {
        UrlRequest request = ReportEventFactory.buildTtNewsEvent(NetworkUtils.getSsid(context),
                item, key, token, action, sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    // Page views of feed news items are not reported.
    private static void reportNewsNone(Context context, com.qihoo360.newssdk.request.tt.NewsItem item) {
    }

    /**
     * One click produces two reports. The first is an action event with the fixed values "click",
     * "news", "list" and an empty last argument. The second is an open log built from the item's
     * groupId. The open log is sent even when the factory returns null for the first request.
     */
    private static void reportNewsDefault(Context context, com.qihoo360.newssdk.request.tt.NewsItem item) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildTtNewsActionEvent(NetworkUtils
                .getSsid(context), item, "click", "news", "list", "");
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
        // The open-log request needs only groupId and is sent through ReportPingTask, like the
        // action event.
        ArticleOpenLogRequest request1 = new ArticleOpenLogRequest(item.groupId);

        if (request1 != null) {
            new ReportPingTask(context, request1).execute();
        }

    }

    /**
     * Dispatches by runtime type. A NewsItem sends a "click" event built with buildNewsEventFrom.
     * App, News and Mv templates send an "ignore" event. A null item matches no instanceof test
     * and sends nothing, as do ActivityTemplate and the Toutiao NewsItem.
     */
    public static void reportNewsShowFrom(Context context, String key, BaseTemplate item, String sdkext) {
        if (item instanceof NewsItem) {
            reportNewsClickFrom(context, key, (NewsItem) item, sdkext);
        } else if (item instanceof AppTemplate) {
            // App, News and Mv templates share one "ignore" report built by the generic
            // buildTemplateEvent.
            reportIgnored(context, item);
        } else if (item instanceof NewsTemplate) {
            reportIgnored(context, item);
        } else if (item instanceof MvTemplate) {
            reportIgnored(context, item);
        }
    }

    /**
     * Copies every Ad in mvList into a new list and sends them together as one begin_download
     * event through EventReporter. A null or empty mvList sends nothing.
     */
    public static void reportBeginDownload(Context context, MvTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof MvTemplate) {
            String ssid = NetworkUtils.getSsid(context);
            List<Ad> downloadAds = new ArrayList<Ad>();
            MvTemplate mvTemplate = (MvTemplate) item;
            if (mvTemplate != null) {
                // Checking for both null and size zero lets the loop run only over a real list.
                // Either case leaves downloadAds empty.
                if (mvTemplate.mvList != null && mvTemplate.mvList.size() > 0) {
                    for (Ad ad : mvTemplate.mvList) {
                        downloadAds.add(ad);
                    }
                }
            }

            // With three ads in mvList, downloadAds holds three entries and a single
            // buildMvListEvent request carries all of them.
            if (downloadAds.size() > 0) {
                UrlRequest request = ReportEventFactory.buildMvListEvent(ssid, mvTemplate, downloadAds);

                if (request != null) {
                    new EventReporter(context, request, "begin_download").execute();
                }
            }

        }
    }

    /**
     * Sends a single template-level "click" through buildMvEvent and SimpleNetworkTask. Per-ad
     * click lists are handled by reportDownloadClickItems.
     */
    public static void reportDownloadClick(Context context, MvTemplate item) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildMvEvent(NetworkUtils
                .getSsid(context), item, "click");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Same list copy as reportBeginDownload, but the EventReporter tag is "click". No ad is
     * filtered out, and an empty or null mvList sends nothing.
     */
    public static void reportDownloadClickItems(Context context, MvTemplate item) {
        if (item == null) {
            return;
        }
        String ssid = NetworkUtils.getSsid(context);
        List<Ad> downloadAds = new ArrayList<Ad>();
        MvTemplate mvTemplate = (MvTemplate) item;
        if (mvTemplate != null) {
            if (mvTemplate.mvList != null && mvTemplate.mvList.size() > 0) {
                for (Ad ad : mvTemplate.mvList) {
                    downloadAds.add(ad);
                }
            }
        }

        if (downloadAds.size() > 0) {
            UrlRequest request = ReportEventFactory.buildMvListEvent(ssid, mvTemplate, downloadAds);

            if (request != null) {
                new EventReporter(context, request, "click").execute();
            }
        }
    }

    /**
     * Reports only for App and Mv templates. Any other template type returns quietly. The generic
     * buildTemplateEvent is used for both types.
     */
    public static void reportCanceled(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate
                || item instanceof MvTemplate) {
            UrlRequest request = ReportEventFactory.buildTemplateEvent(NetworkUtils
                    .getSsid(context), item, "canceled");

            if (request != null) {
                new SimpleNetworkTask(context, request).execute();
            }
        }
    }

    /**
     * Same type gate and generic builder as reportCanceled, with the event name "paused".
     */
    public static void reportPaused(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate
                || item instanceof MvTemplate) {
            UrlRequest request = ReportEventFactory.buildTemplateEvent(NetworkUtils
                    .getSsid(context), item, "paused");
            if (request != null) {
                new SimpleNetworkTask(context, request).execute();
            }
        }
    }

    /**
     * Unlike canceled and paused, this dispatches to type-specific builders: buildAppEvent for
     * apps and buildMvEvent for download templates. Other types send nothing.
     */
    public static void reportDownloaded(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate) {
            reportAppDownloaded(context, (AppTemplate) item);
        } else if (item instanceof MvTemplate) {
            reportDownloadDownloaded(context, (MvTemplate) item);
        }
    }

    /**
     * Same two-way dispatch as reportDownloaded, with the "installed" event.
     */
    public static void reportInstalled(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate) {
            reportAppInstalled(context, (AppTemplate) item);
        } else if (item instanceof MvTemplate) {
            reportDownloadInstalled(context, (MvTemplate) item);
        }
    }

    /**
     * Same two-way dispatch, with the "opened" event. reportAppOpened is also public and can be
     * called directly with an AppTemplate.
     */
    public static void reportOpened(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate) {
            reportAppOpened(context, (AppTemplate) item);
        } else if (item instanceof MvTemplate) {
            reportDownloadOpened(context, (MvTemplate) item);
        }
    }

    /**
     * Unlike reportOpened, this uses the generic buildTemplateEvent for both App and Mv templates,
     * with the event name "auto_opened".
     */
    public static void reportAutoOpened(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate
                || item instanceof MvTemplate) {
            UrlRequest request = ReportEventFactory.buildTemplateEvent(NetworkUtils
                    .getSsid(context), item, "auto_opened");
            if (request != null) {
                new SimpleNetworkTask(context, request).execute();
            }
        }
    }

    /**
     * Same gate and generic builder, with the event name "app_detail".
     */
    public static void reportAppDetail(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate
                || item instanceof MvTemplate) {
            UrlRequest request = ReportEventFactory.buildTemplateEvent(NetworkUtils
                    .getSsid(context), item, "app_detail");
            if (request != null) {
                new SimpleNetworkTask(context, request).execute();
            }
        }
    }

    /**
     * Same gate and generic builder, with the event name "notify_opened".
     */
    public static void reportNotifyOpened(Context context, BaseTemplate item) {
        if (item == null) {
            return;
        }
        if (item instanceof AppTemplate
                || item instanceof MvTemplate) {
            UrlRequest request = ReportEventFactory.buildTemplateEvent(NetworkUtils
                    .getSsid(context), item, "notify_opened");
            if (request != null) {
                new SimpleNetworkTask(context, request).execute();
            }
        }
    }

    /**
     * Sends a "skip" event for an ActivityTemplate through buildActivityEvent and
     * SimpleNetworkTask.
     */
    public static void reportSkip(Context context, ActivityTemplate item) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildActivityEvent(NetworkUtils
                .getSsid(context), item, "skip");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * No UrlRequest or ssid is built here. The ActivityItem goes straight to GxbReporter with the
     * tag "click".
     */
    public static void reportActionClick(Context context, ActivityItem item) {
        if (item == null) {
            return;
        }
        new GxbReporter(context, item, "click").execute();
    }

    /**
     * The page-view twin of reportActionClick, with the tag "pv" given to GxbReporter.
     */
    public static void reportActionPv(Context context, ActivityItem item) {
        if (item == null) {
            return;
        }
        new GxbReporter(context, item, "pv").execute();
    }

    /**
     * Reached from reportPv for a NewsItem. It sends a "show" event through buildNewsEvent with
     * the caller's key.
     */
    private static void reportNewsShow(Context context, NewsItem item, String key) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildNewsEvent(NetworkUtils.getSsid(context),
                item, "show", key);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * The "click" counterpart of reportNewsShow. It is public so callers can use it directly, and
     * reportClick also dispatches a NewsItem here.
     */
    public static void reportNewsClickSimple(Context context, NewsItem item, String key) {
        if (item == null) {
            return;
        }
        UrlRequest request = ReportEventFactory.buildNewsEvent(NetworkUtils.getSsid(context),
                item, "click", key);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Shared by reportSceneClick and reportAdClick. The event name is fixed to "click", and only
     * key and sdkext travel with the scene fields.
     */
    private static void reportSceneClickShort(Context context, int scene, int subscene, int referScene, int referSubscene,
                                              String stype, String key, String sdkext) {
        UrlRequest request = ReportEventFactory.buildSceneClickEvent(NetworkUtils.getSsid(context),
                scene, subscene, referScene, referSubscene,
                stype, "click", key, sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Reached from reportNewsShowFrom after an instanceof NewsItem test and from the cards'
     * dislike reports; item is not null-checked here.
     */
    public static void reportNewsClickFrom(Context context, String key, NewsItem item, String sdkext) {
        UrlRequest request = ReportEventFactory.buildNewsEventFrom(NetworkUtils.getSsid(context),
                key, item, "click", sdkext);
        if (request != null) {
            new ReportPingTask(context, request).execute();
        }
    }

    /**
     * Sends up to three reports for one page view. The first is the template event through
     * SimpleNetworkTask. The second lists apps with rId 2, 4 or 11, sent through DjReporter. The
     * third lists apps with rId 11, sent through WifiReportTask. The ssid is fetched once and
     * reused for all three.
     */
    private static void reportAppPv(Context context, AppTemplate item) {
        String ssid = NetworkUtils.getSsid(context);
        UrlRequest request = ReportEventFactory.buildAppEvent(ssid, item, "pv");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }

        List<AppItem> apps = new ArrayList<AppItem>();
        if (item != null) {
            if (item.apps != null && item.apps.size() > 0) {
                for (AppItem app : item.apps) {
                    // For apps with rIds [2, 7, 11], this list becomes [2, 11]. rId 7 appears only
                    // in the template-wide event.
                    if (app.rId == 2 || app.rId == 4 || app.rId == 11) {
                        apps.add(app);
                    }
                }
            }
        }

        if (apps.size() > 0) {
            UrlRequest request1 = ReportEventFactory.buildAppListEvent(ssid, item, apps);

            if (request1 != null) {
                new DjReporter(context, request1, "pv").execute();
            }
        }

        List<AppItem> apps1 = new ArrayList<AppItem>();
        if (item != null) {
            if (item.apps != null && item.apps.size() > 0) {
                for (AppItem app : item.apps) {
                    // An app with rId 11 is in both lists, so it is reported by DjReporter and by
                    // WifiReportTask.
                    if (app.rId == 11) {
                        apps1.add(app);
                    }
                }
            }
        }

        // With no rId 11 app, no WifiReportTask is started, but the first two reports have already
        // gone out.
        if (apps1.size() > 0) {
            UrlRequest request2 = ReportEventFactory.buildAppReportEvent(ssid, item, apps1);

            if (request2 != null) {
                new WifiReportTask(context, request2, "pv").execute();
            }
        }
    }

    /**
     * Sends the template-level "pv" for a NewsTemplate through buildNewsTemplateEvent. No per-item
     * list is reported.
     */
    private static void reportLinkPv(Context context, NewsTemplate item) {
        UrlRequest request = ReportEventFactory.buildNewsTemplateEvent(NetworkUtils
                .getSsid(context), item, "pv");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Sends two reports: the template "pv" through SimpleNetworkTask, then every ad in mvList
     * through EventReporter. Unlike the app path, the ads are not filtered.
     */
    private static void reportDownloadPv(Context context, MvTemplate item) {
        String ssid = NetworkUtils.getSsid(context);
        UrlRequest request = ReportEventFactory.buildMvEvent(ssid, item, "pv");
        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
        List<Ad> downloadAds = new ArrayList<Ad>();
        MvTemplate mvTemplate = (MvTemplate) item;
        if (mvTemplate != null) {
            if (mvTemplate.mvList != null && mvTemplate.mvList.size() > 0) {
                for (Ad ad : mvTemplate.mvList) {
                    downloadAds.add(ad);
                }
            }
        }

        if (downloadAds.size() > 0) {
            UrlRequest request1 = ReportEventFactory.buildMvListEvent(ssid, mvTemplate, downloadAds);

            if (request1 != null) {
                new EventReporter(context, request1, "pv").execute();
            }
        }
    }

    /**
     * Mirrors reportAppPv with the tag "click", using the same rId filters and the same three task
     * types. Changes to one rId filter likely belong in both methods.
     */
    private static void reportAppClick(Context context, AppTemplate item) {
        String ssid = NetworkUtils.getSsid(context);
        UrlRequest request = ReportEventFactory.buildAppEvent(ssid, item, "click");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }

        List<AppItem> apps = new ArrayList<AppItem>();
        if (item != null) {
            if (item.apps != null && item.apps.size() > 0) {
                for (AppItem app : item.apps) {
                    if (app.rId == 2 || app.rId == 4 || app.rId == 11) {
                        apps.add(app);
                    }
                }
            }
        }

        if (apps.size() > 0) {
            UrlRequest request1 = ReportEventFactory.buildAppListEvent(ssid, item, apps);

            if (request1 != null) {
                new DjReporter(context, request1, "click").execute();
            }
        }

        List<AppItem> apps1 = new ArrayList<AppItem>();
        if (item != null) {
            if (item.apps != null && item.apps.size() > 0) {
                for (AppItem app : item.apps) {
                    if (app.rId == 11) {
                        apps1.add(app);
                    }
                }
            }
        }

        if (apps1.size() > 0) {
            UrlRequest request2 = ReportEventFactory.buildAppReportEvent(ssid, item, apps1);

            if (request2 != null) {
                new WifiReportTask(context, request2, "click").execute();
            }
        }
    }

    /**
     * The click twin of reportLinkPv, through buildNewsTemplateEvent.
     */
    private static void reportLinkClick(Context context, NewsTemplate item) {
        UrlRequest request = ReportEventFactory.buildNewsTemplateEvent(NetworkUtils
                .getSsid(context), item, "click");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Within this class it is reached only from reportNewsShowFrom, for App, News and Mv
     * templates.
     */
    private static void reportIgnored(Context context, BaseTemplate item) {
        UrlRequest request = ReportEventFactory.buildTemplateEvent(NetworkUtils
                .getSsid(context), item, "ignore");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Called from reportPv for an ActivityTemplate. It sends "pv" through buildActivityEvent.
     */
    private static void reportActivityPv(Context context, ActivityTemplate item) {
        UrlRequest request = ReportEventFactory.buildActivityEvent(NetworkUtils
                .getSsid(context), item, "pv");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Called from reportClick for an ActivityTemplate. It sends "click" through
     * buildActivityEvent.
     */
    private static void reportActivityClick(Context context, ActivityTemplate item) {
        UrlRequest request = ReportEventFactory.buildActivityEvent(NetworkUtils
                .getSsid(context), item, "click");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Reached from reportDownloaded. It uses the app-specific builder rather than
     * buildTemplateEvent.
     */
    private static void reportAppDownloaded(Context context, AppTemplate item) {
        UrlRequest request = ReportEventFactory.buildAppEvent(NetworkUtils
                .getSsid(context), item, "downloaded");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * The download-template branch of reportDownloaded, built with buildMvEvent.
     */
    private static void reportDownloadDownloaded(Context context, MvTemplate item) {
        UrlRequest request = ReportEventFactory.buildMvEvent(NetworkUtils
                .getSsid(context), item, "downloaded");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * The app branch of reportInstalled.
     */
    private static void reportAppInstalled(Context context, AppTemplate item) {
        UrlRequest request = ReportEventFactory.buildAppEvent(NetworkUtils
                .getSsid(context), item, "installed");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * The download-template branch of reportInstalled.
     */
    private static void reportDownloadInstalled(Context context, MvTemplate item) {
        UrlRequest request = ReportEventFactory.buildMvEvent(NetworkUtils
                .getSsid(context), item, "installed");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * Public, unlike its siblings, so an AppTemplate can be reported as "opened" without going
     * through reportOpened.
     */
    public static void reportAppOpened(Context context, AppTemplate item) {
        UrlRequest request = ReportEventFactory.buildAppEvent(NetworkUtils
                .getSsid(context), item, "opened");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }

    /**
     * The download-template branch of reportOpened, built with buildMvEvent and sent through
     * SimpleNetworkTask.
     */
    private static void reportDownloadOpened(Context context, MvTemplate item) {
        UrlRequest request = ReportEventFactory.buildMvEvent(NetworkUtils
                .getSsid(context), item, "opened");

        if (request != null) {
            new SimpleNetworkTask(context, request).execute();
        }
    }


}
