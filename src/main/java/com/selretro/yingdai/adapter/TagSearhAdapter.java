/*
 * Works like TagAdapter but inflates tag_searh_item: it holds a list, shows String entries as tag
 * text and marks the single position given at construction as selected.
 */
package com.selretro.yingdai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selretro.yingdai.R;
import com.selretro.yingdai.view.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

public class TagSearhAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

    private final Context mContext;
    private final List<T> mDataList;
    /**
     * Fixed when the adapter is built. A negative value means no position is ever selected.
     */
    private final int listnum;

    public TagSearhAdapter(Context mContext,int listnum) {
        this.mContext = mContext;
        this.listnum = listnum;
        this.mDataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflated fresh for each position, and convertView is ignored.
        view = LayoutInflater.from(mContext).inflate(R.layout.tag_searh_item, null);
        TextView tvTag = view.findViewById(R.id.tv_tag);
        T entry = mDataList.get(position);
        // Any other entry type leaves the text view as the layout defines it.
        if (entry instanceof String) {
            tvTag.setText((String) entry);
        }
        return view;
    }

    public void onlyAddAll(List<T> datas) {
        // Appends without clearing, so calling it twice with the same list shows each tag twice.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(List<T> datas) {
        // The clear happens before the add, and the only notification comes from onlyAddAll.
        mDataList.clear();
        onlyAddAll(datas);
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // Compares the position with listnum alone.
        return position == listnum;
    }
}
