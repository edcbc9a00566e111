/*
 * Shows a list of card templates, with view types and views all coming from CardViewFactory;
 * setItems replaces the contents of an internal list.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseAdapter {
    private final Context context;
    private final List<BaseTemplate> items = new ArrayList<BaseTemplate>();

    public FeedAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given items into the adapter's own list; no change notification is sent here.
     */
    public void setItems(List<BaseTemplate> list) {
        items.clear();
        items.addAll(list);
    }

    public List<BaseTemplate> getItems() {
        return items;
    }

    /**
     * Returns null for a position outside the list because the exception from get is caught,
     * unlike getItem, which always returns null.
     */
    public BaseTemplate getEntry(int pos) {
        try {
            return items.get(pos);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return CardViewFactory.getViewType(items.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return CardViewFactory.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast to ThemedContainerView and bound again with updateView; new ones
        // come from CardViewFactory for the item's template.
        if (convertView == null) {
            return CardViewFactory.createView(context, items.get(position));
        } else {
            ((ThemedContainerView) convertView).updateView(items.get(position));
            return convertView;
        }
    }
}
