/*
 * Binds a list of KeyChain records to key_chain_item rows. A row turns green with the selected
 * Bluetooth icon when its entrance guard id is a key in the LEDevice map, and grey otherwise.
 * Views are recycled through a ViewHolder kept in each row's tag. The current user's IsAdmin flag
 * decides whether the swipe-card image is shown. A tap on that image passes the row position to
 * the listener given to setOnItemSwipingCardClickListener, which needs to be set before rows can
 * be tapped because the click handler calls it directly.
 */
package com.zenrotec.Property.Utils.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.bluelock.object.LEDevice;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.KeyChain;
import com.zenrotec.shapeimageview.CircularImageView;

import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<KeyChain> mKeyChainDatas;// 适配器的数据源
    /**
     * Keyed by entrance guard id; only the presence of a key matters, since a non-null lookup
     * turns a row green.
     */
    private HashMap<String, LEDevice> mDevice;
    private onItemSwipingCardListener mOnItemSwipingCardListener;


    public CustomAdapter(Context mContext, HashMap<String, LEDevice> device,List<KeyChain> keyChains) {
        this.mDevice=device;
        this.mKeyChainDatas=keyChains;
        inflater = LayoutInflater.from(mContext);// LayoutInflater是用来找res/layout/下的xml布局文件，并且实例化
    }

    @Override
    public int getCount() {//适配器中数据集中数据的个数
        return mKeyChainDatas.size() == 0 ? 0 : mKeyChainDatas.size();
    }

    @Override
    public Object getItem(int position) {//获得数据集中与指定索引对应的数据项
        return mKeyChainDatas.get(position);
    }

    @Override
    public long getItemId(int position) {//取在列表中与指定索引对应的行id
        // The id is just the position, so ids shift if the list is reordered.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {//获得一个展示数据用的视图

        // A new row is inflated and its three child views are looked up once; a recycled row
        // reuses the holder from its tag, which avoids repeated findViewById calls.
        ViewHolder holder=null;
        if (convertView==null){
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.key_chain_item, parent,false);//获得布局文件的视图

            //绑定控件id
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_keyChain_name);
            holder.civ= (CircularImageView) convertView.findViewById(R.id.civ_icon);
            holder.iv= (ImageView) convertView.findViewById(R.id.iv_swiping_card);

            //将holder存入view里面
            convertView.setTag(holder);
        }else    //如果convertView不为空则直接取存入的holder
            holder= (ViewHolder) convertView.getTag();

        //取出当前item里面的门禁ID看看在蓝牙设备列表中有没有
        LEDevice Dev =mDevice.get(mKeyChainDatas.get(position).getEntranceGuardId());

        //判断当前登录的用户是普通用户还是管理员
        if (UserInformation.getUserInfo().IsAdmin==0)
        {
            // IsAdmin 0: the swipe-card image is hidden, and only the colour and icon show whether
            // the device is present.
            if (Dev != null)//有
            {
                holder.mTvName.setText(mKeyChainDatas.get(position).Name);
                holder.mTvName.setTextColor(Color.parseColor("#25B59E"));
                holder.civ.setImageResource(R.mipmap.bluetooth_selected);
                holder.iv.setVisibility(View.GONE);
            } else {
                holder.mTvName.setText(mKeyChainDatas.get(position).Name);
                holder.mTvName.setTextColor(Color.parseColor("#9B9B9B"));
                holder.civ.setImageResource(R.mipmap.bluetooth_default);
                holder.iv.setVisibility(View.GONE);
            }
        }else if (UserInformation.getUserInfo().IsAdmin==1)
        {
            // IsAdmin 1: the swipe-card image is shown whether or not the device is present. For
            // any other IsAdmin value nothing is rebound, so a recycled row keeps its previous
            // contents.
            if (Dev != null) {

                holder.mTvName.setText(mKeyChainDatas.get(position).Name);
                holder.mTvName.setTextColor(Color.parseColor("#25B59E"));
                holder.civ.setImageResource(R.mipmap.bluetooth_selected);
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setImageResource(R.mipmap.swiping_card);

            } else {
                holder.mTvName.setText(mKeyChainDatas.get(position).Name);
                holder.mTvName.setTextColor(Color.parseColor("#9B9B9B"));
                holder.civ.setImageResource(R.mipmap.bluetooth_default);
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setImageResource(R.mipmap.swiping_card);

            }
        }

        //给刷卡点击事件
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is replaced on each bind, so a recycled row reports the position
                // captured in its latest getView call.
                mOnItemSwipingCardListener.onSwipingCardClick(position);

            }
        });

        return convertView;
    }

    /**
     * This is an interface for swiping card click events
     */

    public interface onItemSwipingCardListener {
        void onSwipingCardClick(int position);
    }

    /**
     *
     * provide to other class can use click events
     */

    public void setOnItemSwipingCardClickListener(onItemSwipingCardListener onItemSwipingCardListener) {

        mOnItemSwipingCardListener = onItemSwipingCardListener;
    }

    class ViewHolder
    {
        CircularImageView civ;
        TextView mTvName;
        ImageView iv;
    }

}
