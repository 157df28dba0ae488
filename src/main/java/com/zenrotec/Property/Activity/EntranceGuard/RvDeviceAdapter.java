/*
 * Binds entrance-guard devices into a RecyclerView as a scanned section and, when needed, an
 * out-of-range section, each under a title row. The caller passes the device list, whose entries
 * at title positions are never read as devices, plus the ids found by the scan. isHeader derives
 * the title positions from the sizes of those two lists, and getItemViewType, onCreateViewHolder
 * and onBindViewHolder all go through it. Rows report taps to listeners set after construction: a
 * whole-row tap, a card-swap action and a lock-setting action. The last two are offered only to
 * admins, and only for scanned devices.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.KeyChain;

import java.util.List;

public class RvDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * the header code as a device row.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    private List<KeyChain> mDatas;
    /**
     * A row counts as scanned when its EntranceGuardId is in this list, and the list's size fixes
     * where the second title row sits.
     */
    private List<String> mSearchedIds;
    private LayoutInflater mInflate;
    private OnItemClickListener mListener;
    private OnSwapCardClickListener mListeners;
    private OnClock mClockListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnSwapCardClickListener {
        void onSwapCardClick(int position);
    }

    public interface OnClock {
        void onResetClock(int position);
    }

    public void setOnItemOnClicListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setSwapCardOnClicListener(OnSwapCardClickListener Listener) {
        this.mListeners = Listener;
    }

    public void setClockOnClicListener(OnClock Listener) {
        this.mClockListener = Listener;
    }

    //通过传入的列表来构造我的的Adapter
    RvDeviceAdapter(Context context, List<String> searchedIds, List<KeyChain> datas) {
        // Both lists are stored as given, not copied, so later changes by the caller show up once
        // the adapter is notified.
        mDatas = datas;
        mSearchedIds = searchedIds;
        mInflate = LayoutInflater.from(context);
    }

    //通过ViewType的不同来载入不同的布局
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View view = mInflate.inflate(R.layout.list_item_device_title, viewGroup, false);
            return new TextViewHolder(view);
        }

        final View convertView = mInflate.inflate(R.layout.list_item_device_content, viewGroup, false);
        // The click reads the position from the view tag written in onBindViewHolder, so it
        // reports the position from the last bind; taps do nothing while no row listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int position = (Integer) convertView.getTag();
                    mListener.onItemClick(position);
                }
            }
        });

        return new DeviceHolder(convertView);
    }

    //绑定的时候的绘制通过判断ViewType来确定
    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position) {
        // With no scanned ids there is a single title, and it counts every other entry as out of
        // range, e.g. 5 entries give 4.
        if (isHeader(position)) {
            if (mSearchedIds.size() == 0) {
                ((TextViewHolder) holder).textView.setText("不在范围内的设备：" + (mDatas.size() - 1));
            } else if (mSearchedIds.size() == mDatas.size() - 2) {
                ((TextViewHolder) holder).textView.setText("已扫描到设备：" + (mDatas.size()));
            } else {
                // Example: 7 entries and 2 scanned ids put titles at 0 and 3; position 0 reads 2
                // scanned, and position 3 reads 7 - 2 - 2 = 3 out of range, matching rows 4 to 6.
                if (position == 0) {
                    ((TextViewHolder) holder).textView.setText("已扫描到设备：" + mSearchedIds.size());
                }
                if (position == mSearchedIds.size() + 1) {
                      ((TextViewHolder) holder).textView.setText("不在范围内的设备："+(mDatas.size() - mSearchedIds.size() - 2));
                }
            }
        } else {
            final DeviceHolder mHolder = (DeviceHolder) holder;
            // The tag carries the bound position to the row click handler created in
            // onCreateViewHolder.
            mHolder.itemView.setTag(position);
            mHolder.tvName.setText(mDatas.get(position).Name);
            boolean isScanned = false;

            if (mSearchedIds.contains(mDatas.get(position).EntranceGuardId))
                isScanned = true;

            //设备类型=1为新设备
            if (mDatas.get(position).DeviceType == 1){

                //只有管理员且已扫描到时才能设置锁
                if (UserInformation.getUserInfo().IsAdmin == 1 && isScanned){
                    mHolder.tvEdit.setVisibility(View.VISIBLE);
                    mHolder.tvEdit.setText("设置");
                    mHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This captures the position from this bind, while the swap action
                            // below asks the holder for its current adapter position at click
                            // time.
                            mClockListener.onResetClock(position);
                        }
                    });
                }
                else {
                    // Hiding the action here clears a button left visible when this row was last
                    // bound as an admin's scanned device.
                    mHolder.tvEdit.setVisibility(View.GONE);
                }
                mHolder.ivType.setImageResource(R.mipmap.device_new);

            }else {
                //如果是管理员，且已扫描到，则能交换
                if (UserInformation.getUserInfo().IsAdmin == 1 && isScanned){
                    mHolder.tvEdit.setVisibility(View.VISIBLE);
                    // A recycled row may still say 设置 from a new-type door.
                    mHolder.tvEdit.setText(R.string.eg_swap_card);
                    mHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListeners.onSwapCardClick(holder.getAdapterPosition());
                        }
                    });
                }

                else {
                    mHolder.tvEdit.setVisibility(View.GONE);
                }
                mHolder.ivType.setImageResource(R.mipmap.device_old);
            }

            // Both branches set the icon, so a recycled row never keeps the previous device's
            // status.
            if (isScanned) {
                mHolder.ivStatus.setImageResource(R.mipmap.bluetooth_scan);   // 已扫描到
            } else {
                mHolder.ivStatus.setImageResource(R.mipmap.bluetooth_unscan); // 未扫描到
            }

        }
    }

    //绘制数量
    @Override
    public int getItemCount() {
        // Title slots are counted too, since they occupy positions in the device list.
        return mDatas.size();
    }

    //得到正确的viewType
    @Override
    public int getItemViewType(int position) {
        return !isHeader(position) ? ITEM_VIEW_TYPE_ITEM : ITEM_VIEW_TYPE_HEADER;
    }


    //判断是否为head
    private boolean isHeader(int position) {
        // A second title follows the scanned rows only when some ids were scanned and there are
        // fewer of them than entries; otherwise position 0 is the only title.
        if (mSearchedIds.size() > 0) {
            if (mSearchedIds.size() < mDatas.size()) {
                return position == 0 || position == mSearchedIds.size() + 1 ? true : false;
            } else
                return position == 0 ? true : false;
        }
        return position == 0 ? true : false;
    }

    // header的ViewHolder
    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View view) {
            super(view);
            // The title view is looked up once, so binding only sets its text.
            textView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    // content的ViewHolder
    class DeviceHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvEdit;
        ImageView ivType;
        ImageView ivStatus;

        DeviceHolder(View deviceItem) {
            super(deviceItem);
            // Views are looked up once per holder and reused across binds, which is why each bind
            // resets text, visibility and icons.
            tvName = (TextView) deviceItem.findViewById(R.id.tv_entrance_guard_name);
            tvEdit = (TextView) deviceItem.findViewById(R.id.tv_entrance_guard_edit);
            ivType = (ImageView) deviceItem.findViewById(R.id.iv_device_type);
            ivStatus = (ImageView) deviceItem.findViewById(R.id.iv_bluetooth_status);
        }
    }
}
