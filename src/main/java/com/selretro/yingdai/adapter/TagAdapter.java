/*
 * Supplies a list of tags to an AdapterView: it shows each String entry in a tag_item layout and
 * reports one fixed position as selected. Entries are added by onlyAddAll or replaced by
 * clearAndAddAll, and both notify observers.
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

public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

    private final Context mContext;
    private final List<T> mDataList;
    /**
     * Index reported as selected. A value outside 0..size-1 marks no item.
     */
    private final int listnum;

    public TagAdapter(Context mContext, int listnum) {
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
        // A new view is inflated on every call, and convertView is not reused.
        view = LayoutInflater.from(mContext).inflate(R.layout.tag_item, null);
        TextView tvTag = view.findViewById(R.id.tv_tag);
        T entry = mDataList.get(position);
        // Entries that are not String leave the layout's default text.
        if (entry instanceof String) {
            tvTag.setText((String) entry);
        }
        return view;
    }

    public void onlyAddAll(List<T> datas) {
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(List<T> datas) {
        mDataList.clear();
        // Reusing onlyAddAll means a single notifyDataSetChanged covers both the clear and the
        // add.
        onlyAddAll(datas);
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // With listnum 2, only position 2 returns true. The result does not depend on the data, so
        // it holds even after a refill.
        return position == listnum;
    }
}
