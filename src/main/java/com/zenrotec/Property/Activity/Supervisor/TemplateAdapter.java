/*
 * Shows template answers read-only, one row per UserSubTemp, with its Types choosing the row kind.
 * Type 1 is a single choice shown as disabled RadioButtons, 2 is a multiple choice shown as
 * disabled CheckBoxes, 3 is text, and 4 is pictures loaded with Glide. getItemViewType parses
 * Types. getView builds and tags a holder for that kind when no convertView is given, reuses the
 * tag otherwise, and then refills the row from its item. Option buttons and images are rebuilt on
 * every bind after the old child views are removed, so a recycled row never shows another item's
 * options.
 */
package com.zenrotec.Property.Activity.Supervisor;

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

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.UserSubTemp;
import com.zenrotec.business.Services.BaseServices;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<UserSubTemp> mDatas;

    public TemplateAdapter(Context context, List<UserSubTemp> list) {
        this.mContext = context;
        mDatas = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public UserSubTemp getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types is parsed on every call, and a non-numeric value throws NumberFormatException.
        // ListView expects each view type to lie from 0 to getViewTypeCount() minus 1, so Types
        // must parse to 0 through 4. Only 1 to 4 are filled in by getView.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(mDatas.get(position).Types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;

        // For a fresh row, inflates the layout for its kind and stores the holder as the view's
        // tag. ListView only passes back a convertView of the same view type, which keeps the
        // casts in the else branch valid.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = mInflater.inflate(R.layout.listview_item_single_choice2, null);
                    holder1 = new ViewHolder1();
                    holder1.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder1.mRgSingleChoice = (RadioGroup) convertView.findViewById(R.id.rg_single_choice);
                    convertView.setTag(holder1);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.listview_item_multi_choice2, null);
                    holder2 = new ViewHolder2();
                    holder2.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder2.mLineCheckBox = (LinearLayout) convertView.findViewById(R.id.ll_check_bok);
                    convertView.setTag(holder2);
                    break;
                case 3:
                    convertView = mInflater.inflate(R.layout.listview_item_textview2, null);
                    holder3 = new ViewHolder3();
                    holder3.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder3.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holder3);
                    break;
                case 4:
                    convertView = mInflater.inflate(R.layout.listview_item_pic2, null);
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
                    // Clears any listener left on the reused RadioGroup before its buttons are
                    // rebuilt.
                    holder1.mRgSingleChoice.setOnCheckedChangeListener(null);
                    break;
                case 2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case 3:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case 4:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
            }
        }

        RadioButton rb;
        CheckBox cb;
        LinearLayout.LayoutParams params;
        switch (type) {
            case 1:
                holder1.tvTitle.setText(mDatas.get(position).Title);
                // Removing all child views drops the previous item's options. Each ITF then
                // becomes a disabled RadioButton, checked from IsChecked, so the group shows the
                // saved answer without accepting input. The ITF list must not be null, or the loop
                // throws.
                holder1.mRgSingleChoice.removeAllViews();

                List<ITF> itfList = mDatas.get(position).ITF;

                for (ITF itf : itfList) {
                    rb = new RadioButton(mContext);
                    rb.setText(itf.Option);
                    rb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_radiobutton_selector));
                    rb.setChecked(itf.IsChecked);
                    rb.setEnabled(false);
                    rb.setPadding(12, 12, 0, 12);
                    holder1.mRgSingleChoice.addView(rb);
                    holder1.mRgSingleChoice.setEnabled(false);
                }
                break;
            case 2:
                holder2.tvTitle.setText(mDatas.get(position).Title);
                // Same rebuild as the single-choice case, using CheckBoxes. A single WRAP_CONTENT
                // params object is shared by all boxes in the row.
                holder2.mLineCheckBox.removeAllViews();
                List<ITF> itfList1 = mDatas.get(position).ITF;
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                for (ITF itf : itfList1) {
                    cb = new CheckBox(mContext);
                    cb.setLayoutParams(params);
                    cb.setPadding(12, 12, 0, 12);
                    cb.setText(itf.Option);
                    cb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.polling_checkbok_selector));
                    cb.setChecked(itf.IsChecked);
                    cb.setEnabled(false);
                    holder2.mLineCheckBox.addView(cb);
                    holder2.mLineCheckBox.setEnabled(false);
                }
                break;
            case 3:
                holder3.tvTitle.setText(mDatas.get(position).Title);
                // Text items show their Values directly, with the content view disabled.
                holder3.mTvContent.setText(mDatas.get(position).Values);
                holder3.mTvContent.setEnabled(false);
                break;
            case 4:
                // 只显示不上传
                holder4.tvTitle.setText(mDatas.get(position).Title);
                // Hides the add button so this row only displays pictures and never picks new
                // ones.
                holder4.mIBtnAddPic.setVisibility(View.GONE);
                holder4.mLinePics.removeAllViews();
                String picStr = mDatas.get(position).Values;
                ImageView iv;
                String picUrl;
                String[] picArr;
                // The margin and the square thumbnail side in pixels, from Utility.dip2px with 12
                // and 64.
                int margin = Utility.dip2px(mContext, 12);
                int WH_value = Utility.dip2px(mContext, 64);
                LinearLayout.LayoutParams layoutParams;
                // Values must not be null. A comma splits it into several pictures: "a.jpg, b"
                // gives two thumbnails, "a.jpg" loaded directly because it contains a dot, and "b"
                // loaded through GetImageUrl after trimming.
                if (picStr.contains(",")) {
                    // 多图
                    Log.e("xianshitupian", "==========多图片==========");
                    picArr = picStr.split(",");
                    for (String picUrlStr : picArr) {
                        iv = new ImageView(mContext);
                        // The ImageView is added before its params are read. addView gives it
                        // default LinearLayout.LayoutParams from the container, which the cast
                        // relies on, while getLayoutParams on a view that has never been added
                        // returns null.
                        holder4.mLinePics.addView(iv);

                        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                        layoutParams.width = WH_value;
                        layoutParams.height = WH_value;
                        layoutParams.topMargin = margin;
                        layoutParams.bottomMargin = margin;
                        iv.setLayoutParams(layoutParams);

                        picUrl = new BaseServices().GetImageUrl(picUrlStr.trim());
                        Log.e("xianshitupian", "picStr==" + picUrl);

                        // The dot test decides the source. Entries with a dot are loaded as given
                        // after trimming, and the rest use the URL built by GetImageUrl, which is
                        // computed either way.
                        if (picUrlStr.contains(".")) {
                            Glide.with(mContext).load(picUrlStr.trim()).into(iv);
                        } else {
                            Glide.with(mContext).load(picUrl).into(iv);
                        }
                    }
                } else {
                    // 单图
                    Log.e("xianshitupian", "==========单张图片==========");
                    // Without a comma, the whole Values string is one picture, sized and loaded by
                    // the same rules as in the loop above.
                    iv = new ImageView(mContext);
                    holder4.mLinePics.addView(iv);

                    layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    layoutParams.width = WH_value;
                    layoutParams.height = WH_value;
                    layoutParams.topMargin = margin;
                    layoutParams.bottomMargin = margin;
                    iv.setLayoutParams(layoutParams);

                    picUrl = new BaseServices().GetImageUrl(picStr.trim());

                    if (picStr.contains(".")) {
                        Glide.with(mContext).load(picStr.trim()).into(iv);
                    } else {
                        Glide.with(mContext).load(picUrl).into(iv);
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Each of the four holders caches the views of one row kind and is kept as that row's tag.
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
        TextView mTvContent;
    }

    static class ViewHolder4 {
        TextView tvTitle;
        LinearLayout mLinePics;
        ImageButton mIBtnAddPic;
    }
}
