// Stand-in for CanRefresh's com.canyinghao.canrefresh.CanRefreshLayout (not served by Maven
// Central): a FrameLayout around the list that calls onRefresh when the list, already at its top,
// is pulled down, and onLoadMore when the list, already at its bottom, is pushed up. No header or
// footer is drawn.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CanRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private final int mTouchSlop;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * In the library this also hides the refresh header. Here there is none, so it only clears the
     * flag that stops a new pull from calling onRefresh again.
     */
    public void refreshComplete() {
        mRefreshing = false;
    }

    /**
     * Likewise for the footer: it only clears the flag, so the next push up can call onLoadMore
     * again.
     */
    public void loadMoreComplete() {
        mLoading = false;
    }

    private void refresh() {
        if (mRefreshing || mLoading || mRefreshListener == null) return;
        mRefreshing = true;
        mRefreshListener.onRefresh();
    }

    private void loadMore() {
        if (mRefreshing || mLoading || !mLoadMoreEnabled || mLoadMoreListener == null) return;
        mLoading = true;
        mLoadMoreListener.onLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                View content = getChildCount() > 0 ? getChildAt(0) : null;
                if (dy > mTouchSlop && content != null && !content.canScrollVertically(-1)) return true;
                if (dy < -mTouchSlop && content != null && !content.canScrollVertically(1)) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop) refresh();
                else if (dy < -mTouchSlop) loadMore();
                break;
        }
        return true;
    }
}
