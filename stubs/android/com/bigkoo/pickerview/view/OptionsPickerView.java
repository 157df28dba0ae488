// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView (not served by
// Maven Central): a dialog holding the custom layout (if any) above a single-choice list of the
// options (each shown by toString()), read from the caller's list each time it opens. A tap on a
// row selects it; returnData() passes the selected row's index to the listener as options1
// (options2 and options3 are 0). Without a custom layout the dialog has its own 确定 button that
// does the same and closes it.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final boolean mHasCustomLayout;
    private final boolean mOutSideCancelable;
    private final LinearLayout mRoot;
    private final ListView mList;
    private final ArrayAdapter<String> mAdapter;
    private AlertDialog mDialog;
    private int mSelected;
    private List<T> mItems = new ArrayList<T>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes,
                             CustomListener customListener, boolean outSideCancelable) {
        mContext = context;
        mListener = listener;
        mHasCustomLayout = layoutRes != 0;
        mOutSideCancelable = outSideCancelable;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        if (mHasCustomLayout) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, mRoot, false);
            mRoot.addView(custom);
            if (customListener != null) customListener.customLayout(custom);
        }
        mList = new ListView(context);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected = position;
            }
        });
        mRoot.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Keeps the caller's list, shown as it stands when the picker opens; the first one is selected. */
    public void setPicker(List<T> items) {
        mItems = items;
        mSelected = 0;
    }

    private void showItems() {
        mAdapter.clear();
        for (T item : mItems) mAdapter.add(String.valueOf(item));
        if (mSelected >= mItems.size()) mSelected = 0;
        if (!mItems.isEmpty()) mList.setItemChecked(mSelected, true);
    }

    public void show() {
        showItems();
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(mRoot);
            if (!mHasCustomLayout) {
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnData();
                    }
                });
            }
            mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(mOutSideCancelable);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /** Passes the selected row to the listener. */
    public void returnData() {
        if (mListener != null) mListener.onOptionsSelect(mSelected, 0, 0, null);
    }
}
