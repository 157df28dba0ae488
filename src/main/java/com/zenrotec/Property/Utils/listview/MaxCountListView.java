/*
 * A ListView that caps its own height at a set number of rows and wraps its content below that
 * cap. The height is recomputed whenever an adapter is set or the cap changes, so those two calls
 * can come in either order. Later changes to the adapter's data do not trigger a recompute.
 */
package com.zenrotec.Property.Utils.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MaxCountListView extends ListView {
    /**
     * Zero, the default, means no cap, and layout params are then left untouched.
     */
    private int mMaxItemCount;


    public MaxCountListView(Context context) {
        super(context);
    }


    public MaxCountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MaxCountListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        resetListViewHeight();
    }


    /**
     * 设置最多显示的item个数
     */
    public void setFixItemCount(int maxHeightByItemCount) {
        mMaxItemCount = maxHeightByItemCount;
        resetListViewHeight();
    }


    /**
     * 当设置了最多显示mMaxItemCount个item时，计算ListView的高度
     */
    private void resetListViewHeight() {
        ListAdapter adapter = getAdapter();
        // Only the first row is measured, and every row is assumed to have the same height.
        if (adapter == null || mMaxItemCount == 0 || adapter.getCount() == 0) {
            return;
        }

        View view = adapter.getView(0, null, this);
        // Zero specs mean unspecified, so the row reports its natural height.
        view.measure(0, 0);
        int itemHeight = view.getMeasuredHeight();
        LinearLayout.LayoutParams params;
        if (adapter.getCount() <= mMaxItemCount) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Rows of 50 px with a cap of 3 give 150 px for five items, while two items keep
            // WRAP_CONTENT. The new params are LinearLayout ones, so the parent is expected to be
            // a LinearLayout.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * mMaxItemCount);
        }
        this.setLayoutParams(params);
    }
}
