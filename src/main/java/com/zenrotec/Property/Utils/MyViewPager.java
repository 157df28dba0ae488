/*
 * Gates ViewPager's touch handling on a flag so swipe paging can be switched off while paging from
 * code still works.
 */
package com.zenrotec.Property.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以关掉手势滑动的 ViewPager：默认不能滑动，只随 setCurrentItem 翻页；setScrollble(true) 后可左右滑动。
 */
public class MyViewPager extends ViewPager {

    private boolean isScrollable = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否允许手指左右滑动翻页 */
    public void setScrollble(boolean scrollable) {
        this.isScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, super is not called and false is returned, so child views keep
        // receiving their touches.
        return isScrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also means the pager consumes no touch while swiping is off.
        return isScrollable && super.onTouchEvent(ev);
    }
}
