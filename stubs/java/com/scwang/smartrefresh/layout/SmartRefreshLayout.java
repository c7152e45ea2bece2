package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): its 1.x names,
 * handed on to the served 2.x kernel (com.scwang.smart.refresh.layout), which does the pulling,
 * the refresh and load-more states and the no-more-data state.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1.x came with a default header and footer; the kernel has none, so plain ones stand in
        setRefreshHeader(new RefreshHeaderWrapper(label(context, "刷新中…")), ViewGroup.LayoutParams.MATCH_PARENT, 60);
        setRefreshFooter(new Footer(label(context, "加载中…")), ViewGroup.LayoutParams.MATCH_PARENT, 60);
    }

    /** A footer that says when there is no more to load. */
    private static class Footer extends RefreshFooterWrapper {
        private final TextView label;

        Footer(TextView label) {
            super(label);
            this.label = label;
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            label.setText(noMoreData ? "没有更多了" : "加载中…");
            return true;
        }
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    public void setEnableLoadmoreWhenContentNotFull(boolean enabled) {
        setEnableLoadMoreWhenContentNotFull(enabled);
    }

    public void setEnableAutoLoadmore(boolean enabled) {
        setEnableAutoLoadMore(enabled);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    public void setOnLoadmoreListener(final OnLoadmoreListener listener) {
        setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                listener.onLoadmore(SmartRefreshLayout.this);
            }
        });
    }

    public void finishLoadmore(boolean success) {
        finishLoadMore(success);
    }

    public void setLoadmoreFinished(boolean finished) {
        setNoMoreData(finished);
    }
}
