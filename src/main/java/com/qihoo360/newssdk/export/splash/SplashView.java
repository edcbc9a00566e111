package com.qihoo360.newssdk.export.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.network.task.GxbReporter;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.storage.SplashStatus;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.impl.ContainerApullActivity1501;
import com.qihoo360.newssdk.view.impl.ContainerApullActivity1502;

public class SplashView {

    public interface ActionListener {
        void onSkip();
        void onClick();
        void onEnd(int skipAt);
    }

    /**
     * Builds the view for a splash saved by SplashControl. show reads the stored template JSON for
     * the scene pair, deserializes it, and continues only if the time, frequency and materials
     * checks pass. It then may disable the related animation and counts one more show. Next it
     * creates the card view, attaches the listener for either activity container type, and sends
     * page-view reports. It returns that view, or null when nothing is stored or a check fails.
     */
    public static View show(Context context, int scene, int subscene, ActionListener listener) {
        String templateJson = SplashStatus.getSplash(context, KeyFormatter.formatPair(scene, subscene));
        if (!TextUtils.isEmpty(templateJson)) {
            BaseTemplate template = TemplateFactory.deserialize(templateJson);
            if (SplashUtil.isTimeValid(template) && SplashUtil.isFrequencyValid(template) &&
                    SplashUtil.isMaterialsDownloaded(context, template)) {
                // Runs before createView, so the factory receives the template with animationStyle
                // already adjusted.
                SplashUtil.adjustRelated(context, template);
                // The show is counted before the view exists, so a null view from CardViewFactory
                // still uses up one show and this method then returns null.
                SplashUtil.addFrequency(template);
                ThemedContainerView view = CardViewFactory.createView(context, template);
                if (view != null) {
                    // Only these two container types get the listener; for any other view type the
                    // listener is not attached.
                    if (view instanceof ContainerApullActivity1501) {
                        ContainerApullActivity1501 containerApullActivity1501 = (ContainerApullActivity1501)view;
                        containerApullActivity1501.registerActionListener(listener);
                    }
                    if (view instanceof ContainerApullActivity1502) {
                        ContainerApullActivity1502 containerApullActivity1502 = (ContainerApullActivity1502)view;
                        containerApullActivity1502.registerActionListener(listener);
                    }
                }
                if (view != null) {
                    // The template report goes out on every shown view; the activity report goes
                    // out only when the item carries a GXB extra.
                    ReportHelper.reportPv(context, view.getTemplate(), null);
                }
                // The checks above pass only for an ActivityTemplate with at least one item, so
                // this branch is always taken once here.
                if (template != null && template instanceof ActivityTemplate) {
                    ActivityTemplate activityTemplate = (ActivityTemplate) template;
                    if (activityTemplate.activities != null && activityTemplate.activities.size() > 0) {
                        ActivityItem item = activityTemplate.activities.get(0);
                        if (GxbReporter.hasGxbExtra(item)) {
                            ReportHelper.reportActionPv(context, item);
                        }
                    }
                }
                return view;
            }
        }
        return null;
    }
}
