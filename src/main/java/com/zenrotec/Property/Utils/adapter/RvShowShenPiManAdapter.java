/*
 * Shows a list of approvers in a RecyclerView, one row each with name, approval status and avatar.
 * The list passed to the constructor is held by reference, so the item count and rows follow
 * whatever it holds when the adapter binds. onCreateViewHolder inflates a row and caches its three
 * views in TextViewHolder, and onBindViewHolder fills them from the item at the position.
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
import com.zenrotec.business.Entities.Inventory_Approval_List;
import com.zenrotec.business.Services.BaseServices;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RvShowShenPiManAdapter extends RecyclerView.Adapter<RvShowShenPiManAdapter.TextViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Inventory_Approval_List> mDatas;
    /**
     * Holds only the row most recently inflated; each new holder overwrites it.
     */
    private View mConvertView;

    public RvShowShenPiManAdapter(Context mContext, List<Inventory_Approval_List> mDatas) {
        super();
        this.mDatas = mDatas;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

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
    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        mConvertView = mInflater.inflate(R.layout.list_item_shenqing_shenpiren, null);
        TextViewHolder textViewHolder = new TextViewHolder(mConvertView);

        return textViewHolder;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // Each branch sets both text and colour because holders are recycled and would otherwise
        // keep the previous row's state.
        Inventory_Approval_List mData = mDatas.get(position);
        holder.tvName.setText(mData.ApprovalName);
        if (mData.IsApproval == true){
            holder.tvStatus.setText("已审批");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.status_3));
        }else{
            holder.tvStatus.setText("待审批");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.status_1));
        }
        // An empty or null HeadImg shows the bundled default picture; otherwise the stored value
        // is turned into a URL by BaseServices and loaded by Glide.
        if (TextUtils.isEmpty(mData.HeadImg)){
            holder.civ.setImageResource(R.mipmap.default_pic);
        }else{
            Glide.with(mContext).load(new BaseServices().GetImageUrl(mData.HeadImg)).into(holder.civ);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
