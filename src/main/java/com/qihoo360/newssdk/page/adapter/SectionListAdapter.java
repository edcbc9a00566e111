package com.qihoo360.newssdk.page.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list of sections, each shown as a header row followed by its child rows. Rows are numbered
 * over all sections: section 0's header is row 0, its children rows 1..n, then section 1's header.
 */
public abstract class SectionListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    public SectionListAdapter() {
    }

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract int getPositionForSection(String section);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += 1 + getChildrenCount(i);
        }
        return count;
    }

    /**
     * The section of a row; the last section for rows past the end.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        int groups = getGroupCount();
        for (int i = 0; i < groups; i++) {
            int end = start + 1 + getChildrenCount(i);
            if (position < end) {
                return i;
            }
            start = end;
        }
        return groups - 1;
    }

    /**
     * The child index of a row inside its section; -1 for a header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            int end = start + 1 + getChildrenCount(i);
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int child = getPositionInSectionForPosition(position);
        return child < 0 ? null : getChild(getSectionForPosition(position), child);
    }

    @Override
    public long getItemId(int position) {
        int child = getPositionInSectionForPosition(position);
        return child < 0 ? 0 : getChildId(getSectionForPosition(position), child);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int child = getPositionInSectionForPosition(position);
        if (child < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getChildView(section, child, convertView, parent);
    }
}
