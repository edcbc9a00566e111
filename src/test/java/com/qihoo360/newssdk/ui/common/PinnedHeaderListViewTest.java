package com.qihoo360.newssdk.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qihoo360.newssdk.page.adapter.SectionListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

    /** Sections "A" (2 rows) and "B" (1 row): rows 0=A, 1=A0, 2=A1, 3=B, 4=B0. */
    private static class TwoSections extends SectionListAdapter {
        private final int[] counts = {2, 1};

        @Override public Object getChild(int section, int position) { return null; }
        @Override public long getChildId(int section, int position) { return 0; }
        @Override public int getGroupCount() { return counts.length; }
        @Override public int getChildrenCount(int section) { return counts[section]; }
        @Override public View getChildView(int section, int position, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
        @Override public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
        @Override public int getPositionForSection(String letter) { return 0; }
    }

    @Test
    public void rowClicksAreMappedToSectionAndPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinnedHeaderListView list = new PinnedHeaderListView(activity);
        list.setAdapter(new TwoSections());
        final List<String> clicks = new ArrayList<>();
        list.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add("item " + section + "/" + position);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
                clicks.add("section " + section);
            }
        });
        for (int row = 0; row < 5; row++) {
            list.performItemClick(null, row, 0);
        }
        assertEquals(Arrays.asList("section 0", "item 0/0", "item 0/1", "section 1", "item 1/0"), clicks);
    }
}
