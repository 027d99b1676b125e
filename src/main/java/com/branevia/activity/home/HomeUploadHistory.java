/*
 * Lists upload batches stored on the device by name, and opens the tapped batch in
 * HomeUploadActivity by passing its path as an extra. The list is re-read in every onResume, so
 * batches saved while the upload screen was open appear on return. The row positions of the
 * adapter and the indices of batches stay in step, and the click handler relies on that.
 */
package com.branevia.activity.home;

import app.model.FileItem;
import app.util.FileUtils;
import app.util.Logger;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.activity.BaseActivity;
import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 现场文件: the batches of photos and clips uploaded from the upload screen, newest first; a
 * batch opens in the upload screen for viewing.
 */
public class HomeUploadHistory extends BaseActivity {

    /**
     * Starts empty, so a failed first load in onResume shows an empty list rather than throwing.
     */
    private List<FileItem> batches = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home_upload_history;
    }

    @Override
    public void initView() {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_scene_file);
        listView = findViewById(R.id.upload_history_lv);
        emptyView = findViewById(R.id.upload_history_tv_empty);
        // The list view swaps in this text view whenever its adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, HomeUploadActivity.class);
            // position indexes batches directly, which works because the adapter built in onResume
            // has one name per batch in the same order.
            intent.putExtra(HomeUploadActivity.EXTRA_PATH_URL, batches.get(position).getPath());
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a resume before initView has found the list.
        if (listView == null) {
            return;
        }
        try {
            batches = FileUtils.listLocalFiles();
        } catch (Exception e) {
            Logger.error("HomeUploadHistory", e.toString());
        }
        List<String> names = new ArrayList<>();
        for (FileItem batch : batches) {
            names.add(batch.getName());
        }
        // A new adapter on every resume replaces the rows in one step.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.itc_tab_ll_back) {
            finish();
        }
    }
}
