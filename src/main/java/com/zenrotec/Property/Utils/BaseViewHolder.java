/*
 * Keeps one holder per inflated row layout, stored as the row view's tag, so a recycled row keeps
 * its id-to-view cache. The setters find views through that cache and return the holder so calls
 * can be chained.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表条目的通用 ViewHolder：条目布局只加载一次，控件按 id 缓存，保存在 convertView 的 tag 里。
 */
public class BaseViewHolder {

    /**
     * Views already found by id in this row; filled on demand by getView.
     */
    private final SparseArray<View> mViews;
    private final View mConvertView;
    /**
     * The row position last bound; rewritten each time get reuses the holder.
     */
    private int mPosition;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mViews = new SparseArray<>();
        mPosition = position;
        // With attachToRoot false the parent's layout params are applied but the row is not added
        // to the parent; the list view adds it itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * convertView 为空（或不是由本类创建）时加载 layoutId，否则复用它的 ViewHolder
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled view whose tag is something other than a holder is not reused; a fresh row is
        // inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            return new BaseViewHolder(context, parent, layoutId, position);
        }
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 按 id 取条目里的控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // findViewById runs only on the first request for an id; a null result is stored too,
            // but since null reads as a miss it is searched again next time.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the type is whatever the caller assigns the result to, so a mismatched
        // view type fails with ClassCastException at the call site.
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 取 TextView 当前显示的文字
     */
    public String getText(int viewId) {
        TextView view = getView(viewId);
        return view.getText().toString();
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * 设置图片：ImageView 设为图片，其他控件设为背景
     */
    public BaseViewHolder setImage(int viewId, int resId) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
        return this;
    }

    /**
     * 设置控件背景
     */
    public BaseViewHolder setBackgroundResouse(int viewId, Drawable drawable) {
        View view = getView(viewId);
        view.setBackground(drawable);
        return this;
    }
}
