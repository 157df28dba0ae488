/*
 * Binds a list of ITFT items to row layouts picked by each item's Types: 1 gives radio options, 2
 * a grid of checkboxes, 3 a text answer and 4 a strip of picture thumbnails with a plus button.
 * getView inflates a layout and caches its views in a ViewHolder when no view is recycled, then
 * rebinds data on every call. Radio, checkbox and text edits are written straight back into the
 * ITFT objects of the list. Plus-button taps and checkbox changes are also passed to the
 * SubPollingInfo host, and a long press on a thumbnail deletes its entry from the item's
 * comma-separated Values and TypesName.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.ITFT;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ListviewAdapter extends BaseAdapter {

    /**
     * Maps a row position to the checked radio id; only the radio callback in MyListen writes to
     * it.
     */
    private HashMap<Integer, Integer> radioCheckMap = new HashMap<>();
    private SubPollingInfo subPollingInfo;
    private LayoutInflater inflater;
    private Context context;
    private List<ITFT> data;
    /**
     * Item currently being bound; getView reassigns it before each rebind.
     */
    private ITFT itft;
    /**
     * Comma-split TypesName of the picture row being bound; index 0 holds the text before the
     * first comma, so paths start at index 1.
     */
    private String[] imgPath;

    public ListviewAdapter(Context context, SubPollingInfo subPollingInfo, List<ITFT> data) {
        this.context = context;
        this.data = data;
        this.subPollingInfo = subPollingInfo;
        inflater = LayoutInflater.from(context);
    }

    //这个方法获得到条目的类型
    @Override
    public int getItemViewType(int position) {
        // Types must parse as an int from 0 to 4, the range getViewTypeCount allows; getView has
        // layouts only for 1 to 4.
        return Integer.parseInt(data.get(position).Types);
    }

    //返回多少种条目类型，有多少总长度就定义多少
    @Override
    public int getViewTypeCount() {
        // Five slots cover view types 0 to 4, so every type getView lays out fits.
        return 5;
    }


    /**
     * OnClickImg gets the row position, the thumbnail strip, its plus button and the item's ID
     * when the plus button is tapped; checkbokData gets the row position after a checkbox in that
     * row changes.
     */
    public interface SubPollingInfo {
        void OnClickImg(int position, LinearLayout linearLayout, ImageButton imageButton, String files);

        void checkbokData(int position);
    }

    public List getStr() {
        return data;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must do that before
     * the ListView redraws.
     */
    public void setStr(List str) {
        this.data = str;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The fresh holder is used only when a layout is inflated; a recycled view supplies the
        // holder stored in its tag, and ListView only hands back a view that was inflated for the
        // same view type.
        ViewHolder holder = new ViewHolder();
        //我们需要保存一个标志来区分不同的条目类型
        int type = getItemViewType(position);
        if (convertView == null) {

            //获得不同条目类型的布局文件
            switch (type) {
                case 1:
                    //寻找控件
                    convertView = inflater.inflate(R.layout.listview_item_radio, null);
                    holder.itemName = convertView.findViewById(R.id.textView1);
                    holder.rgOption = convertView.findViewById(R.id.rg_itf_polling);
                    ITFT itftt = this.data.get(position);
                    // Radio buttons are first created when the row is inflated. A recycled row
                    // has its button count matched to the item's options when they are bound.
                    if (itftt.ITF != null) {
                        for (int i = 0; i < itftt.ITF.size(); i++) {
                            RadioButton ruadioButton = new RadioButton(this.context);
                            holder.rgOption.addView(ruadioButton);
                        }
                    }
                    convertView.setTag(holder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.listview_item_check, null);
                    holder.itemName = convertView.findViewById(R.id.textView1);
                    holder.linearLayout = convertView.findViewById(R.id.ll_check_bok);
                    holder.gridView = convertView.findViewById(R.id.gv_check_polling);
                    convertView.setTag(holder);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.listview_item_text, null);
                    holder.itemName = convertView.findViewById(R.id.textView1);
                    holder.answer = convertView.findViewById(R.id.et_answer);
                    //点击EditText时让其获得焦点
                    holder.answer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ((ViewGroup) v.getParent()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            return false;
                        }
                    });
                    convertView.setTag(holder);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.listview_item_img, null);
                    holder.itemName = convertView.findViewById(R.id.textView1);
                    holder.linearLayout = convertView.findViewById(R.id.ll_picture_list);
                    holder.imageButton = convertView.findViewById(R.id.btn_picture_add);
                    convertView.setTag(holder);
                    break;
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 调用每个控件的set方法来设置显示的数据内容
        itft = data.get(position);

        holder.itemName.setText(data.get(position).Title);


        type = getItemViewType(position);
        switch (type) {
            case 1:
                // Clearing the listener first stops the check and clearCheck calls below from
                // writing back into Values while the row is rebound.
                holder.rgOption.setOnCheckedChangeListener(null);
                // Grows or shrinks a recycled group to one RadioButton per option; for example, a
                // view that held 4 options bound to an item with 2 loses its last 2 buttons.
                while (holder.rgOption.getChildCount() < itft.ITF.size()) {
                    holder.rgOption.addView(new RadioButton(this.context));
                }
                while (holder.rgOption.getChildCount() > itft.ITF.size()) {
                    holder.rgOption.removeViewAt(holder.rgOption.getChildCount() - 1);
                }
                for (int i = 0; i < itft.ITF.size(); i++) {
                    ITF itf = itft.ITF.get(i);
                    if (i < holder.rgOption.getChildCount()) {
                        holder.rgOption.check(i);
                        RadioButton radioBtn = (RadioButton) holder.rgOption.getChildAt(i);
                        int a = radioBtn.getId();
                        radioBtn.setText(itf.Option);
                        // An option is selected when its ID equals the item's stored Values; the
                        // loop then stops, so no later clearCheck can undo the selection.
                        if (itft != null && itft.Values != null && itft.Values.equals(itf.ID)) {
                            holder.rgOption.check(a);
                            radioBtn.setChecked(true);
                            break;
                        } else {
                            radioBtn.setChecked(false);
                            holder.rgOption.clearCheck();
                        }
                    }
                }
                // The group's id is set to the row position so the listener below can find which
                // item to update; every rebind resets it for the row now shown.
                holder.rgOption.setId(position);
                holder.rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Finds the child whose id matches checkedId and stores that option's ID
                        // as the item's Values; the size check skips any child beyond the option
                        // list.
                        ITFT tt = data.get(group.getId());
                        for (int i = 0; i < group.getChildCount(); i++) {
                            int rbId = group.getChildAt(i).getId();
                            if (rbId == checkedId && i < tt.ITF.size()) {
                                tt.Values = tt.ITF.get(i).ID;
                            }
                        }
                    }
                });
                break;
            case 2:
                // A new grid adapter is built on every bind over the item's ITF options; because
                // each checkbox gets its listener only after setChecked, restoring the saved state
                // does not trigger a write-back.
                BaseListViewAdapter baseListViewAdapter = new BaseListViewAdapter<ITF>(this.context, R.layout.gridview_item_checkbok, data.get(position).ITF) {
                    @Override
                    public void convert(BaseViewHolder holder, ITF t) {
                        CheckBox checkBox = (CheckBox) holder.getView(R.id.ck_gv_polling);
                        checkBox.setText(t.Option);
                        checkBox.setChecked(t.IsChecked);
                        checkBox.setOnCheckedChangeListener(new MyListen(position, t));
                    }
                };
                holder.gridView.setAdapter(baseListViewAdapter);
                break;
            case 3:
                // The tag is set before setText because every TextWatcher on this view, including
                // ones added on earlier binds, reads the tag; the text change below is therefore
                // stored in this item and not in the row shown before.
                holder.answer.setTag(itft);
                holder.answer.setText(itft.Values == null ? "" : itft.Values);
                holder.answer.clearFocus();
                setText(holder.answer);
                break;
            case 4:
                holder.imageButton.setTag(itft);
                // The old listener is cleared; a new one is attached at the end of this case once
                // the strip is rebuilt.
                holder.imageButton.setOnClickListener(null);
                // Java's split drops trailing empty strings, so a TypesName of "" gives length 1
                // (plus button only) and ",a,b" gives ["", "a", "b"], two paths.
                imgPath = itft.TypesName.split(",");
                //判断是否存在图片路径
                if (imgPath.length > 1) {
                    holder.linearLayout.removeAllViews();
                    //如果。添加过五张图片，则不再增加
                    if (imgPath.length < 5) {
                        holder.linearLayout.addView(holder.imageButton);
                    }
                    // 根据图片路径的数量，设置imageview的数量
                    for (int i = 1; i < imgPath.length; i++) {
                        if (TextUtils.isEmpty(imgPath[i])) {
                            continue;
                        }

                        ImageView image = new ImageView(context);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // While the plus button is present each image is inserted just before it,
                        // keeping the button last, which onLongClick relies on when it maps a
                        // child index to a path index; otherwise images are appended.
                        holder.linearLayout.addView(image, imgPath.length < 5 ? holder.linearLayout.getChildCount() - 1 : holder.linearLayout.getChildCount());
                        // 设置imageview的大小、边距等等信息
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                        int leftMargin = layoutParams.leftMargin;
                        int topMargin = layoutParams.topMargin;
                        // The right margin comes from Utility.dip2px applied to the dimen_2dp
                        // resource to space thumbnails apart, and width and height are copied from
                        // the plus button so thumbnails match it.
                        int rightMargin = Utility.dip2px(context, context.getResources().getDimension(R.dimen.dimen_2dp));
                        int bottomMargin = layoutParams.bottomMargin;

                        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        // 获取+号按钮的大小信息，设置给imageview
                        LinearLayout.LayoutParams imageButtonLayoutParams = (LinearLayout.LayoutParams) holder.imageButton.getLayoutParams();
                        layoutParams.width = imageButtonLayoutParams.width;
                        layoutParams.height = imageButtonLayoutParams.height;
                        image.setLayoutParams(layoutParams);
                        // 获取服务器图片
                        ImageLoader.getInstance().displayImage(imgPath[i], image);
                        // The tag keeps the image's path on its view.
                        image.setTag(imgPath[i]);
                    }
                } else if (imgPath.length == 1) {
                    holder.linearLayout.removeAllViews();
                    holder.linearLayout.addView(holder.imageButton);
                }

                // Casting every child to ImageView also covers the plus button, since ImageButton
                // extends ImageView; the button is skipped so only thumbnails get the long-press
                // delete listener.
                for (int i = 0; i < holder.linearLayout.getChildCount(); i++) {
                    ImageView iv = (ImageView) holder.linearLayout.getChildAt(i);
                    if (iv == holder.imageButton) {
                        continue;
                    }
                    iv.setOnLongClickListener(new MyListen(holder.linearLayout, position, i, holder.imageButton));
                }
                // onClick reads the ITFT from the tag set on the button above and passes its ID to
                // the host.
                holder.imageButton.setOnClickListener(new MyListen(position, holder.linearLayout, holder.imageButton));
        }
        return convertView;
    }

    /**
     * 对多余图片的删除
     */
    public String deleteNull(String[] argString) {
        StringBuilder ss = null;
        if (argString != null && argString.length > 0) {
            for (String s : argString) {
                if (!TextUtils.isEmpty(s)) {
                    if (ss == null) {
                        ss = new StringBuilder(s);
                    } else {
                        ss.append(",").append(s);
                    }
                }
            }
        }
        return ss != null ? ss.toString() : null;
    }

    /**
     * After each change the watcher writes the whole text into the ITFT held in the EditText's
     * tag, so the item bound to the view at that moment receives it.
     */
    private void setText(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //设置数据实时保存
                ITFT itft = (ITFT) editText.getTag();
                itft.Values = String.valueOf(s);
            }
        });
    }

    /**
     * One listener type serves several widgets; each constructor fills only the fields its
     * callbacks use: position always, itf for checkbox changes, and the strip and plus button for
     * image clicks and long presses.
     */
    private class MyListen implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {

        LinearLayout linearLayout;
        ImageButton imageButton;
        ITF itf;
        int position;
        int itemImageIndex;

        public MyListen(int position, ITF itf) {
            this.position = position;
            this.itf = itf;
        }

        public MyListen(int position, LinearLayout linearLayout, ImageButton imageButton) {
            this.position = position;
            this.linearLayout = linearLayout;
            this.imageButton = imageButton;
        }

        public MyListen(LinearLayout linearLayout, int position, int itemImageIndex, ImageButton imageButton) {
            this.linearLayout = linearLayout;
            this.position = position;
            this.itemImageIndex = itemImageIndex;
            this.imageButton = imageButton;
        }


        @Override
        public void onClick(View v) {
            // The tag is the ITFT that getView set on the plus button; its ID goes to the host as
            // the files argument.
            ITFT itfti = (ITFT) v.getTag();
            subPollingInfo.OnClickImg(position, linearLayout, imageButton, itfti.ID);

        }

        @Override
        public boolean onLongClick(View v) {
            // The index is read at press time instead of using the one captured at bind time,
            // because earlier deletions shift the remaining thumbnails left.
            itemImageIndex = linearLayout.indexOfChild(v);
            linearLayout.removeView(v);
            // The Values entry at the same index is blanked and the rest rejoined, so "x,y,z" with
            // index 1 becomes "x,z".
            String[] str = data.get(position).Values.split(",");
            str[itemImageIndex] = "";
            data.get(position).Values = deleteNull(str);
            //由于读取的路径为空(String[] imgp = ""; 所以imgp.length = 1)所以下标表示为itemImageIndex  + 1
            String[] str2 = data.get(position).TypesName.split(",");
            str2[itemImageIndex + 1] = "";
            data.get(position).TypesName = deleteNull(str2);
            Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
            String[] str3 = data.get(position).TypesName.split(",");
            // With fewer than five split entries left, the plus button is appended again if it is
            // no longer the last child.
            if (str3.length < 5) {
                //如果删除之后最后一个不是＋号按钮，则重新添加＋号按钮
                if (linearLayout.getChildAt(linearLayout.getChildCount() - 1) != imageButton) {
                    linearLayout.addView(imageButton);
                }
            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the ITF from the tag of the button whose id matches, stores its ID in the
            // item's Values and records the checked id in radioCheckMap.
            int position = this.position;
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton rb = (RadioButton) group.getChildAt(i);
                int checkedbtn = group.getChildAt(i).getId();
                if (checkedbtn == checkedId) {
                    ITF o = (ITF) rb.getTag();
                    data.get(this.position).Values = o.ID;
                    radioCheckMap.put(position, checkedId);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //将Position进行传给外部，因为外部才是直接操作数据源的地方，在这里的数据源，只是个中间人，获得的数据不是直接的
            subPollingInfo.checkbokData(this.position);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            itf.IsChecked = isChecked;
            subPollingInfo.checkbokData(position);
        }
    }


    //我们为不同条目的布局文件定义不同的控件类型
    static class ViewHolder {
        //条目类型1
        TextView itemName;
        RadioGroup rgOption;
        //条目类型2
        GridView gridView;
        //条目类型3
        EditText answer;
        //条目类型4
        ImageButton imageButton;
        /**
         * Type 2 uses this for the checkbox container and type 4 uses it for the thumbnail strip.
         */
        LinearLayout linearLayout;
    }
}
