/*
 * Shows the same ITFT question rows as a read-only record of saved answers, with choice and text
 * controls disabled and the add-picture button hidden. Answers come from mHashMap rather than from
 * the questions. Choice options are checked when their option ID is a key in the map, while text
 * and picture rows look up the map by the question's own ID. getView inflates a layout per Types
 * value once and keeps its views in one of four holder classes stored as the view's tag. On every
 * call it clears and refills the dynamic children, so a recycled view shows only the current row.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import java.util.HashMap;
import java.util.List;

public class TemplateAdapter2 extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ITFT> mDatas;
    private Context mContext;
    /**
     * Keys are option IDs for choice rows and question IDs for text and picture rows; for picture
     * rows the value is one path, URL or image ID, or several joined by commas.
     */
    private HashMap<String, String> mHashMap;

    public TemplateAdapter2(Context context, List<ITFT> datas, HashMap<String, String> hashMap) {
        this.mContext = context;
        this.mDatas = datas;
        this.mHashMap = hashMap;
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
        // Admits Types values 0 to 4; getItemViewType must stay within this range for ListView.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The same Types number selects both the layout and the holder class, and ListView only
        // recycles views of the same type, so a reused view arrives with the holder its type
        // created.
        return Integer.parseInt(mDatas.get(position).Types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //每种类型对应一个ViewHolder
        ViewHolder1 viewHolder1 = null;
        // Only the holder matching viewType is set below; the others stay null and are never
        // touched in this call.
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;
        ViewHolder4 viewHolder4 = null;

        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case 1:
                    convertView = mInflater.inflate(R.layout.listview_item_single_choice, null);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder1.mRgSingleChoice = (RadioGroup) convertView.findViewById(R.id.rg_single_choice);
                    convertView.setTag(viewHolder1);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.listview_item_multi_choice, null);
                    viewHolder2 = new ViewHolder2();
                    viewHolder2.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder2.mLineCheckBox = (LinearLayout) convertView.findViewById(R.id.ll_check_bok);
                    convertView.setTag(viewHolder2);
                    break;
                case 3:
                    convertView = mInflater.inflate(R.layout.listview_item_textview, null);
                    viewHolder3 = new ViewHolder3();
                    viewHolder3.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder3.mEtContent = (MyEditText) convertView.findViewById(R.id.et_content);
                    convertView.setTag(viewHolder3);
                    break;
                case 4:
                    convertView = mInflater.inflate(R.layout.listview_item_pic, null);
                    viewHolder4 = new ViewHolder4();
                    viewHolder4.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder4.mLinePics = (LinearLayout) convertView.findViewById(R.id.ll_picture_list);
                    viewHolder4.mIBtnAddPic = (ImageButton) convertView.findViewById(R.id.ibtn_add_pic);
                    convertView.setTag(viewHolder4);
                    break;
                default:
            }
        } else {
            // The tag cast matches the holder built in the branch above, because the recycled view
            // came from a row of the same view type.
            switch (viewType) {
                case 1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    //防止viewholder的有些参数，重用的时候存在
                    viewHolder1.mRgSingleChoice.setOnCheckedChangeListener(null);
                    break;
                case 2:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
                case 3:
                    viewHolder3 = (ViewHolder3) convertView.getTag();
                    break;
                case 4:
                    viewHolder4 = (ViewHolder4) convertView.getTag();
                    break;
                default:
            }
        }
        switch (viewType) {
            case 1:
                viewHolder1.tvTitle.setText(mDatas.get(position).Title);
                // A recycled view still holds the buttons of the row it last showed, so they are
                // removed before this row's options are added.
                viewHolder1.mRgSingleChoice.removeAllViews();
                for (ITF itf : mDatas.get(position).ITF) {
                    RadioButton button = new RadioButton(mContext);
                    button.setText(itf.Option);
                    button.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_radiobutton_selector));
                    // Only the key's presence counts; the mapped value is not read for choice
                    // options.
                    if (mHashMap.containsKey(itf.ID)) {
                        button.setChecked(true);
                    } else {
                        button.setChecked(false);
                    }
                    // Disabled so the record cannot be changed; no listener in this adapter writes
                    // answers back.
                    button.setEnabled(false);
                    button.setPadding(12, 12, 0, 12);
                    viewHolder1.mRgSingleChoice.addView(button);
                }
                break;


            case 2:
                viewHolder2.tvTitle.setText(mDatas.get(position).Title);
                // Cleared for the same reason as the radio group, then refilled with one disabled
                // checkbox per option.
                viewHolder2.mLineCheckBox.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (ITF itf : mDatas.get(position).ITF) {
                    CheckBox checkBox = new CheckBox(mContext);
                    checkBox.setLayoutParams(params);
                    checkBox.setPadding(12, 12, 0, 12);
                    checkBox.setText(itf.Option);
                    checkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_checkbok_selector));   //设置样式
                    //按选项ID判断是否选中
                    if (mHashMap.containsKey(itf.ID)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setEnabled(false);
                    viewHolder2.mLineCheckBox.addView(checkBox);
                }

                break;


            case 3:
                viewHolder3.tvTitle.setText(mDatas.get(position).Title);
                // Text rows look up their answer by the question's ID, not an option ID; a missing
                // key gives null from the map.
                String key = mDatas.get(position).ID;
                Log.e("ceshihuancun", "key==" + key);
                String txt = mHashMap.get(key);
                Log.e("ceshihuancun", "txt==" + txt);
                viewHolder3.mEtContent.setText(mHashMap.get(mDatas.get(position).ID));
                viewHolder3.mEtContent.setEnabled(false);
                break;


            case 4:
                viewHolder4.tvTitle.setText(mDatas.get(position).Title);
                // Hidden because this view only shows stored pictures and offers no way to add new
                // ones.
                viewHolder4.mIBtnAddPic.setVisibility(View.GONE);

                // Thumbnails from the row this view last showed are removed first.
                viewHolder4.mLinePics.removeAllViews();

                String pic = mHashMap.get(mDatas.get(position).ID);
                Log.e("vopvop", "pics==" + pic);


                // Thumbnail margin and square side, converted with Utility.dip2px from 12 and 64.
                int topMagin = Utility.dip2px(mContext, 12);
                int width = Utility.dip2px(mContext, 64);

                // A picture row with no entry in mHashMap shows no thumbnails. A
                // value with commas, such as "a.jpg, b.jpg", gives two thumbnails.
                if (pic == null) {
                    break;
                }
                if (pic.contains(",")) {
                    //多张图片以逗号分隔
                    String[] strings = pic.split(",");
                    for (String s : strings) {
                        ImageView img1 = new ImageView(mContext);
                        //添加到mLinePics
                        viewHolder4.mLinePics.addView(img1);
                        //给ImageView对象添加LayoutParams
                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img1.getLayoutParams();
                        params2.width = width;
                        params2.height = width;
                        params2.topMargin = topMagin;
                        params2.bottomMargin = topMagin;
                        img1.setLayoutParams(params2);
                        // An entry containing a dot is trimmed and loaded by Glide as given; any
                        // other entry goes through GetImageUrl, so " 42" loads GetImageUrl("42").
                        if (s.contains(".")) {
                            Glide.with(mContext).load(s.trim()).into(img1);
                        } else {
                            //没有扩展名时按图片ID拼接地址
                            Glide.with(mContext).load(new BaseServices().GetImageUrl(s.trim())).into(img1);
                        }
                    }
                } else {
                    //单张图片
                    ImageView img1 = new ImageView(mContext);
                    //添加到mLinePics
                    viewHolder4.mLinePics.addView(img1);
                    //给ImageView对象添加LayoutParams
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img1.getLayoutParams();
                    params2.width = width;
                    params2.height = width;
                    params2.topMargin = topMagin;
                    params2.bottomMargin = topMagin;
                    img1.setLayoutParams(params2);
                    // The toast only warns when no local file exists at this exact path; the Glide
                    // load below still runs either way.
                    File file = new File(pic);
                    //如果图片不存在,提示
                    if (!file.exists()) {
                        Toast.makeText(mContext, "图片已删除", Toast.LENGTH_SHORT).show();

                    }

                    // Same rule as in the comma branch: a dotted value loads directly, other
                    // values go through GetImageUrl.
                    if (pic.contains(".")) {
                        Glide.with(mContext).load(pic.trim()).into(img1);
                    } else {
                        //没有扩展名时按图片ID拼接地址
                        Glide.with(mContext).load(new BaseServices().GetImageUrl(pic.trim())).into(img1);
                    }
                }


                break;
            default:
        }
        return convertView;
    }


    /**
     * Views of the single-choice layout; the radio buttons themselves are rebuilt on each getView
     * call.
     */
    static class ViewHolder1 {
        TextView tvTitle;
        RadioGroup mRgSingleChoice;   //拿到父布局ViewGroup
    }


    /**
     * Views of the multi-choice layout; the checkboxes are rebuilt on each getView call.
     */
    static class ViewHolder2 {
        TextView tvTitle;
        LinearLayout mLineCheckBox;
    }


    /**
     * Views of the text layout; the field is disabled after its saved text is set.
     */
    static class ViewHolder3 {
        MyEditText mEtContent;
        TextView tvTitle;
    }


    /**
     * Views of the picture layout; the add button is hidden and the thumbnails are rebuilt on each
     * call.
     */
    static class ViewHolder4 {
        LinearLayout mLinePics;
        ImageButton mIBtnAddPic;
        TextView tvTitle;
    }

}
