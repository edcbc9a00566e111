package com.qihoo360.newssdk.view.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.export.support.SceneCommData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /** article, url, video detail and app detail each start their page with the template / url / scene data */
    @Test
    public void startsThePageForNewsUrlAndAppDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        NewsSDK.init(activity, new Bundle());

        NewsItem news = new NewsItem();
        news.templateType = 3;
        news.url = "http://news.example/a/1.html";
        news.title = "t";
        news.scene = 1;
        news.subscene = 2;
        ActivityLauncher.openNews(activity, news);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.NewsWebViewPage", intent.getComponent().getClassName());
        assertEquals(activity.getPackageName(), intent.getComponent().getPackageName());
        assertEquals(news.url, ((NewsItem) IntentArgs.getInitialTemplate(intent)).url);

        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ActivityLauncher.openUrl(activity, "http://news.example/b.html", extras);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.NewsWebViewPage", intent.getComponent().getClassName());
        assertEquals("http://news.example/b.html", intent.getStringExtra("extra_key_initial_url"));
        assertEquals("v", intent.getStringExtra("k"));

        ActivityLauncher.launch(activity, news, 1500);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.NewsVideoPage", intent.getComponent().getClassName());
        assertEquals(1500, intent.getIntExtra("key_start_position", 0));
        assertEquals(2, SceneCommData.createFromJsonString(intent.getStringExtra("extra_key_scene_comm_data")).subscene);

        AppTemplate app = new AppTemplate();
        app.scene = 3;
        app.subscene = 4;
        ActivityLauncher.openAppDetail(activity, app);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.AppDetailActivity", intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra("extra_key_initial_template"));
        SceneCommData scene = SceneCommData.createFromJsonString(intent.getStringExtra("extra_key_scene_comm_data"));
        assertEquals(3, scene.scene);
        assertEquals(4, scene.subscene);
    }
}
