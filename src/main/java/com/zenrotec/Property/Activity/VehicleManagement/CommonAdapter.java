/*
 * Renders each FeeQuery's Name into a single TextView row. It keeps the caller's list reference
 * rather than a copy, so getCount, getItem and getView always read the list's current contents.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.FeeQuery;

import java.util.List;

/**
 * 楼栋、单元、房间的选择列表：每行显示一项的名称。列表由调用方持有，改动后调用 notifyDataSetChanged。
 */
public class CommonAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<FeeQuery> mDatas;

    public CommonAdapter(Context context, List<FeeQuery> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a different item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its name text is rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.common_adapter_item, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_common_adapter_name);
        tvName.setText(mDatas.get(position).Name);
        return convertView;
    }
}
