package com.qihoo360.newssdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CardViewFactoryTest {

    /** a template of TemplateFactory type tt with the given card type, holding one (empty) entry */
    private static BaseTemplate template(int tt, int type) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("tt", tt);
        jo.put("type", type);
        jo.put("uniqueid", "u" + tt + "_" + type);
        jo.put("channel", "youlike");
        JSONArray one = new JSONArray().put(new JSONObject().put("material_object", new JSONArray().put(new JSONObject())));
        jo.put("app_list", one);
        jo.put("mv_list", one);
        jo.put("news_list", one);
        jo.put("activity_list", one);
        return TemplateFactory.deserialize(jo.toString());
    }

    /** every row of the card table: template class + type -> card class, each with its own view type */
    @Test
    public void picksTheCardForEveryTemplateType() throws Exception {
        Activity ctx = Robolectric.buildActivity(Activity.class).create().get();
        NewsSDK.init(ctx, new Bundle());
        int[][] rows = {
                {3, 1201}, {3, 1202}, {3, 1203}, {3, 1204}, {3, 1205}, {3, 1206}, {3, 1207}, {3, 1208}, {3, 1209},
                {3, 1210}, {3, 1211}, {3, 1212}, {3, 1213}, {3, 1214}, {3, 1215}, {3, 1216}, {3, 1217}, {5, 1218},
                {5, 1219}, {7, 1220}, {3, 1221}, {3, 1222}, {3, 1223}, {3, 1224}, {3, 1225}, {3, 1226}, {3, 1228},
                {3, 1229}, {1, 8}, {1, 14}, {1, 20}, {1, 49}, {1, 51}, {1, 52}, {1, 58}, {6, 505}, {6, 506}, {6, 509},
                {9, 1002}, {9, 1003}, {8, 1501}, {8, 1502}, {8, 1503}, {8, 1506}, {12, 1601}, {12, 1602}, {12, 1603},
                {12, 1604}, {10, 1701}, {10, 1702}};
        String[] cards = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int type = rows[i][1];
            String prefix = type >= 1601 && type <= 1604 ? "ContainerTtNews" : type >= 1701 ? "ContainerMvSdk"
                    : type >= 1501 ? "ContainerApullActivity" : type >= 1200 ? "ContainerNews"
                    : type >= 1002 ? "ContainerApullNews" : type >= 505 ? "ContainerApullMv" : "ContainerApullApp";
            cards[i] = prefix + (prefix.equals("ContainerNews") ? type - 1200 : type);
        }
        Set<Integer> viewTypes = new HashSet<>();
        for (int i = 0; i < rows.length; i++) {
            BaseTemplate t = template(rows[i][0], rows[i][1]);
            assertNotNull(cards[i], t);
            ThemedContainerView card = CardViewFactory.createView(ctx, t);
            assertEquals(cards[i], card.getClass().getSimpleName());
            viewTypes.add(CardViewFactory.getViewType(t));
        }
        BaseTemplate marked = template(3, 1201);
        marked.marked = true;
        assertEquals("ContainerMark", CardViewFactory.createView(ctx, marked).getClass().getSimpleName());
        viewTypes.add(CardViewFactory.getViewType(marked));
        BaseTemplate relate = template(11, 0);
        assertEquals("ContainerRelateNews", CardViewFactory.createView(ctx, relate).getClass().getSimpleName());
        viewTypes.add(CardViewFactory.getViewType(relate));
        assertEquals(52, viewTypes.size());
        for (int viewType : viewTypes) {
            assertEquals(true, viewType >= 0 && viewType < CardViewFactory.getViewTypeCount() - 1);
        }

        // no card: 1227, app 48, a feed item with an album type, a related video; the reserved last view type
        BaseTemplate[] none = {template(3, 1227), template(1, 48), template(3, 1218), template(4, 0), null};
        for (BaseTemplate t : none) {
            assertNull(CardViewFactory.createView(ctx, t));
            assertEquals(CardViewFactory.getViewTypeCount() - 1, CardViewFactory.getViewType(t));
        }
    }
}
