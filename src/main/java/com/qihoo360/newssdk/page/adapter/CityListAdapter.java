/*
 * Feeds a sectioned city list in which each group is one key from cityNames and its rows are the
 * ItemKey entries that citiesByLetter maps to that key. The group count comes from cityNames, and
 * the child count and child text come from the matching list in citiesByLetter. Every key in
 * cityNames therefore needs a list in the map before the list is drawn. Headers show the key
 * itself, rows show each entry's name, and getPositionForSection turns a key into a flat row index
 * by counting the headers and children of the groups before it.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.core.template.key.ItemKey;

import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends SectionListAdapter {
    public List<String> cityNames;
    /**
     * The map starts empty rather than null; setCitiesByLetter replaces the whole map and does not
     * merge into it.
     */
    public HashMap<String, List<ItemKey>> citiesByLetter = new HashMap<String, List<ItemKey>>();

    public void setCityNames(List<String> cityNames) {
        this.cityNames = cityNames;
    }

    public void setCitiesByLetter(HashMap<String, List<ItemKey>> citiesByLetter) {
        this.citiesByLetter = citiesByLetter;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Row text is read straight from citiesByLetter in getChildView, so getChild and
        // getChildId carry no data.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return cityNames != null ? cityNames.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count for a group is the size of the list mapped to that group's key.
        return citiesByLetter.get(cityNames.get(groupPosition)).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layout = (LinearLayout) vi.inflate(R.layout.newssdk_city_list_item, null);
        } else {
            // A recycled row is cast back to LinearLayout, so convertView has to be a row inflated
            // from this same layout.
            layout = (LinearLayout) convertView;
        }
        TextView textView = (TextView) layout.findViewById(R.id.textItem);

        // Child rows are looked up the same way as getChildrenCount, through the group's key, so
        // both stay consistent for one group.
        List<ItemKey> cities = citiesByLetter.get(cityNames.get(groupPosition));
        textView.setText(cities.get(childPosition).name);

        return layout;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layout = (LinearLayout) vi.inflate(R.layout.newssdk_city_list_header_item, null);
        } else {
            // Headers use their own layout, so a recycled header view is expected here and not a
            // child row.
            layout = (LinearLayout) convertView;
        }

        ((TextView) layout.findViewById(R.id.textItem)).setText(cityNames.get(section));
        return layout;
    }

    @Override
    public int getPositionForSection(String letter) {
        // Returns the list row of the first equal section key's header (each earlier section takes
        // its header and its children), or -1 for no list, an empty letter or no match.
        if (cityNames != null && !TextUtils.isEmpty(letter)) {
            int row = 0;
            for (int i = 0; i < cityNames.size(); i++) {
                if (letter.equals(cityNames.get(i))) {
                    return row;
                }
                // Example: if A holds 3 cities and B holds 2, A is at row 0 and B is at row 4.
                row += 1 + getChildrenCount(i);
            }
        }
        return -1;
    }
}
