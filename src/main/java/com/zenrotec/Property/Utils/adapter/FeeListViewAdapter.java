/*
 * Shows fee bills in an expandable list: each group is an AppFee showing its date, total and
 * unpaid amount, and its children are that AppFee's lstAPPFees entries showing title and payable
 * amount. An unpaid group shows a checkbox, and clicking it flips the group's IsChecked flag and
 * adds or subtracts that group's unpaid sum from mSumUnPaid. mSumUnPaid starts at the value passed
 * in and is written to the caller's TextView after each click. The running total lives in the
 * adapter, while each bind restores the checkbox from IsChecked, so both survive row recycling.
 */
package com.zenrotec.Property.Utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.business.Entities.AppFee;
import com.zenrotec.business.Entities.lstAPPFees;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class FeeListViewAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<AppFee> mDatas;
    private double mSumUnPaid;
    private TextView mTvFeeSum;
    private int mGroupLayoutId, mItemLayoutId;
    private DecimalFormat mDecimalFormat;
    public static String ItemChargeIds;

    public FeeListViewAdapter(Context context, List<AppFee> datas, TextView sum,
                              double unPaid) {
        mContext = context;
        mDatas = datas;
        mTvFeeSum = sum;
        mSumUnPaid = unPaid;
        mGroupLayoutId = R.layout.item_fee_group_view;
        mItemLayoutId = R.layout.item_fee_view;
        if(mDecimalFormat == null){
            mDecimalFormat = new DecimalFormat("#0.00");
        }

    }

    public static String getId() {
        return ItemChargeIds;
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty list reports zero children for any position; otherwise the group's lstAPPFees
        // list must be non-null.
        return mDatas.size() == 0 ? 0 : mDatas.get(groupPosition).lstAPPFees.size();
    }

    @Override
    public AppFee getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public lstAPPFees getChild(int groupPosition, int childPosition) {
        return mDatas.get(groupPosition).lstAPPFees.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // BaseViewHolder.get may hand back a recycled row, so each branch below resets the text,
        // color, checkbox and listener it touches.
        final BaseViewHolder viewHolder = BaseViewHolder.get(mContext, convertView, parent, mGroupLayoutId, groupPosition);
        //一个费用单的所有费用
        AppFee appFee = mDatas.get(groupPosition);
        //日期
        TextView tvDate = viewHolder.getView(R.id.tv_date);
        tvDate.setText(appFee.DateTime());
        //合计
        TextView tvSum = viewHolder.getView(R.id.tv_sum);
        //保留两位小数
        tvSum.setText("￥" + mDecimalFormat.format(appFee.Sum));
        //未支付金额
        final TextView tvUnPaid = viewHolder.getView(R.id.tv_unpaid);
        final CheckBox cbPay = viewHolder.getView(R.id.cb_pay);
        ImageView ivIcon = viewHolder.getView(R.id.iv_icon);
        if (isExpanded) {
            ivIcon.setImageResource(R.mipmap.indicator_expand);
        } else {
            ivIcon.setImageResource(R.mipmap.indicator_unexpand);
        }


        if (!appFee.isPaid()) {
            tvUnPaid.setText("￥" + mDecimalFormat.format(appFee.UnpaidSum()));
            tvUnPaid.setTextColor(tvUnPaid.getResources().getColor(R.color.red));
            cbPay.setVisibility(View.VISIBLE);
            // IsChecked is inverted relative to the box: a group flagged IsChecked is shown
            // unticked and an unflagged one ticked, so groups start ticked until the user clears
            // them.
            if (mDatas.get(groupPosition).IsChecked) {
                cbPay.setChecked(false);
            } else {
                cbPay.setChecked(true);

            }

            // The box has already toggled when onClick runs. Ticking clears IsChecked and adds
            // UnpaidSum, while unticking sets IsChecked and subtracts it. For example, a total of
            // 120.50 and a group owing 30.25 give 150.75 on tick and return to 120.50 on untick.
            cbPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        mDatas.get(groupPosition).IsChecked = false;
                        mSumUnPaid = plus(mSumUnPaid, mDatas.get(groupPosition).UnpaidSum());
                        mTvFeeSum.setText("总计:" + mDecimalFormat.format(mSumUnPaid));
                    } else {
                        mDatas.get(groupPosition).IsChecked = true;
                        mSumUnPaid = minus(mSumUnPaid, mDatas.get(groupPosition).UnpaidSum());
                        mTvFeeSum.setText("总计:" + mDecimalFormat.format(mSumUnPaid));
                    }
                }
            });

        } else {
            tvUnPaid.setText(mContext.getString(R.string.paid));
            tvUnPaid.setTextColor(tvUnPaid.getResources().getColor(R.color.green_1));
            // Paid groups hide the box and untick it so that a recycled row does not keep an
            // earlier tick.
            cbPay.setVisibility(View.GONE);
            cbPay.setChecked(false);
        }
        return viewHolder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        BaseViewHolder viewHolder = BaseViewHolder.get(mContext, convertView, parent, mItemLayoutId, childPosition);
        //费用单中的一项费用
        lstAPPFees fees = mDatas.get(groupPosition).lstAPPFees.get(childPosition);
        if (fees != null) {
            TextView tvTitle = viewHolder.getView(R.id.tv_title);
            tvTitle.setText(fees.ItemTitle);

            TextView tvPayable = viewHolder.getView(R.id.tv_fee);
            tvPayable.setText("￥" + mDecimalFormat.format(fees.Payable));
            // tvPayable and tvFee both look up R.id.tv_fee, so the red (Status false) or green
            // color lands on the amount just written.
            TextView tvFee = viewHolder.getView(R.id.tv_fee);

            if (!fees.Status) {
                tvFee.setTextColor(tvFee.getResources().getColor(R.color.red));
            } else {
                tvFee.setTextColor(tvFee.getResources().getColor(R.color.green_1));
            }
        }
        return viewHolder.getConvertView();

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Adds and then rounds to two decimals by formatting and parsing back, which also strips
     * floating-point noise: 0.1 + 0.2 gives 0.30000000000000004, formats to "0.30" and parses to
     * 0.3. The US symbols keep the separator a dot, so parseDouble accepts the string whatever the
     * device locale is.
     */
    private double plus(double doubleUnpaidSum, double doubleFeeSum) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String p;
        p = decimalFormat.format(doubleUnpaidSum + doubleFeeSum);
        return Double.parseDouble(p);
    }

    /**
     * Same rounding as plus, applied to the difference: 100.00 minus 33.333 formats to "66.67".
     */
    private double minus(double doubleUnpaidSum, double doubleFeeSum) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String p;
        p = decimalFormat.format(doubleUnpaidSum - doubleFeeSum);
        return Double.parseDouble(p);
    }
}
