/*
 * Ties the first WebView in the page's view tree to the activity's resume, pause and destroy
 * callbacks.
 */
package com.zenrotec.Property.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 带 WebView 的页面的基类：子类在 initView 里放好含 WebView 的布局并自己设置和加载它，
 * 这里让页面里的 WebView 跟着页面暂停、恢复，页面销毁时停止加载并释放它。
 */
public abstract class WebBaseActivity extends DefaultBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is looked up on every callback instead of being kept in a field, so one
        // added after the page was created is still found.
        WebView webView = findWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        WebView webView = findWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WebView webView = findWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.stopLoading();
            // It is detached from its parent before destroy, so destroy runs on a view that is no
            // longer in the tree.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    /** 页面里的第一个 WebView，没有时为 null */
    private static WebView findWebView(View view) {
        // The search goes depth-first in child order and returns only the first WebView, so a
        // second WebView in the page is never paused or destroyed here.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }
}
