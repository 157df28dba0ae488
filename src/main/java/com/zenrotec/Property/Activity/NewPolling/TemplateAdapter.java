/*
 * Builds an editable answer form in a ListView from a list of ITFT questions. Each question's
 * Types string picks one of four row layouts: single choice, multi choice, free text or pictures.
 * getView creates the controls for a row and attaches listeners that write the user's answer
 * straight back into that question's Values field, so the caller reads answers from the same list
 * it passed in. Choice rows store option IDs, with multi choice keeping a comma-separated list,
 * and text rows store the typed text. Picture rows store nothing here and hand the click to an
 * onSelectPicListener.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.MyEditText;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.ITFT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the caller's list itself, as assigned in the constructor, so every answer written by a
 * listener is visible to the caller through that list.
 */
public class TemplateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ITFT> mDatas;
    private Context mContext;

    //需要定义的接口
    onSelectPicListener mSelectPicListener;

    public TemplateAdapter(Context context, List<ITFT> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public ITFT getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {

        // ListView needs every getItemViewType result to lie in 0..count-1, so 5 admits Types
        // values 0 to 4; the row builders below handle 1 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        // Types must hold a decimal integer; a non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(mDatas.get(position).Types);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call; it is kept only when the row is built below,
        // otherwise it is replaced by the holder stored in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.position = position;
        //类型取自数据的Types字段
        int viewType = getItemViewType(position);
        //创建布局
        if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
            // Controls and listeners are built for a freshly inflated view, and again whenever a
            // recycled view arrives for a different row. A view passed back for its own row only
            // gets its title reset below, so its buttons and listeners stay as they were built.
            switch (viewType) {
                case 1:
                    //单选
                    convertView = mInflater.inflate(R.layout.listview_item_single_choice, null);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    //一组单选按钮的ViewGroup(RadioGroup)
                    viewHolder.mRgSingleChoice = (RadioGroup) convertView.findViewById(R.id.rg_single_choice);

                    // Each button's ID is its index in the ITF list, so the checkedId reported by
                    // the group indexes straight back into that list; the third option gets ID 2.
                    int i = 0;
                    for (ITF itf : mDatas.get(position).ITF) {
                        //在循环里面new相应数量RadioButton
                        RadioButton radioButton = new RadioButton(mContext);
                        //设置RadioButton的文本为  itf.Option
                        radioButton.setText(itf.Option);
                        //设置样式
                        radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_radiobutton_selector));
                        //可以通过这个区分显示的问题哪一个，获取选中的一个
                        radioButton.setId(i);
                        i++;
                        radioButton.setPadding(12, 12, 0, 12);      //设置间距
                        //添加到RadioGroup
                        radioButton.setChecked(itf.ID != null && itf.ID.equals(mDatas.get(position).Values));
                        viewHolder.mRgSingleChoice.addView(radioButton);
                    }
                    // Attached after the buttons are checked, so restoring the saved answer does
                    // not fire it. The captured position fixes which question this row writes to.
                    viewHolder.mRgSingleChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            ITFT mITFT = mDatas.get(position);
                            String ID = mITFT.ITF.get(checkedId).ID;    //如果不是取自EditText之中的内容，而是单选按钮复选框多选按钮，通过这样的形式进行赋值
                            mITFT.Values = ID;
                        }
                    });
                    convertView.setTag(viewHolder);
                    break;
                case 2:
                    //多选
                    convertView = mInflater.inflate(R.layout.listview_item_multi_choice, null);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.mLineCheckBox = (LinearLayout) convertView.findViewById(R.id.ll_check_bok);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    Log.e("mubanmuban", "mDatas.get(position).ITF==" + mDatas.get(position).ITF.size());

                    // As with the radio buttons, each checkbox ID is its option's index, read back
                    // through buttonView.getId() in the listener.
                    int j = 0;
                    for (ITF itf : mDatas.get(position).ITF) {
                        CheckBox checkBox = new CheckBox(mContext);
                        checkBox.setLayoutParams(params);
                        checkBox.setPadding(12, 12, 0, 12);
                        checkBox.setText(itf.Option);
                        checkBox.setId(j);
                        j++;
                        checkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_checkbok_selector));   //设置样式
                        // Values is a comma-separated ID list; Values "3,7" checks the options
                        // whose IDs are 3 and 7. An empty or null Values checks none.
                        checkBox.setChecked(!TextUtils.isEmpty(mDatas.get(position).Values) && Arrays.asList(mDatas.get(position).Values.split(",")).contains(itf.ID));
                        //多选按钮的value
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                ITFT mITFT = mDatas.get(position);
                                String ID = mITFT.ITF.get(buttonView.getId()).ID;    //如果不是取自EditText之中的内容，而是单选按钮复选框多选按钮，通过这样的形式进行赋值
                                // Checking appends the option ID: Values "3,7" plus ID 9 gives
                                // "3,7,9", and an empty Values becomes just "9".
                                if (isChecked) {
                                    if (TextUtils.isEmpty(mITFT.Values)) {
                                        mITFT.Values = "";
                                        mITFT.Values = ID;
                                    } else {
                                        mITFT.Values = mITFT.Values + "," + ID;
                                    }
                                } else {
                                    // Unchecking with several IDs splits, removes the first entry
                                    // equal to ID and rejoins: "3,7,9" minus 7 gives "3,9". A
                                    // single stored ID has no comma, so Values is simply cleared.
                                    if (mITFT.Values.contains(",")) {
                                        List<String> list = Arrays.asList(mITFT.Values.split(","));
                                        ArrayList<String> arrayList = new ArrayList<String>(list);
                                        arrayList.remove(ID);
                                        mITFT.Values = "";
                                        for (String s : arrayList) {
                                            if (TextUtils.isEmpty(mITFT.Values)) {
                                                mITFT.Values = s;
                                            } else {
                                                mITFT.Values = mITFT.Values + "," + s;
                                            }
                                        }
                                    } else {
                                        mITFT.Values = "";
                                    }
                                }
                            }
                        });
                        viewHolder.mLineCheckBox.addView(checkBox);
                    }
                    convertView.setTag(viewHolder);
                    break;
                case 3:
                    //文本
                    convertView = mInflater.inflate(R.layout.listview_item_textview, null);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.mEtContent = (MyEditText) convertView.findViewById(R.id.et_content);
                    // The text is filled before the watcher is attached, so loading the saved
                    // answer does not trigger a write.
                    viewHolder.mEtContent.setText(mDatas.get(position).Values);
                    viewHolder.mEtContent.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // Runs after every edit, so Values always mirrors the field's current
                        // text.
                        @Override
                        public void afterTextChanged(Editable s) {
                            //s.toString()就是编辑框当前内容   存储到mDatas中
                            ITFT mITFT = mDatas.get(position);
                            mITFT.Values = s.toString();
                        }
                    });
                    convertView.setTag(viewHolder);
                    break;
                case 4:
                    //添加图片
                    convertView = mInflater.inflate(R.layout.listview_item_pic, null);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.mLinePics = (LinearLayout) convertView.findViewById(R.id.ll_picture_list);
                    viewHolder.mIBtnAddPic = (ImageButton) convertView.findViewById(R.id.ibtn_add_pic);
                    // viewHolder is reassigned later in getView, so the click handler needs this
                    // final copy to reach this row's views.
                    final ViewHolder finalViewHolder = viewHolder;
                    // The click passes the picture container, the button and the row position, so
                    // the listener can add thumbnails into this row and know which question they
                    // belong to.
                    viewHolder.mIBtnAddPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("iopiop", "" + finalViewHolder.mLinePics.getChildCount());
                            Log.e("iopiop", "" + mDatas.get(position).Title);
                            //回调接口
                            mSelectPicListener.selectPic(finalViewHolder.mLinePics, finalViewHolder.mIBtnAddPic, position);

                        }
                    });
                    convertView.setTag(viewHolder);
                    break;
                default:

                    break;
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs for both built and reused views, so the title always matches the row's current
        // question.
        viewHolder.tvTitle.setText(mDatas.get(position).Title);
        return convertView;
    }


    /**
     * Only the fields for the row's own type are filled. position records which row the view was
     * built for and is compared in getView to decide whether to rebuild.
     */
    class ViewHolder {
        int position;
        TextView tvTitle;
        //单选
        RadioGroup mRgSingleChoice;   //拿到父布局ViewGroup
        //多选
        LinearLayout mLineCheckBox;
        //文本
        MyEditText mEtContent;
        //图片
        LinearLayout mLinePics;
        ImageButton mIBtnAddPic;
    }

    /**
     * selectPic receives the row's picture container, its add button and the row's position in the
     * list.
     */
    interface onSelectPicListener {
        void selectPic(LinearLayout mLinearLayout, ImageButton mImageButton, int position);
    }

    public void setOnSelectPicListener(onSelectPicListener mListener) {
        this.mSelectPicListener = mListener;
    }
}
