/*
 * Paints a light grey band above every RecyclerView item except the one at adapter position 0.
 * getItemOffsets reserves 7 pixels above each such item. onDraw then fills a rectangle for each of
 * them, spanning the parent's width inside its left and right padding and running from the child's
 * top minus mDividerHeight down to the child's top.
 */
package com.zenrotec.Property.Utils.RvDivider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private float mDividerHeight;

    public ColorDividerItemDecoration() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#F0F0F0"));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = 7;
            mDividerHeight = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++){
            View child = parent.getChildAt(i);
            // The position is checked again here because onDraw walks the children currently laid
            // out, not the adapter, so the first item may or may not be among them.
            if (parent.getChildAdapterPosition(child) != 0) {
                float dividerTop1 = child.getTop() - mDividerHeight;
                float dividerLeft = parent.getPaddingLeft();
                float dividerBottom = child.getTop();
                float dividerRight = parent.getWidth() - parent.getPaddingRight();

                c.drawRect(dividerLeft,dividerTop1, dividerRight, dividerBottom,mPaint);

            }

        }
    }
}
