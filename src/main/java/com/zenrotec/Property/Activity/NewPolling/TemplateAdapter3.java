/*
 * Binds a list of ITFT form questions to list rows and picks one of four row layouts from each
 * item's Types value: a radio group for single choice, checkboxes for multiple choice, a text
 * field, or a strip of pictures with an add button. Answers go back into each item's Values field
 * as the user acts. Single- and multi-choice answers are also kept in two maps keyed by the item
 * ID, so a recycled row can restore its checked state. getView first gets or builds the ViewHolder
 * for the row type, then rebuilds the row's child views from the item. Choosing a new picture is
 * handed to an onSelectPicListener supplied from outside.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.MyEditText;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.business.Services.BaseServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TemplateAdapter3 extends BaseAdapter {

    private Context mContext;
    private List<ITFT> mDatas;
    private LayoutInflater mInflater;
    /**
     * Maps an ITFT ID to the option ID chosen for a single-choice item. Every bind reads it to
     * re-check the saved radio button.
     */
    private HashMap<String, String> mSingleMap;
    /**
     * Maps an ITFT ID to the comma-joined option IDs checked for a multi-choice item, for example
     * "a,c". The entry is dropped when the last checked box is unchecked.
     */
    private HashMap<String, String> mMultiMap;

    public TemplateAdapter3(Context context, List<ITFT> datas) {
        this.mContext = context;
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(mContext);
        mSingleMap = new HashMap<>();
        mMultiMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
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
        // Android needs getItemViewType to return values from 0 to this count minus one, so Types
        // must parse to a number from 0 to 4. Only types 1 to 4 get a layout below.
        return 5;
    }

    /**
     * Holders cache each row type's child views, so recycling a row skips findViewById.
     */
    static class ViewHolder1 {
        TextView tvTitle;
        RadioGroup mRgSingleChoice;
    }

    static class ViewHolder2 {
        TextView tvTitle;
        LinearLayout mLineCheckBox;
    }

    static class ViewHolder3 {
        TextView tvTitle;
        MyEditText mEtContent;
    }

    static class ViewHolder4 {
        TextView tvTitle;
        LinearLayout mLinePics;
        /**
         * The add button is added back as the last child of mLinePics each time the row is bound.
         */
        ImageButton mIBtnAddPic;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        // Android recycles rows by view type, so a convertView passed in here was built for the
        // same type and its tag casts to the matching holder.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = mInflater.inflate(R.layout.listview_item_single_choice, null);
                    holder1 = new ViewHolder1();
                    holder1.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder1.mRgSingleChoice = (RadioGroup) convertView.findViewById(R.id.rg_single_choice);
                    convertView.setTag(holder1);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.listview_item_multi_choice, null);
                    holder2 = new ViewHolder2();
                    holder2.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder2.mLineCheckBox = (LinearLayout) convertView.findViewById(R.id.ll_check_bok);
                    convertView.setTag(holder2);
                    break;
                case 3:
                    convertView = mInflater.inflate(R.layout.listview_item_textview, null);
                    holder3 = new ViewHolder3();
                    holder3.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder3.mEtContent = (MyEditText) convertView.findViewById(R.id.et_content);
                    // This position tag is replaced by the ITFT item in the binding step below,
                    // and the text watcher reads that item.
                    holder3.mEtContent.setTag(position);
                    convertView.setTag(holder3);
                    break;
                case 4:
                    convertView = mInflater.inflate(R.layout.listview_item_pic, null);
                    holder4 = new ViewHolder4();
                    holder4.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder4.mLinePics = (LinearLayout) convertView.findViewById(R.id.ll_picture_list);
                    holder4.mIBtnAddPic = (ImageButton) convertView.findViewById(R.id.ibtn_add_pic);
                    convertView.setTag(holder4);
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    // The old listener is detached first. Otherwise clearCheck below would call
                    // the listener left over from the row's previous position.
                    holder1.mRgSingleChoice.setOnCheckedChangeListener(null);
                    break;
                case 2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case 3:
                    Log.e("zipzip333", "position==" + position);
                    holder3 = (ViewHolder3) convertView.getTag();
                    holder3.mEtContent.removeTextChangedListener(null);
                    break;
                case 4:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 1:
                holder1.tvTitle.setText(mDatas.get(position).Title);
                // The radio buttons are rebuilt on every bind, because a recycled group may still
                // hold another question's options.
                holder1.mRgSingleChoice.removeAllViews();
                holder1.mRgSingleChoice.clearCheck();
                ITFT itft = mDatas.get(position);
                int singleLength = itft.ITF.size();
                String itftId = itft.ID;
                String s = mSingleMap.get(itftId);
                int i = 0;
                for (final ITF itf : mDatas.get(position).ITF) {
                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setText(itf.Option);
                    // The button ID equals the option's index, so the checked ID can be used as an
                    // index into ITF. The guard keeps it at most size-1, so three options get IDs
                    // 0, 1 and 2.
                    radioButton.setId(i);
                    radioButton.setPadding(12, 12, 0, 12);
                    // The checked state comes from mSingleMap, so a choice made earlier survives
                    // the row being recycled.
                    if (s != null && s.equals(itf.ID)) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                    radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_radiobutton_selector));
                    holder1.mRgSingleChoice.addView(radioButton);
                    if (i < singleLength - 1) {
                        i++;
                    }
                }
                // The listener is attached only after every button is added and checked, so
                // restoring the saved state writes nothing back. For example, picking the second
                // button gives checkedId 1, and both Values and the map entry become the second
                // option's ID.
                holder1.mRgSingleChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        ITFT itft1 = mDatas.get(position);
                        ITF itf = itft1.ITF.get(checkedId);
                        itft1.Values = itf.ID;
                        mSingleMap.put(itft1.ID, itft1.Values);
                    }
                });
                break;
            case 2:
                holder2.tvTitle.setText(mDatas.get(position).Title);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                //移除多多余的CheckBox
                int ITFLength = mDatas.get(position).ITF.size();
                // The old checkboxes are removed, because a recycled row may hold another item's
                // options.
                holder2.mLineCheckBox.removeAllViews();
                //获得唯一ItFt
                ITFT itft2 = mDatas.get(position);
                //从map集合中获取保存的勾选结果
                String s2 = mMultiMap.get(itft2.ID);
                //动态创建新的CheckBox
                int a = 0;
                for (final ITF itf : itft2.ITF) {
                    CheckBox cb = new CheckBox(mContext);
                    cb.setOnCheckedChangeListener(null);
                    cb.setLayoutParams(params1);
                    cb.setPadding(12, 12, 0, 12);
                    cb.setText(itf.Option);
                    // The index becomes the view ID. The listener reads it back through getId to
                    // find the option.
                    cb.setId(a);
                    Log.e("duoxuanceshi", "s1==" + s2);
                    // The saved comma-joined string in mMultiMap decides which boxes start
                    // checked.
                    if (s2 != null && s2.contains(itf.ID)) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                    cb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_checkbok_selector));
                    // The listener is set after setChecked, so restoring a box's state does not
                    // append its ID again.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ITFT itft3 = mDatas.get(position);
                            int j = buttonView.getId();
                            String optionId = itft3.ITF.get(j).ID;
                            // Checking a box appends its ID. Values "a" plus option b gives "a,b";
                            // an empty Values simply becomes "b".
                            if (isChecked) {
                                if (TextUtils.isEmpty(itft3.Values)) {
                                    itft3.Values = "";
                                    itft3.Values = optionId;//添加选项ID
                                } else {
                                    itft3.Values = itft3.Values + "," + optionId;//添加选项ID
                                }
                                //保存勾选结果
                                Log.e("duoxuanceshi", "111itft.Values==" + itft3.Values);
                                mMultiMap.put(itft3.ID, itft3.Values);
                            } else {
                                // Unchecking with several IDs splits, removes and rejoins: "a,b,c"
                                // with b unchecked becomes "a,c". With a single ID, Values is
                                // emptied and the map entry is dropped.
                                if (itft3.Values.contains(",")) {
                                    //数组转成集合
                                    String values = itft3.Values;
                                    String[] split = values.split(",");
                                    List<String> strings = Arrays.asList(split);//按照逗号分隔的选项ID
                                    //只能重新构造
                                    List<String> b = new ArrayList<>(strings);
                                    //删除取消勾选的集合元素
                                    b.remove(optionId);
                                    //删除选项ID之后，将新的选项ID拼接到itft.Values上
                                    itft3.Values = "";
                                    for (String id : b) {
                                        if (TextUtils.isEmpty(itft3.Values)) {
                                            itft3.Values = id;
                                        } else {
                                            itft3.Values = itft3.Values + "," + id;
                                        }
                                    }
                                    Log.e("duoxuanceshi", "222itft.Values==" + itft3.Values);
                                    //保存勾选结果
                                    mMultiMap.put(itft3.ID, itft3.Values);
                                } else {
                                    itft3.Values = "";
                                    //根据itft表中的ID移除其选项ID
                                    mMultiMap.remove(itft3.ID);
                                }
                            }
                        }
                    });
                    //将CheckBox添加到线性布局中
                    holder2.mLineCheckBox.addView(cb);
                    if (a < ITFLength - 1) {
                        a++;
                    }
                }
                break;
            case 3:
                ITFT item = mDatas.get(position);
                holder3.tvTitle.setText(item.Title);
                // The item itself becomes the tag, so the watcher from setTxtWatch writes typed
                // text into whatever item the field is bound to now.
                holder3.mEtContent.setTag(item);
                // Watchers already on the field read the tag when the text changes. Because the
                // tag was switched first, this setText writes the same value back into this item,
                // not into the item bound before.
                holder3.mEtContent.setText(TextUtils.isEmpty(item.Values) ? "" : item.Values);
                holder3.mEtContent.clearFocus();
                setTxtWatch(holder3.mEtContent);
                break;
            case 4:
                final ITFT itft5 = mDatas.get(position);
                holder4.tvTitle.setText(itft5.Title);
                holder4.mLinePics.removeAllViews();
                final ViewHolder4 finalHolder4 = holder4;
                // A tap passes the row's picture strip, its add button and the position to
                // mSelectPicListener. setOnSelectPicListener must have been called before the
                // button is tapped.
                holder4.mIBtnAddPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectPicListener.selectPic(finalHolder4.mLinePics, finalHolder4.mIBtnAddPic, position);
                    }
                });
                // A picture item's Values is null for no pictures, one reference, or
                // comma-separated references.
                final String strJson = itft5.Values;
                if (strJson == null) {
                    // With no pictures, only the add button is shown.
                    holder4.mLinePics.addView(holder4.mIBtnAddPic);
                } else {
                    // 12dp margins and a 64dp square size are converted to pixels for this
                    // screen's density.
                    int m = Utility.dip2px(mContext, 12);//上下边距
                    int n = Utility.dip2px(mContext, 64);//图片大小
                    Log.e("bnmbnm444", "pics!=null=====" + strJson.split(",").length);
                    if (strJson.contains(",")) {//判断是否有逗号
                        final String[] split = strJson.split(",");
                        //保存最终图片数量的集合要传递
                        final List<String> picsList = new ArrayList<>(Arrays.asList(split));
                        for (final String pic : picsList) {
                            final ImageView imageView = new ImageView(mContext);
                            // The view is added before its layout params are read, because
                            // getLayoutParams returns null until the view has a parent. The parent
                            // LinearLayout then supplies the LinearLayout.LayoutParams used in the
                            // cast below.
                            holder4.mLinePics.addView(imageView);//添加图片
                            //添加移除事件
                            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    Log.e("bnmbnm444", "11111111111111111111111111111111111111111111");
                                    //获取索引的位置
                                    int index = finalHolder4.mLinePics.indexOfChild(v);
                                    Log.e("bnmbnm444", "index==" + index);
                                    Log.e("bnmbnm444", "111当前Item中子View数量==" + finalHolder4.mLinePics.getChildCount());
                                    Log.e("bnmbnm444","111picsList=="+String.valueOf(picsList));
                                    //移除集合中的数据和view的同时移除
                                    picsList.remove(index);
                                    finalHolder4.mLinePics.removeViewAt(index);
                                    Log.e("bnmbnm444", "222当前Item中子View数量==" + finalHolder4.mLinePics.getChildCount());
                                    Log.e("bnmbnm444","222picsList=="+String.valueOf(picsList));
                                    //将集合数据拼接成逗号分隔的字符串保存到itft5.Values中
                                    String s = picsList.toString();
                                    String s1 = s.replace("[", "");
                                    String s2 = s1.replace("]", "");
                                    itft5.Values = picsList.isEmpty() ? null : s2.replace(" ", "");
                                    Log.e("bnmbnm444", "onLongClick==itft3.Values==" + itft5.Values);
                                    // Once four or fewer pictures remain, the add button is made
                                    // visible again.
                                    if (picsList.size() <= 4) {
                                        //显示添加按钮
                                        Log.e("bnmbnm444", "显示/隐藏==" + finalHolder4.mIBtnAddPic.getVisibility());
                                        if (finalHolder4.mIBtnAddPic.getVisibility() != View.VISIBLE)
                                            finalHolder4.mIBtnAddPic.setVisibility(View.VISIBLE);
                                    }
                                    return true;
                                }
                            });
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            params.width = n;
                            params.height = n;
                            params.topMargin = m;
                            params.bottomMargin = m;
                            imageView.setLayoutParams(params);
                            // A reference with a dot is loaded by Glide as it is. Any other
                            // reference is treated as a name and turned into a URL by GetImageUrl.
                            if (pic.contains(".")) {
                                //后缀.jpg .PNG
                                Log.e("bnmbnm444", "Glide==pic==" + pic);
                                Glide.with(mContext).load(pic.trim()).into(imageView);
                            } else {
                                //文件名称---路径
                                Glide.with(mContext).load(new BaseServices().GetImageUrl(pic.trim())).into(imageView);
                            }
                        }
                        // The add button is added after the pictures only when there are five or
                        // fewer.
                        if (split.length <= 5) {
                            holder4.mLinePics.addView(holder4.mIBtnAddPic);//最后添加选择图片按钮
                        }
                    } else {
                        //填写的是单图片
                        final ImageView imageView = new ImageView(mContext);
                        holder4.mLinePics.addView(imageView);
                        // The single picture comes first and the add button second, which is why
                        // the long-press handler removes child 0.
                        holder4.mLinePics.addView(holder4.mIBtnAddPic);
                        imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Log.e("bnmbnm444", "0000000000000000000000000000000000000000");
                                finalHolder4.mLinePics.removeViewAt(0);
                                itft5.Values = null;
                                return true;
                            }
                        });
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = n;
                        params.height = n;
                        params.topMargin = m;
                        params.bottomMargin = m;
                        imageView.setLayoutParams(params);
                        // The file check only shows a short toast. The image is loaded whether or
                        // not the file exists.
                        File file = new File(strJson);
                        if (!file.exists())
                            Toast.makeText(mContext, "部分图片已删除", Toast.LENGTH_SHORT).show();
                        if (strJson.contains(".")) {
                            //后缀.jpg .PNG
                            Glide.with(mContext).load(strJson.trim()).into(imageView);
                        } else {
                            //文件名称---路径
                            Glide.with(mContext).load(new BaseServices().GetImageUrl(strJson.trim())).into(imageView);
                        }
                    }
                }
                break;
        }
        return convertView;
    }


    /**
     * Adds a watcher that, after every change, copies the field's full text into the ITFT stored
     * as its tag. The tag must be an ITFT whenever the text changes.
     */
    private void setTxtWatch(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ITFT itft4 = (ITFT) editText.getTag();
                itft4.Values = String.valueOf(editable);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Types is parsed on every call. A value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(mDatas.get(position).Types);
    }

    /**
     * The hosting screen implements this to pick a picture for a row. It receives the row's
     * picture strip, its add button and the item position.
     */
    interface onSelectPicListener {
        void selectPic(LinearLayout linePics, ImageButton mIBtnAddPic, int position);
    }

    onSelectPicListener mSelectPicListener;

    /**
     * This replaces any earlier listener. The add button on every picture row calls whichever
     * listener is set at the time of the tap.
     */
    public void setOnSelectPicListener(onSelectPicListener listener) {
        this.mSelectPicListener = listener;
    }
}
