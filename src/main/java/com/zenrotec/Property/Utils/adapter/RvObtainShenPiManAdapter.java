/*
 * Lists approvers for selection in a RecyclerView whose data list mixes null entries, drawn as
 * section headers, with ShenPiManDetails rows. Row state lives on the model objects: isExpand
 * decides whether a row takes up any space and isChecked picks its selection icon, so callers
 * change those fields and then notify the adapter. Ids of approvers passed in as already selected
 * are copied into mSelectedIds and applied to the matching rows as they are bound. Clicks on
 * headers and on rows go to a single OnItemClick listener along with the row's current position
 * and a header flag.
 */
package com.zenrotec.Property.Utils.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RvObtainShenPiManAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private LayoutInflater mInflate;
    private List<ShenPiManDetails> mDatas;
    private List<String> mHistoryIds;
    private OnItemClick mLisener;
    private List<String> mSelectedIds;
    private List<ShenPiManDetails> mSelectedMan;

    /**
     * selectedMan must be non-null because isEmpty is called on it, while historyIds may be null.
     */
    public RvObtainShenPiManAdapter(Context context, List<String> historyIds, List<ShenPiManDetails> selectedMan, List<ShenPiManDetails> datas) {
        mDatas = datas;
        mSelectedMan = selectedMan;
        mHistoryIds = historyIds;
        mInflate = LayoutInflater.from(context);
        mSelectedIds = new ArrayList<String>(8);
        if (!mSelectedMan.isEmpty()) {
            for (ShenPiManDetails man : mSelectedMan) {
                mSelectedIds.add(man.ID);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View view = mInflate.inflate(R.layout.list_item_shenpiren_title, parent, false);
            return new TitleHolder(view);

        } else {
            View view = mInflate.inflate(R.layout.list_item_shenpiren_content, parent, false);
            return new ItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // isHeader and man come from the same entry, so for a header man is null and only the
        // header branch may run.
        final boolean isHeader = isHeader(position);
        ShenPiManDetails man = mDatas.get(position);
        if (isHeader) {
            // Without history ids every header gets the all-approvers label. With them, the header
            // at position 0 labels the frequent group and any later header labels the full list,
            // and each gets its own icon.
            if (mHistoryIds == null || mHistoryIds.isEmpty()) {
                ((TitleHolder) holder).tvTitle.setText("全部审批人");

            } else {
                if (position == 0) {
                    ((TitleHolder) holder).tvTitle.setText("常用审批人");
                    ((TitleHolder) holder).ivSelect.setImageResource(R.mipmap.unselected);
                } else {
                    ((TitleHolder) holder).tvTitle.setText("全部审批人");
                    ((TitleHolder) holder).ivSelect.setImageResource(R.mipmap.shenpiren);
                }
            }
        } else {
            // Collapsed rows stay in mDatas and are only hidden, so the positions of all entries
            // stay fixed.
            if (man.isExpand) {
                setVisibility(holder.itemView, true);
            } else {
                setVisibility(holder.itemView, false);
            }
            // Preselected ids set isChecked true on the model once, on the item's first bind, so
            // the user can still clear it afterwards.
            if (!mSelectedIds.isEmpty() && mSelectedIds.contains(man.ID)) {
                man.isChecked = true;
                mSelectedIds.remove(man.ID);
            }
            if (man.isChecked) {
                ((ItemHolder) holder).ivSelect.setImageResource(R.mipmap.selected);
            } else {
                ((ItemHolder) holder).ivSelect.setImageResource(R.mipmap.unselected);
            }
            if (TextUtils.isEmpty(man.StaffImg)) {
                ((ItemHolder) holder).ivPic.setImageResource(R.mipmap.default_pic);
            } else {
                // A non-empty image name is turned into a full URL by BaseServices and loaded with
                // the application's shared display options; an empty one shows the default
                // picture.
                ImageLoader.getInstance().displayImage(new BaseServices().GetImageUrl(man.StaffImg), ((ItemHolder) holder).ivPic, GSApplication.getInstance().imageOptions);
            }
            ((ItemHolder) holder).tvName.setText(man.StaffName);
            ((ItemHolder) holder).tvDesc.setText(man.Remark);

        }

        // The position is read when the click happens rather than taken from the bind, so it stays
        // correct after items move; it can be RecyclerView.NO_POSITION while the row is being
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLisener == null) return;
                mLisener.onItemClick(holder.getAdapterPosition(), isHeader);
            }
        });
    }

    /**
     * Hiding sets the view GONE and its layout size to 0 by 0, and showing restores wrap-content
     * height and match-parent width. The cast to RecyclerView.LayoutParams means this works only
     * on item views laid out by a RecyclerView.
     */
    void setVisibility(View itemView, boolean visible) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * A null entry marks a header, so callers insert null placeholders into the list to start each
     * section.
     */
    private boolean isHeader(int position) {
        return mDatas.get(position) == null;
    }


    public void setOnItemClick(OnItemClick lisener) {
        mLisener = lisener;
    }

    public interface OnItemClick {
        void onItemClick(int position, boolean isHeader);

    }


    class TitleHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        ImageView ivSelect, ivArrows;

        public TitleHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv);
            ivArrows = (ImageView) itemView.findViewById(R.id.iv_arrows);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDesc;
        ImageView ivSelect, ivPic;

        ItemHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);

        }
    }


}
