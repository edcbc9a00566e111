package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.page.adapter.SectionListAdapter;

/**
 * 分组列表：当前分组的标题固定画在列表顶部，下一组标题到达时把它顶上去
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private SectionListAdapter sectionAdapter;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float headerOffset;
    private int widthMode;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;
        pinnedSection = -1;
        sectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionAdapter == null || sectionAdapter.getCount() == 0 || position < 0) {
            pinnedHeader = null;
            headerOffset = 0;
            invalidate();
            return;
        }
        int section = sectionAdapter.getSectionForPosition(position);
        View convert = section == pinnedSection ? pinnedHeader : null;
        pinnedHeader = getSectionHeaderView(section, convert);
        pinnedSection = section;
        ensurePinnedHeaderLayout(pinnedHeader);

        // 下一组标题进入固定标题的范围时，固定标题随之上移
        headerOffset = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            if (sectionAdapter.isSectionHeader(position + i)) {
                View next = getChildAt(i);
                if (next != null) {
                    float top = next.getTop();
                    float height = pinnedHeader.getMeasuredHeight();
                    if (top < height) {
                        headerOffset = top - height;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private View getSectionHeaderView(int section, View convertView) {
        View header = sectionAdapter.getSectionHeaderView(section, convertView, this);
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return header;
    }

    private void ensurePinnedHeaderLayout(View header) {
        if (header.isLayoutRequested() || header.getWidth() != getWidth()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : widthMode);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec;
            if (lp != null && lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || pinnedHeader == null || getChildCount() == 0) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), headerOffset + getPaddingTop());
        canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * 把列表行号换算成(分组, 组内位置)；点到分组标题时回调onSectionClick
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
            int position = rawPosition;
            if (adapter instanceof HeaderViewListAdapter) {
                position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (!(adapter instanceof SectionListAdapter) || position < 0 || position >= adapter.getCount()) {
                return;
            }
            SectionListAdapter sectionAdapter = (SectionListAdapter) adapter;
            int section = sectionAdapter.getSectionForPosition(position);
            if (sectionAdapter.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, sectionAdapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
