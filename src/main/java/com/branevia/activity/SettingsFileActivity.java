/*
 * Lists the downloaded files and lets the user delete them. initListeners registers the activity
 * as sdkManager's participant listener and asks for the download list. The reply arrives in
 * onDownloadListLoaded, which rebuilds fileItems, the same list the adapter was built on, and
 * passes it to the adapter. A delete goes through a confirm dialog whose positive button deletes
 * the file and requests the list again. The other ParticipantService callbacks do nothing and
 * return SUCCESS.
 */
package com.branevia.activity;

import app.conference.adapter.FileListAdapter;
import app.callback.ParticipantService;
import app.model.FileItem;
import app.model.MeetingTypes;
import app.model2.UploadProgress;
import app.prefs.ToastUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：文件设置页面
 */
public class SettingsFileActivity extends BaseActivity implements FileListAdapter.OnFileActionListener, ParticipantService
{
    private FileListAdapter fileAdapter;
    /**
     * The same list object the adapter was created with; onDownloadListLoaded clears and refills
     * it in place.
     */
    private List<UploadProgress> fileItems;

    @Override
    public void onFileOpened(UploadProgress item)
    {
        // Opening a file only shows its path in a toast.
        ToastUtil.showToast(this, item.getTask().getPath());
    }

    @Override
    public void onFileRemoved(final UploadProgress item)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.label_remove_confim);
        // Delete then refresh. The refreshed list comes back through onDownloadListLoaded.
        builder.setPositiveButton(R.string.determine, (dialog, id) -> confirmUpgrade(item, dialog, id))
                .setNegativeButton(R.string.cancel, SettingsFileActivity::ignoreDialog);
        builder.show();
    }

    @Override
    public MeetingTypes.OperationResult onUploadResult(int result, String failedFile)
    {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onFilesAdded(List<FileItem> vec)
    {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void onFileUploaded(UploadProgress item)
    {

    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_settings_file;
    }

    private static void ignoreDialog(DialogInterface dialog, int id)
    {
        // User cancelled the dialog
    }

    private void confirmUpgrade(final UploadProgress item, DialogInterface dialog, int id)
    {
        // The deleted row stays on screen until the new list arrives.
        sdkManager.deleteFile(item.getTask());
        sdkManager.loadDownloadList();
    }

    @Override
    public void onFileDownloaded(UploadProgress item)
    {

    }

    @Override
    public MeetingTypes.OperationResult onDownloadListLoaded(List<FileItem> items)
    {
        // The list is cleared first, so a reload after a delete replaces the rows instead of
        // adding to them.
        fileItems.clear();
        for (FileItem item : items)
        {
            UploadProgress progress = new UploadProgress();
            // Each loaded file is shown as a finished entry: completed, selected and cancelled set
            // to true, failed set to false.
            progress.setCompleted(true);
            progress.setSelected(true);
            progress.setFailed(false);
            progress.setCancelled(true);
            progress.setTask(item);
            fileItems.add(progress);
        }
        fileAdapter.setFiles(fileItems);
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onShareListLoaded(int value, List<FileItem> vec)
    {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onFileListUpdated(List<FileItem> items)
    {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onStatusResult(int result)
    {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void initView()
    {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView titleText = findViewById(R.id.itc_tab_tv_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.me_file);
    }

    @Override
    public void initListeners()
    {
        // The listener is registered before loadDownloadList so that the reply reaches
        // onDownloadListLoaded.
        sdkManager.setParticipantListener(this);
        // fileItems is created before the load request, because onDownloadListLoaded clears and
        // fills it.
        fileItems = new ArrayList<>();
        sdkManager.loadDownloadList();
        ListView fileListView = findViewById(R.id.me_file_lv);
        fileAdapter = new FileListAdapter(this, fileItems);
        fileAdapter.setClickListener(this);
        fileListView.setAdapter(fileAdapter);
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only the back tab is handled; it closes the page.
        if (id == R.id.itc_tab_ll_back)
        {
            finish();
        }
    }
}
