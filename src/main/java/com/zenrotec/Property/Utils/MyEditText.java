/*
 * Keeps its own list of text watchers added after construction so that
 * removeTextChangedListener(null) can take them all off at once.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表条目里复用的输入框：记下加上的 TextWatcher，removeTextChangedListener(null) 一次移除全部，
 * 这样复用的条目重新绑定时不会让旧的监听写进别的数据。
 */
@SuppressWarnings("AppCompatCustomView")
public class MyEditText extends EditText {

    /**
     * Holds only watchers added once this field is set; any the superclass constructor adds are
     * never listed and so are never removed by the null call.
     */
    private final List<TextWatcher> mWatchers = new ArrayList<>();

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // EditText's constructor adds watchers of its own before this list exists.
        if (mWatchers != null) {
            mWatchers.add(watcher);
        }
    }

    /** 传 null 移除经本方法加上的全部监听，否则只移除给定的那个。 */
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watcher == null) {
            if (mWatchers != null) {
                for (TextWatcher w : mWatchers) {
                    super.removeTextChangedListener(w);
                }
                // Cleared after the loop rather than inside it, so the iteration does not change
                // the list it walks.
                mWatchers.clear();
            }
            return;
        }
        super.removeTextChangedListener(watcher);
        if (mWatchers != null) {
            mWatchers.remove(watcher);
        }
    }
}
