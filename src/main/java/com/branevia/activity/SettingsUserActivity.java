/*
 * The profile screen for the logged-in user. It shows the avatar, nickname, phone or email and
 * account, and offers logout, password change and a new avatar. The avatar dialog launches the
 * camera or the gallery. onActivityResult turns either result into the shared temp file and sends
 * it through sdkManager.updateUser. onUserModified then reports the outcome and re-reads the
 * profile through initListeners. The screen registers as a user listener in initListeners and
 * again in onRestart, and it closes when no user is logged in or on logout.
 */
package com.branevia.activity;

import app.callback.ItemService;
import app.model.MeetingTypes.OperationResult;
import app.model.VcsUser;
import app.prefs.ToastUtil;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branevia.conference.phone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingsUserActivity extends BaseActivity implements View.OnClickListener, ItemService {

    /**
     * The camera and gallery paths share one file name in sdkManager.getFileDir(), so each new
     * avatar overwrites the last one.
     */
    private final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * These request codes are what onActivityResult switches on; any other code falls through with
     * no action.
     */
    private final static int REQUEST_CAPTURE = 1; // 启动拍照
    private final static int REQUEST_PICK = 2; // 启动相册

    private ImageView headerView;
    private TextView nameView, phoneView, accountView;
    /**
     * A new dialog is created on every showPhotoDialog call, and each of its buttons cancels it
     * from onClick.
     */
    private Dialog photoDialog;
    /**
     * Shared between takePhoto and onActivityResult, and null until a camera or gallery flow sets
     * it.
     */
    private File photoFile;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_user;
    }

    @Override
    public void initView() {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_login);
    }

    @Override
    public void initData() {
        findViewById(R.id.user_rl_header).setOnClickListener(this);
        headerView = findViewById(R.id.user_iv_header);
        nameView = findViewById(R.id.user_tv_name);
        phoneView = findViewById(R.id.user_tv_phone);
        accountView = findViewById(R.id.user_tv_account);
        findViewById(R.id.user_rl_password).setOnClickListener(this);
        findViewById(R.id.user_btn_logout).setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        sdkManager.addUserListener(this); // 开始监听账号更新
        // Runs again after every successful edit through onUserModified, so it re-reads all fields
        // and calls addUserListener again. With no user, the screen closes before any field is
        // touched.
        VcsUser currentUser = sdkManager.getRtmpStatus();
        if (currentUser == null){
            finish();
            return;
        }
        // The avatar is replaced only when a bitmap exists; otherwise the layout's default image
        // stays.
        Bitmap bitmap = currentUser.getBitmap();
        if (bitmap != null){
            headerView.setImageBitmap(bitmap);
        }
        nameView.setText(currentUser.getNickname());
        phoneView.setText(currentUser.getPhoneOrEmail());
        accountView.setText(currentUser.getAccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_btn_logout:
                // This screen does not close here; it closes when onLogout is called back.
                sdkManager.logout(true);
                break;
            case R.id.user_rl_password:
                startActivity(new Intent(this,SettingsUserPasswordActivity.class));
                break;
            case R.id.user_rl_header:
                showPhotoDialog();
                break;
            case R.id.photo_btn_phone:
                // The gallery is launched first and the sheet is then dismissed.
                pickFromGallery();
                photoDialog.cancel();
                break;
            case R.id.photo_btn_photo:
                takePhoto();
                // falls through to close the dialog
            case R.id.photo_btn_cancel:
                photoDialog.cancel();
                break;
            case R.id.itc_tab_ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void takePhoto() {
        // Any old file is deleted and an empty one created, so a non-empty file after capture
        // shows the camera wrote to it. Errors are only printed, and the camera is still launched.
        photoFile = new File(sdkManager.getFileDir(),TEMP_PHOTO_FILE_NAME);
        try {
            if (photoFile.exists()) {
                photoFile.delete();
            }
            photoFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(this,
                    sdkManager.getAppName(),photoFile);
        } else {
            photoURI = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or capture returns with no update and leaves the temp file as
        // it is.
        if (resultCode != RESULT_OK) {
            return;
        }

        VcsUser user;
        switch (requestCode) {
            case REQUEST_CAPTURE: // 拍照
                if (sdkManager.getRtmpStatus().getUserId() == null) {
                    ToastUtil.showToast(this, R.string.user_user_id_unexisted);
                    return;
                }
                // With EXTRA_OUTPUT set, camera apps usually return no data and write to the file,
                // so the temp file is used, and a returned bitmap only when the file stayed empty.
                if (null == data || data.getParcelableExtra("data") == null || photoFile != null && photoFile.length() > 0) { // 调用照相机没有得到Bundle
                    // Reached when data is null, has no "data" extra, or the temp file is
                    // non-empty, since && binds before ||. The path is rebuilt because photoFile
                    // may be null here, and nothing is sent if the file is missing.
                    photoFile = new File(sdkManager.getFileDir(),TEMP_PHOTO_FILE_NAME);
                    if (!photoFile.exists()){
                        return;
                    }
                } else { // 调用拍照保存图像
                    // A bitmap returned in the intent is written to the temp file as a quality-100
                    // JPEG, replacing its contents.
                    Bitmap mBitmap = (Bitmap) data.getParcelableExtra("data");
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    try {
                        if (photoFile == null) {
                            photoFile = new File(sdkManager.getFileDir(),TEMP_PHOTO_FILE_NAME);
                        }
                        OutputStream stream = new FileOutputStream(photoFile);
                        mBitmap.compress(format, 100, stream);
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both paths send a VcsUser that carries only the file; the outcome arrives later
                // in onUserModified.
                user = new VcsUser();
                user.setFile(photoFile);
                sdkManager.updateUser(user);
                break;
            case REQUEST_PICK: // 相册获取
                // A null intent means there is no picked URI, so nothing is sent.
                if (null == data) {
                    return;
                }
                Uri originalUri = data.getData();
                ContentResolver cr = getContentResolver();

                try {
                    // 文件转换
                    photoFile = new File(sdkManager.getFileDir(),TEMP_PHOTO_FILE_NAME);
                    InputStream inputStream = cr.openInputStream(originalUri);
                    OutputStream outputStream = new FileOutputStream(photoFile);
                    int bytesRead = 0;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream, and only bytesRead bytes are written, so a
                    // final short chunk is copied exactly.
                    while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                user = new VcsUser();
                user.setFile(photoFile);
                sdkManager.updateUser(user);
                break;
        }
    }

    /**
     * Builds a full-width sheet: lp.y is set to the display height, which places it at the bottom.
     * A touch outside cancels it.
     */
    private void showPhotoDialog() {
        View view = View.inflate(this, R.layout.dialog_spinner_photo, null);
        view.findViewById(R.id.photo_btn_phone).setOnClickListener(this);
        view.findViewById(R.id.photo_btn_photo).setOnClickListener(this);
        view.findViewById(R.id.photo_btn_cancel).setOnClickListener(this);
        photoDialog = new Dialog(this, R.style.dialog_spinner_theme);
        photoDialog.setContentView(view, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Window mWindow = photoDialog.getWindow();
        mWindow.setWindowAnimations(R.style.dialog_spinner_animation);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        lp.y = point.y;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        photoDialog.onWindowAttributesChanged(lp);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();
    }

    @Override
    public OperationResult onUserModified(int errorCode, VcsUser user) {
        int text;
        if (errorCode != 0){
            text = ToastUtil.getErrorMessage(errorCode);
            ToastUtil.showToast(this,text);
            return OperationResult.SUCCESS;
        }
        text =  R.string.user_modify_success;
        ToastUtil.showToast(this,text);
        initListeners();
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onUserLoaded(int m, VcsUser muc) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onUserStatus(int status, int msg, int param) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onLogout(int state) {
        // The screen closes before the base handling's result is returned.
        finish();
        return super.onLogout(state);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onRestart() {
        // Re-adds this screen as a user listener when it comes back to the foreground; the null
        // check skips this if sdkManager is not set.
        if (sdkManager != null) sdkManager.addUserListener(this);
        super.onRestart();
    }
}
