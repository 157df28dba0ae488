/*
 * Shows each reimbursement staff member in the list as a row with a name, an approval status and
 * an avatar. A row is created once per holder in onCreateViewHolder and refilled in
 * onBindViewHolder from the list item at that position.
 */
package com.zenrotec.Property.Utils.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.Reimbursement_Staff_List;
import com.zenrotec.business.Services.BaseServices;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Same row layout and binding as RvShowShenPiManAdapter, but for reimbursement staff, read from
 * StaffName, ISApproval and StaffImg.
 */
public class RvShowBaoXiaoShenPiManAdapter extends RecyclerView.Adapter<RvShowBaoXiaoShenPiManAdapter.TextViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Reimbursement_Staff_List> mDatas;
    private View mConvertView;

    public RvShowBaoXiaoShenPiManAdapter(Context mContext, List<Reimbursement_Staff_List> mDatas) {
        super();
        // The caller's list is stored by reference, so after changing it the caller must call a
        // notify method. It must not be null, since getItemCount reads its size.
        this.mDatas = mDatas;
        this.mContext = mContext;
        // The inflater is taken from the same context once and reused for every row.
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Looks up the three views once per row, so binding does not search the layout again.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        TextView tvStatus;
        CircleImageView civ;

        public TextViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            civ = (CircleImageView) itemView.findViewById(R.id.civ_pic);
        }
    }
    /**
     * viewType is ignored, because every row uses the same layout.
     */
    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the root layout params from the XML are not applied.
        // mConvertView only ever holds the most recently created row.
        mConvertView = mInflater.inflate(R.layout.list_item_shenqing_shenpiren, null);
        // The holder keeps its views for reuse across many positions.
        TextViewHolder textViewHolder = new TextViewHolder(mConvertView);

        return textViewHolder;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // The list must still hold this position. If it shrank without a notify call, get throws
        // IndexOutOfBoundsException.
        Reimbursement_Staff_List mData = mDatas.get(position);
        // A null StaffName shows an empty text.
        holder.tvName.setText(mData.StaffName);
        // Both branches set text and colour because holders are recycled. Setting only one would
        // leave a reused row showing another person's status.
        if (mData.ISApproval == true){
            holder.tvStatus.setText("已审批");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.status_3));
        }else{
            holder.tvStatus.setText("待审批");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.status_1));
        }
        // A null or empty StaffImg shows the default picture. Otherwise the value is turned into a
        // full URL by GetImageUrl and loaded with Glide.
        if (TextUtils.isEmpty(mData.StaffImg)){
            holder.civ.setImageResource(R.mipmap.default_pic);
        }else{
            // A new BaseServices is made on every bind just to build the URL. Glide.with(mContext)
            // ties the load to that context's lifecycle.
            Glide.with(mContext).load(new BaseServices().GetImageUrl(mData.StaffImg)).into(holder.civ);
        }
    }

    @Override
    public int getItemCount() {
        // Read on every layout pass, so it always reflects the list's current size.
        return mDatas.size();
    }
}
