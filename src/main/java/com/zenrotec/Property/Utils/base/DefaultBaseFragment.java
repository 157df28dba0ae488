/*
 * Base fragment that inflates its layout once and calls lazyLoad() a single time, only after its
 * activity is created and the fragment has been marked visible to the user, whichever of these
 * happens last. Subclasses supply the layout id and the loading work.
 */
package com.zenrotec.Property.Utils.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class DefaultBaseFragment extends Fragment {

    private View mRootView;
    private boolean isVisibleToUser = false; // Fragment的可视状态
    private boolean isViewCreated = false; // Fragment的创建状态
    private boolean isFirstLoad = true; // 用于懒加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the first inflated view on later calls instead of inflating a new one.
        if (mRootView == null) {
            mRootView = inflater.inflate(loadResId(),container, false);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.isViewCreated = true;
        // 预加载
        onLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        onLazyLoad();
    }

    /**
     * 控制懒加载：Fragment可见、视图已创建且为首次加载时才调用lazyLoad()。
     */
    private void onLazyLoad() {
        // isFirstLoad is cleared before lazyLoad() runs, so later visibility changes never repeat
        // it.
        if (isVisibleToUser && isViewCreated && isFirstLoad) {
            isFirstLoad = false;
            lazyLoad();
        }
    }

    protected abstract int loadResId();

    protected abstract void lazyLoad();
}
