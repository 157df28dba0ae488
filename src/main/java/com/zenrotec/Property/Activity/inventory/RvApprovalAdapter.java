/*
 * RecyclerView adapter that lists approvers, one row each with the staff photo, the staff name and
 * a tap target that reports its row for removal. It renders the caller's list directly, so the
 * caller must notify the adapter after changing that list. Removal is handed to the IDeleteItem
 * listener set through setOnItemDeleteListener; the adapter does not remove rows itself.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.Account_Services;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RvApprovalAdapter extends RecyclerView.Adapter<RvApprovalAdapter.TViewHolder> {

    private Context mContext;
    private List<ShenPiManDetails> mDatas;

    private IDeleteItem mListener;

    private Account_Services mServices;

    public RvApprovalAdapter(Context context, List<ShenPiManDetails> datas) {
        // Account_Services is used only to turn a stored staff image value into a URL that Glide
        // can load.
        mServices = new Account_Services(context);
        mContext = context;
        mDatas = datas;
    }

    @NonNull
    @Override
    public TViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.list_item_approval_list, parent, false);
        return new TViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull TViewHolder holder, int position) {

        // Rows without a StaffImg get the default picture; setting it here also replaces any photo
        // left over from a recycled row.
        if (TextUtils.isEmpty(mDatas.get(position).StaffImg)) {
            holder.civHeaderPic.setImageResource(R.mipmap.default_pic);
        } else {
            Glide.with(mContext).load(mServices.GetImageUrl(mDatas.get(position).StaffImg)).into(holder.civHeaderPic);
        }

        holder.tvName.setText(mDatas.get(position).StaffName);

        holder.ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at click time, so it stays correct
                // after earlier rows are removed, unlike a position captured at bind time. A
                // listener must be set before any tap, because mListener is called without a null
                // check.
                mListener.deteleItem(holder.getAdapterPosition());
            }
        });

    }

    public void setOnItemDeleteListener(IDeleteItem listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class TViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView ivStatus;

        public CircleImageView civHeaderPic;

        public TViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            ivStatus = itemView.findViewById(R.id.iv_pic);
            civHeaderPic = itemView.findViewById(R.id.civ_pic);

        }
    }

    public interface IDeleteItem {
        public void deteleItem(int position);
    }

}
