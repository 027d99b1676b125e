package com.branevia.activity.home;

import app.callback.IntListener;
import app.constants.AppConstants;
import app.model2.MediaItem;
import app.core.media.upload.adapter.ChannelManager;
import app.prefs.ToastUtil;
import app.util.FileUtils;
import app.util.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branevia.activity.BaseActivity;
import com.branevia.activity.SettingsLoginActivity;
import com.branevia.components.dialog.LoadingDialog;
import com.branevia.conference.phone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeUploadActivity extends BaseActivity implements
        View.OnClickListener, IntListener {

    public static final String EXTRA_PATH_URL = "path_url";
    private TextView renameView, fileNameText;
    private RelativeLayout functionLayout;
    private MediaItem selectedItem;
    private LoadingDialog loadingDialog;
    private File tempFile;
    private Uri tempUri;
    private GridView gridView;
    private ChannelManager adapter;
    // 拍照临时图片
    private static final String TEMP_PHOTO_NAME = "temp_photo.jpg";
    // startActivityForResult 的请求码
    private static final int REQUEST_VIDEO_CODE = 100003;
    private static final int REQUEST_CAMERA_CODE = 100004;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home_upload;
    }

    @Override
    public void initView() {
        ImageView backButton =  findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        functionLayout = findViewById(R.id.rl_but_function);
        renameView = findViewById(R.id.tv_rename);
        renameView.setOnClickListener(this);
        fileNameText = findViewById(R.id.tv_file_name);
        ImageButton videoButton = findViewById(R.id.photo_ib_video);
        videoButton.setOnClickListener(this);
        ImageButton photoButton = findViewById(R.id.photo_ib_phone);
        photoButton.setOnClickListener(this);
        Button uploadButton = findViewById(R.id.but_upload);
        uploadButton.setOnClickListener(this);
        gridView = findViewById(R.id.gv_home_video);
        adapter = new ChannelManager(this, new ArrayList<MediaItem>());
        try {
            ensureDirectory();
        } catch (IOException e) {
            Logger.error(getLocalClassName(), "初始文件失败" + e.toString());
        }
    }

    @Override
    public void initData() {
        sdkManager.setUploadListener(this);
        gridView.setAdapter(adapter);
        adapter.setOnItemActionListener(new ChannelManager.OnItemActionListener() {
            @Override
            public void onItemOpen(MediaItem item) {
                ToastUtil.openFile(getBaseContext(), item.getPath());
            }

            @Override
            public void onItemDelete(MediaItem item) {
                deleteItem(HomeUploadActivity.this, item);
            }

            @Override
            public void onItemSelected(MediaItem item) {
                setSelectedItem(HomeUploadActivity.this, item);
                showFileNameFromDialog(HomeUploadActivity.this, item.getName());
                if (getRenameView(HomeUploadActivity.this).getVisibility() == View.GONE) {
                    getRenameView(HomeUploadActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        loadFromIntent();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_rename) {
            showRenameDialog();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.photo_ib_video) {
            Intent intent = new Intent(HomeUploadActivity.this,
                    HomePhotoVideoActivity.class);
            startActivityForResult(intent, REQUEST_VIDEO_CODE);
        } else if (id == R.id.but_upload) {
            uploadFiles();
        } else if (id == R.id.photo_ib_phone) {
            takePhoto();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                Logger.error("", "已拍照，但拒绝了");
                deleteTempFile();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                saveCapturedPhoto(data);
                break;
            default:
                break;
        }
        adapter.clearSelection();
        reloadFiles();
        resetTitle();
    }


    /**
     * Check is login.
     */
    private void uploadFiles() {
        if (sdkManager.getRtmpStatus() == null) {
            startActivity(new Intent(this, SettingsLoginActivity.class));
            return;
        }
        if (adapter.getCount() <= 0) {
            ToastUtil.showToast(this, R.string.home_not_upload_file);
        } else if (showLoading()) {
            sdkManager.startUpload();
        }
    }

    private boolean showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            ToastUtil.showToast(this, R.string.upload_loading);
            return false;
        }
        return true;
    }

    private void showRenameDialog() {
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.itc_rename);
        builder.setView(editText);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onRenameCancelled(dialog, which));
        builder.setPositiveButton(R.string.determine,
                (dialog, which) -> onRenameConfirmed(editText, dialog, which));
        builder.show();
    }

    private void takePhoto() {
        tempFile = new File(AppConstants.StoragePath.GRID_TMP_DIR, TEMP_PHOTO_NAME);
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(HomeUploadActivity.this,
                    sdkManager.getAppName(), tempFile);
        } else {
            tempUri = Uri.fromFile(tempFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    private void setFileName(String fileName) {
        this.fileNameText.setText(fileName);
    }

    private void resetTitle() {
        if (renameView.getVisibility() == View.VISIBLE) {
            renameView.setVisibility(View.GONE);
        }
        fileNameText.setText(R.string.home_phone);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSelect(int result) {
        int messageId = R.string.file_upload_failed;
        if (result == 0) {
            messageId = R.string.file_upload_success;
        }
        String message = MessageFormat.format(
                getResources().getString(messageId), getResources().getString(R.string.home_phone));
        ToastUtil.showToast(this, message);
        reloadFiles();
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void confirmDelete(final MediaItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.is_delete_select_file);
        builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.error("", "");
                dialog.dismiss();
                FileUtils.deleteFile(item.getPath());
                HomeUploadActivity.getAdapter(HomeUploadActivity.this).clearSelection();
                HomeUploadActivity.refreshFileList(HomeUploadActivity.this);
                resetHeader(HomeUploadActivity.this);
            }
        });
        builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        dialog.show();
    }

    private void deleteTempFile() {
        tempFile = new File(AppConstants.StoragePath.GRID_TMP_DIR, TEMP_PHOTO_NAME);
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("", e.toString());
        }
    }

    private void loadFromIntent() {
        String pathUrl = getIntent().getStringExtra(EXTRA_PATH_URL);
        if (pathUrl != null) {
            Logger.error("", "" + pathUrl);
            List<MediaItem> files = FileUtils.listMedia(pathUrl);
            adapter.setData(files);
            adapter.notifyDataSetChanged();
            adapter.setEditable(false);
            functionLayout.setVisibility(View.GONE);
        } else {
            reloadFiles();
        }
    }

    private void ensureDirectory() throws IOException {
        File file = new File(AppConstants.StoragePath.GRID_TMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void saveCapturedPhoto(Intent data) {
        // A photo the camera wrote to the file is kept; the returned bitmap is for an empty file.
        if (data == null || data.getParcelableExtra("data") == null || tempFile != null && tempFile.length() > 0) {
            Logger.error(getLocalClassName(), "");
            tempFile = new File(AppConstants.StoragePath.GRID_TMP_DIR, TEMP_PHOTO_NAME);
            boolean exists = tempFile.exists();
            if (!exists) {
                return;
            }
        } else {
            Logger.error(getLocalClassName(), "");
            Bitmap bm = (Bitmap) data.getParcelableExtra("data");
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            OutputStream outputStream = null;
            try {
                if (tempFile == null) {
                    tempFile = new File(AppConstants.StoragePath.GRID_TMP_DIR, TEMP_PHOTO_NAME);
                }
                outputStream = new FileOutputStream(tempFile);
                bm.compress(format, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String photoName = AppConstants.StoragePath.GRID_TMP_DIR + System.currentTimeMillis() + ".jpg";
        boolean copied = app.audio.FileUtils.copyFile(tempFile.getAbsolutePath(), photoName);
        File file = tempFile;
        // A photo that wasn't copied stays in the temp file, which is listed, until the next one.
        if (copied) {
            file.delete();
        }
        file = null;
        tempFile = file;
    }

    private void reloadFiles() {
        String path = AppConstants.StoragePath.GRID_TMP_DIR;
        List<MediaItem> files = FileUtils.listMedia(path);
        Log.e(getLocalClassName(), "" + files.size());
        adapter.setData(files);
        adapter.notifyDataSetChanged();
    }

    private void renameFile(String oldName, String newName) {
        String path = AppConstants.StoragePath.GRID_TMP_DIR;
        FileUtils.renameFile(path, oldName, newName);
        reloadFiles();
        setFileName(newName);
    }

    private void onRenameConfirmed(EditText text, DialogInterface dialog, int which) {
        String rename = text.getText().toString().trim();
        Logger.error("", rename);
        if (selectedItem.getType() == 0) {
            renameFile(selectedItem.getName(), rename + "");
        } else if (selectedItem.getType() == 3) {
            renameFile(selectedItem.getName(), rename + "");
        }
        ToastUtil.hideSoftInput(this);
        dialog.dismiss();
    }

    private void onRenameCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        ToastUtil.hideSoftInput(this);
    }

    public static ChannelManager getAdapter(HomeUploadActivity activity) {
        return activity.adapter;
    }

    public static void resetHeader(HomeUploadActivity activity) {
        activity.resetTitle();
    }

    public static void refreshFileList(HomeUploadActivity activity) {
        activity.reloadFiles();
    }

    public static void showFileNameFromDialog(HomeUploadActivity activity, String fileName) {
        activity.setFileName(fileName);
    }

    public static void deleteItem(HomeUploadActivity activity, MediaItem item) {
        activity.confirmDelete(item);
    }

    public static MediaItem setSelectedItem(HomeUploadActivity activity, MediaItem item) {
        activity.selectedItem = item;
        return item;
    }

    public static TextView getRenameView(HomeUploadActivity activity) {
        return activity.renameView;
    }

}
