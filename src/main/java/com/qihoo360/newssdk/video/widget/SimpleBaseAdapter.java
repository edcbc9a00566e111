package com.qihoo360.newssdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BaseAdapter over a plain list of rows. Out-of-range reads give null and insert positions are
 * clamped to the list, so callers may probe one past the end or insert before a label not yet seen.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected final List<T> dataList = new ArrayList<T>();

    public SimpleBaseAdapter() {
    }

    public SimpleBaseAdapter(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addData(T data) {
        dataList.add(data);
    }

    public void addData(T data, int index) {
        dataList.add(Math.max(0, Math.min(index, dataList.size())), data);
    }

    public boolean removeData(T data) {
        return dataList.remove(data);
    }

    public void removeData(int index) {
        if (index >= 0 && index < dataList.size()) {
            dataList.remove(index);
        }
    }

    public boolean containData(T data) {
        return dataList.contains(data);
    }

    public void clearData() {
        dataList.clear();
    }

    @SuppressWarnings("unchecked")
    public <E> void addAll(Collection<E> items) {
        if (items != null) {
            dataList.addAll((Collection<? extends T>) items);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> void addAll(Collection<E> items, int index) {
        if (items != null) {
            dataList.addAll(Math.max(0, Math.min(index, dataList.size())), (Collection<? extends T>) items);
        }
    }
}
