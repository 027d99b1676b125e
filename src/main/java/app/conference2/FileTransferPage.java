/*
 * Runs a three-tab file transfer screen inside a conference activity: a shared-file list, a
 * download list and an upload picker for local images or videos. All transfers go through the
 * inherited controller. The constructor binds the tab views, builds both list adapters and asks
 * the controller to load both lists. Results come back through onShareListLoaded and
 * onDownloadListLoaded, which rebuild shareFiles and downloadFiles. The tab methods set tabIndex,
 * which decides what remove confirmations and download-progress callbacks act on, and every dialog
 * button handler calls ToastUtil.applyFullScreen on the activity.
 */
package app.conference2;

import app.media2.ImageFolder;
import app.media2.AlbumHelper;
import app.media2.MultiTask;
import app.conference.page.media.adapter.AlbumListAdapter;
import app.conference.page.media.adapter.MediaData;
import app.model.FileItem;
import app.model.MeetingTypes;
import app.model2.UploadProgress;
import app.callback.RecordCallback;
import app.conference.adapter.FileListAdapter;
import app.prefs.ToastUtil;
import app.util.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.branevia.conference.phone.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener, file-row action listener and record callback; initAlbumViews
 * registers it with the controller as the record callback.
 */
public class FileTransferPage extends ConferenceEventHandler
        implements View.OnClickListener,FileListAdapter.OnFileActionListener, RecordCallback {

    /**
     * 传输列表
     */
    private TextView tabSharingText; // 传输
    private TextView tabDownloadText; // 下载
    private TextView tabUploadText; // 上传

    /**
     * Rebuilt by onShareListLoaded and read by onDownloadProgress, onFileUploaded and the
     * background upload task, so the list object created in showShareTab is kept and only its
     * contents are replaced.
     */
    private List<UploadProgress> shareFiles; // 传输数据
    /**
     * Rebuilt by onDownloadListLoaded and searched by file name in onFileDownloaded to decide
     * whether a download needs confirmation.
     */
    private List<UploadProgress> downloadFiles; // 下载数据
    private ListView shareListView; // 列表
    private ListView downloadListView; // 列表
    private FileListAdapter shareAdapter;
    private FileListAdapter downloadAdapter;

    private RelativeLayout uploadLayout;
    private GridView photoGrid;
    private TextView selectNumberText;
    private Button uploadButton;

    private RelativeLayout centerLayout;
    private TextView albumNameText;
    private ImageView albumArrow;

    private RelativeLayout albumLayout;
    private ListView albumListView;

    private RadioGroup selectRadioGroup;
    private RadioButton imgRadio, videoRadio;

    /**
     * 当前标签页
     */
    private int tabIndex = 0;

    /**
     * Set by showAlbumPanel and cleared by hideAlbumPanel; onClick reads it to decide whether a
     * tap on the centre title opens or closes the album panel.
     */
    public boolean albumShown = false;
    public AlbumHelper albumHelper = new AlbumHelper();
    /**
     * Position 0 is the recent-media folder that loadRecentMedia inserts, so album list positions
     * and showAlbumTitle indexes map straight into this list.
     */
    private final List<ImageFolder> imageAlbums = new ArrayList<>();
    private AlbumListAdapter albumAdapter;
    private MediaData mediaAdapter = null;

    /**
     * Besides picking images or videos, this chooses which album list showAlbumTitle reads and
     * whether uploadSelected takes imagePath or videoPath from each selected item.
     */
    private int albumIndex = 0;  //图片为0视频为1
    private final List<ImageFolder> videoAlbums = new ArrayList<>();

    /**
     * Starts true and is cleared on the first visit to the upload tab, so albumHelper.init and the
     * album loads it triggers run only once per page.
     */
    private boolean loadingFlag = true;


    /**
     * Values stored in tabIndex; confirmRemoveShare and onDownloadProgress compare against them.
     */
    private static final int TAB_SHARE = 0;
    private static final int TAB_DOWNLOAD = 1;
    private static final int TAB_UPLOAD = 2;

    public FileTransferPage(Activity activity) {
        // initAlbumViews has to run here, because it binds the views and creates the lists and
        // adapters that controller callbacks later fill.
        super(activity);
        initAlbumViews();
    }

    private void uploadFile(FileItem file, int fileId){
        // Passes true and the given file id to the controller; callers pass -1 for a new file and
        // an existing entry's id to overwrite it.
        MeetingTypes.UploadResult result = controller.uploadFile(file, true, fileId);
        // On any result other than SUCCESS a toast is built from a string chosen by cause:
        // NAME_TOO_LONG, SIZE_TOO_LONG, or a generic message for everything else. MessageFormat
        // puts the file name into the placeholder.
        if(result!=MeetingTypes.UploadResult.SUCCESS){
            String name = file.getName();
            String msg;
            if(result==MeetingTypes.UploadResult.NAME_TOO_LONG){
                msg = MessageFormat.format(activity.getResources().getString(
                        R.string.file_upload_failed_long), name);
            } else if(result==MeetingTypes.UploadResult.SIZE_TOO_LONG){
                msg = MessageFormat.format(activity.getResources().getString(
                        R.string.file_upload_failed_large), name);
            } else{
                msg = MessageFormat.format(activity.getResources().getString(
                        R.string.file_upload_failed), name);
            }
            ToastUtil.showToast(activity, msg);
        }
    }

    private void confirmUploadOverwrite(FileItem file, UploadProgress progress,
                                        DialogInterface dialog, int whichButton){
        // Uses the matching share entry's file id, so the upload targets that entry rather than
        // creating a new one with -1.
        uploadFile(file, progress.getTask().getFileId());
        ToastUtil.applyFullScreen(activity);
    }

    private void confirmDownloadFile(FileItem file, DialogInterface dialog, int whichButton){
        // Reached only after the user confirms downloading a file whose name already appears in
        // the download list.
        controller.sendFileItem(file);
        ToastUtil.applyFullScreen(activity);
    }

    private void confirmRemoveShare(UploadProgress progress,
                                    DialogInterface dialog, int whichButton){
        // The action depends on the open tab. On the share tab the file is removed by its id; on
        // the download tab it is deleted and the download list reloaded. On the upload tab nothing
        // is removed.
        if(tabIndex == TAB_SHARE){
            controller.removeShareFile(progress.getTask().getFileId(), true);

        } else if(tabIndex == TAB_DOWNLOAD){
            controller.deleteFile(progress.getTask());
            controller.loadDownloadList();
        }
        ToastUtil.applyFullScreen(activity);
    }

    private void dismissDialog(DialogInterface dialog, int whichButton){
        ToastUtil.applyFullScreen(activity);
    }

    private void showAlbums(List<ImageFolder> albums, int index){
        // The first call creates the adapter on the given list and ignores index. Later calls swap
        // in the list, pass index to setCount and refresh.
        if(albumAdapter==null){
            albumAdapter = new AlbumListAdapter(activity,albums);
            albumListView.setAdapter(albumAdapter);
        }else{
            albumAdapter.setCount(index);
            albumAdapter.setAlbums(albums);
            albumAdapter.notifyDataSetChanged();
        }
    }

    private void cancelDialog(DialogInterface dialog, int whichButton){
        ToastUtil.applyFullScreen(activity);
    }

    private void loadAlbums(){
        // Loads image folders asynchronously and appends them to imageAlbums without clearing. A
        // null result leaves the list and the album view unchanged.
        ImageFolder.loadImageFolders(activity, new ImageFolder.OnFolderListLoaded() {
            @Override
            public void onFolderListLoaded(ArrayList<ImageFolder> folders) {
                if(folders!=null){
                    imageAlbums.addAll(folders);
                    showAlbums(imageAlbums,0);
                }
            }
        });
    }

    private void dismissCancelDialog(DialogInterface dialog, int whichButton){
        ToastUtil.applyFullScreen(activity);
    }

    private void showSelectCount(int selected, int max){
        StringBuilder sb = new StringBuilder();
        // For example, 3 selected out of a maximum of 9 shows "3/9".
        sb.append(selected).append("/").append(max);
        selectNumberText.setText(sb.toString());
    }


    private void loadMediaAlbums(){
        // Only stores the video folders; they appear in the album list when the video radio button
        // is chosen.
        ImageFolder.loadVideoFolders(activity, new ImageFolder.OnFolderListLoaded() {
            @Override
            public void onFolderListLoaded(ArrayList<ImageFolder> folders) {
                if(folders!=null){
                    videoAlbums.addAll(folders);
                }
            }
        });
    }

    private void hideAlbumPanel(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // Fades the panel out, turns the arrow back from 180 to 360 degrees and holds
            // translationY at 0, all over 300 ms.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(albumLayout, "alpha", 1.0f, 0.0f);
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(albumArrow, "rotationX", 180f, 360f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(albumLayout, "translationY", 0f);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.playTogether(alphaAnimator,rotateAnimator,animator);
            set.start();
            // Hiding is deferred to the end of the animation so the fade stays visible; the
            // listener is attached right after start, before any frame runs.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    albumLayout.setVisibility(View.GONE);
                }
            });
        }else{
            albumLayout.setVisibility(View.GONE);
        }
        // The flag is cleared immediately, not when the animation ends, so a tap during the fade
        // is treated as "panel closed".
        albumShown =false;
    }

    private void showDownloadTab(){
        // Highlights only the download tab and shows only the download list; the list contents are
        // requested separately in onClick.
        tabIndex = TAB_DOWNLOAD;
        tabSharingText.setBackground(null);
        tabDownloadText.setBackground(ContextCompat.getDrawable(activity, 
                R.drawable.media_info_tab));
        tabUploadText.setBackground(null);
        shareListView.setVisibility(View.GONE);
        downloadListView.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.GONE);
    }

    private void showShareTab(){
        // Builds both lists and adapters, not just the share one. Each list is created before its
        // load request is sent, so callbacks that arrive later have a list to fill.
        shareFiles = new ArrayList<>();
        controller.loadShareList();
        shareListView = activity.findViewById(R.id.file_lv_share);
        shareAdapter = new FileListAdapter(activity, shareFiles);
        shareAdapter.setClickListener(this);
        shareListView.setAdapter(shareAdapter);

        downloadFiles = new ArrayList<>();
        controller.loadDownloadList();
        downloadListView = activity.findViewById(R.id.file_lv_download);
        downloadAdapter = new FileListAdapter(activity, downloadFiles);
        downloadAdapter.setClickListener(this);
        downloadListView.setAdapter(downloadAdapter);

        // Must follow the adapter setup, because initViews binds the upload-tab views that the tab
        // switch methods show and hide.
        initViews();
    }

    private void resetShareTab(){
        // Highlights only the share tab and shows only the share list; the list itself is reloaded
        // by onClick.
        tabIndex = TAB_SHARE;
        tabSharingText.setBackground(ContextCompat.getDrawable(activity,
                R.drawable.media_info_tab));
        tabDownloadText.setBackground(null);
        tabUploadText.setBackground(null);
        shareListView.setVisibility(View.VISIBLE);
        downloadListView.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.GONE);
    }

    private void initViews(){
        uploadLayout = activity.findViewById(R.id.file_ll_upload);
        uploadButton = activity.findViewById(R.id.file_upload_btn_upload);
        uploadButton.setOnClickListener(this);

        selectNumberText = activity.findViewById(R.id.file_select_number);

        centerLayout = activity.findViewById(R.id.rl_center);
        centerLayout.setOnClickListener(this);
        albumNameText = activity.findViewById(R.id.tv_album_name);

        albumArrow = activity.findViewById(R.id.iv_showalbum);
        
        albumLayout = activity.findViewById(R.id.rl_album);
        albumLayout.setOnClickListener(this);
        albumListView = activity.findViewById(R.id.lv_albumlist);

        photoGrid = activity.findViewById(R.id.gv_photo);
        // The grid starts empty and is filled later by loadRecentMedia or an album load.
        mediaAdapter = new MediaData(activity, new ArrayList<>());
        photoGrid.setAdapter(mediaAdapter);
        // Each change in selection updates the "selected/max" counter below the grid.
        mediaAdapter.setSelectListener(new MediaData.MediaSelectListener() {
            @Override
            public void onSelectCountChanged(int selected, int max) {
                showSelectCount(selected,max);
            }
        });

        imgRadio = activity.findViewById(R.id.img_rb);
        videoRadio = activity.findViewById(R.id.video_rb);
        selectRadioGroup = activity.findViewById(R.id.select_rg);
        selectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching media type sets albumIndex, loads the first album of that type into
                // the grid, swaps the album list and sets the title from album 0. Any other
                // checked id returns early, so the title stays unchanged.
                if(checkedId==R.id.img_rb){
                    albumIndex = 0;
                    mediaAdapter.setMediaType(albumIndex);
                    loadAlbumMedia(0);
                    showAlbums(imageAlbums,0);
                }else if(checkedId==R.id.video_rb){
                    albumIndex = 1;
                    mediaAdapter.setMediaType(albumIndex);
                    loadVideoMedia(0);
                    showAlbums(videoAlbums,1);
                }else{
                    return;
                }
                showAlbumTitle(0);
            }
        });
    }

    private void loadUploadAlbums(){
        // The flag is cleared before init starts, so repeat visits to the upload tab do not start
        // a second load while the first is still running.
        if(loadingFlag){
            loadingFlag =false;
            albumHelper.init(activity, new AlbumHelper.AlbumHelperListener() {
                @Override
                public void onLoadFinished() {
                    // These three loads start together and finish in any order; loadRecentMedia
                    // inserts at index 0 while loadAlbums appends, so the recent folder stays
                    // first whichever finishes first.
                    loadRecentMedia();
                    loadAlbums();
                    loadMediaAlbums();
                    albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The title is updated only when the position is within imageAlbums,
                            // and that list is checked in both image and video mode.
                            if(imageAlbums!=null&&position<imageAlbums.size()){
                                if(imageAlbums.get(position)!=null){
                                    showAlbumTitle(position);
                                }
                            }
                            albumShown = false;
                            hideAlbumPanel();
                            // The position is used as an index into the album list of the current
                            // media type.
                            if(albumIndex==0){
                                loadAlbumMedia(position);
                            }else{
                                loadVideoMedia(position);
                            }
                        }
                    });
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }
    }

    private void showUploadTab(){
        // Shows only the upload panel; album data is loaded separately, once, by loadUploadAlbums.
        tabIndex = TAB_UPLOAD;
        tabSharingText.setBackground(null);
        tabDownloadText.setBackground(null);
        tabUploadText.setBackground(ContextCompat.getDrawable(activity, 
                R.drawable.media_info_tab));
        shareListView.setVisibility(View.GONE);
        downloadListView.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.VISIBLE);
    }

    private void initAlbumViews(){
        // Registers this page with the controller for record callbacks before any list load is
        // requested in showShareTab.
        controller.setRecordCallback(this);
        activity.findViewById(R.id.file_rl_back).setOnClickListener(this); // 返回

        activity.findViewById(R.id.file_ll_tabbar_sharing).setOnClickListener(this);
        activity.findViewById(R.id.file_ll_tabbar_download).setOnClickListener(this);
        activity.findViewById(R.id.file_ll_tabbar_upload).setOnClickListener(this);

        tabSharingText = activity.findViewById(R.id.file_tv_tabbar_sharing);
        tabDownloadText = activity.findViewById(R.id.file_tv_tabbar_download);
        tabUploadText = activity.findViewById(R.id.file_tv_tabbar_upload);

        showShareTab();
    }


    private void showAlbumTitle(int albumIndex) {
        // The parameter shadows the field: the field albumIndex picks the image or video list and
        // the parameter indexes into it. An empty list shows the "recently" label instead.
        if(this.albumIndex==0){
            if(imageAlbums.size()>0){
                albumNameText.setText(imageAlbums.get(albumIndex).folderName);
            }else{
                albumNameText.setText(R.string.file_upload_recently);
            }
        }else{
            if(videoAlbums.size()>0){
                albumNameText.setText(videoAlbums.get(albumIndex).folderName);
            }else{
                albumNameText.setText(R.string.file_upload_recently);
            }
        }
    }

    private void loadRecentMedia(){
        // Loads all media into the grid and builds a folder entry for it. The entry uses the
        // external storage root as its folder, the first item as its cover and the item count as
        // its size, and goes first in imageAlbums.
        MediaData.loadAllMedia(activity, new MediaData.MediaLoadListener() {
            @Override
            public void onMediaLoaded(ArrayList<MediaData.MediaItem> mediaItems) {
                // A null or empty result leaves the grid and the album list untouched.
                if(mediaItems==null||mediaItems.size()==0) return;

                mediaAdapter.items.clear();
                mediaAdapter.items.addAll(mediaItems);
                mediaAdapter.notifyDataSetChanged();
                ImageFolder folder = new ImageFolder();
                File file = Environment.getExternalStorageDirectory();
                folder.folder = file;
                folder.topImagePath = mediaItems.get(0).imagePath;
                folder.imageCount = mediaItems.size();
                folder.folderName = activity.getString(R.string.file_upload_recently);
                imageAlbums.add(0,folder);
                if(albumAdapter!=null)
                    albumAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadAlbumMedia(int index){
        // With no image albums loaded yet, a null folder is passed to ImageFolder.loadImages.
        ImageFolder folder = imageAlbums.size()>0?imageAlbums.get(index):null;
        ImageFolder.loadImages(activity, folder, new ImageFolder.OnImageListLoaded() {
            @Override
            public void onImageListLoaded(ArrayList<MediaData.MediaItem> images) {
                // Replaces the grid contents with the new album and clears the selection, so the
                // counter is reset to 0/9.
                mediaAdapter.items.clear();
                mediaAdapter.items.addAll(images);
                mediaAdapter.notifyDataSetChanged();

                mediaAdapter.getSelectedItems().clear();
                showSelectCount(0,9);
            }
        });
    }

    /**
     * 显示相册panel,带动画
     */
    private void showAlbumPanel() {
        // Makes the panel visible before animating, so the fade from 0 to 1 can be seen while the
        // arrow turns from 0 to 180 degrees.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            albumLayout.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(albumLayout, "alpha", 0.0f, 1.0f);
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(albumArrow, "rotationX", 0f, 180f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(albumLayout, "translationY", 0f);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.playTogether(alphaAnimator,rotateAnimator,animator);
            set.start();
        }else{
            albumLayout.setVisibility(View.VISIBLE);
        }
        albumShown =true;
    }

    private void loadVideoMedia(int index){
        // Same as loadAlbumMedia, but reads videoAlbums and loads videos; an empty list passes a
        // null folder.
        ImageFolder folder = videoAlbums.size()>0?videoAlbums.get(index):null;
        ImageFolder.loadVideos(activity, folder, new ImageFolder.OnImageListLoaded() {
            @Override
            public void onImageListLoaded(ArrayList<MediaData.MediaItem> images) {
                mediaAdapter.items.clear();
                mediaAdapter.items.addAll(images);
                mediaAdapter.notifyDataSetChanged();

                mediaAdapter.getSelectedItems().clear();
                showSelectCount(0,9);
            }
        });
    }

    /**
     * 上传选中的图片或视频
     */
    private void uploadSelected(){
        //要获取已选中的图片数据
        HashSet<MediaData.MediaItem> selected= mediaAdapter.getSelectedItems();
        // An empty selection shows a toast and starts no task.
        if(selected.size()>0){
            new MultiTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {

                    // 只上传传输列表中没有的文件
                    // 为每个图片视频匹配一个FileItem,调用上传文件
                    List<FileItem> list = new ArrayList();

                    Iterator<MediaData.MediaItem> iterator = selected.iterator();
                    while (iterator.hasNext()) {
                        MediaData.MediaItem next = iterator.next();
                        File imagePath;
                        // albumIndex is read while the task runs, so the path type follows the
                        // media type selected at that moment.
                        if (albumIndex == 0) {
                            imagePath = new File(next.imagePath);
                        } else {
                            imagePath = new File(next.videoPath);
                        }

                        // A file is skipped when any share entry has the same file name; only the
                        // name is compared, not the path or size.
                        boolean isShare=true;
                        for(UploadProgress progress: shareFiles){
                            String targetName = progress.getTask().getName();
                            if(targetName.equals(imagePath.getName())){
                                isShare=false;
                                break;
                            }
                        }

                        if(isShare){
                            try {
                                FileItem item = new FileItem();
                                item.setName(imagePath.getName());
                                item.setSize(imagePath.length());
                                item.setPath(imagePath.getAbsolutePath());
                                list.add(item);
                            } catch(Exception e) {
                                Logger.error("文件错误",e.toString());
                            }
                        }
                    }

                    // Each collected file goes to the controller with id -1, as a new upload; the
                    // result returned by uploadFile is not checked here.
                    for (int i=0;i<list.size();i++) {
                        FileItem next = list.get(i);
                        controller.uploadFile(next,true,-1);
                    }

                    mediaAdapter.getSelectedItems().clear();//这里做当上传完成后清除已勾选列表
                    return null;
                }

                @Override
                public void onPreExecute() {

                    // Runs before the background work, so the counter shows 0/9 and the grid
                    // redraws even though the selection is cleared only when the task finishes.
                    showSelectCount(0,9);
                    mediaAdapter.notifyDataSetChanged();
                    super.onPreExecute();
                }
            }.executeTask();
        }else{
            Toast.makeText(activity,"请选择上传文件",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public MeetingTypes.OperationResult onDownloadProgress(MeetingTypes.TaskStatus status, String downloadUrl,
                                                           long progress, String path, String name) {
        // Progress is applied only while the share tab is open; otherwise the event is dropped and
        // SUCCESS is still returned.
        if(tabIndex != TAB_SHARE){
            return MeetingTypes.OperationResult.SUCCESS;
        }
        UploadProgress progressData = null;
        // The entry is matched by download URL; with no match nothing changes.
        for(UploadProgress p: shareFiles){
            if(p.getTask().getDownloadUrl().equals(downloadUrl)){
                progressData = p;
                break;
            }
        }
        if(progressData == null){
            return MeetingTypes.OperationResult.SUCCESS;
        }
        // START marks the entry as transferring and PROGRESS stores the value. FINISHED shows a
        // toast, clears the transferring state, marks the entry selected and reloads both lists.
        // EXCEPTION shows a toast and reloads both lists.
        if(status == MeetingTypes.TaskStatus.START){
            progressData.setUploading(true);

        } else if(status == MeetingTypes.TaskStatus.PROGRESS){
            progressData.setProgress(progress);

        } else if(status == MeetingTypes.TaskStatus.FINISHED){
            String msg = MessageFormat.format(activity.getResources().getString(
                    R.string.file_download_success), name);
            ToastUtil.showToast(activity, msg);
            progressData.setUploading(false);// 重置状态
            progressData.setSelected(true);
            controller.loadDownloadList();// 重新加载下载列表
            controller.loadShareList();

        } else if(status == MeetingTypes.TaskStatus.EXCEPTION){
            String msg = MessageFormat.format(activity.getResources().getString(
                    R.string.file_download_failed), name);
            ToastUtil.showToast(activity, msg);
            controller.loadDownloadList();
            controller.loadShareList();
        }
        // The adapter is refreshed for every matched event; the method returns SUCCESS on every
        // path.
        shareAdapter.setFiles(shareFiles);
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void onFileOpened(UploadProgress progress) {
        // Opening a file only shows its path in a toast.
        ToastUtil.showToast(activity, progress.getTask().getPath());
    }

    @Override
    public void onFileRemoved(UploadProgress progress) {
        // Removal waits for the user to confirm; confirmRemoveShare then acts based on the tab
        // open at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.label_remove_confim);
        builder.setPositiveButton(R.string.determine, (dialog, which) -> confirmRemoveShare(progress, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog,which));
        builder.show();
    }

    @Override
    public MeetingTypes.OperationResult onUploadResult(int resultCode, String name) {
        // A nonzero code shows the mapped error message. Zero shows a success toast with the file
        // name and reloads the download list. Both paths defer to the superclass for the return
        // value.
        if(resultCode!=0){
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(resultCode));
        } else{
            String msg = MessageFormat.format(activity.getResources().getString(
                    R.string.file_upload_success), name);
            ToastUtil.showToast(activity, msg);
            controller.loadDownloadList();// 重新加载下载列表
        }
        return super.onUploadResult(resultCode, name);
    }

    @Override
    public void onFileUploaded(UploadProgress progress) {
        FileItem file = progress.getTask();
        // If a shared file has the same name, the user is asked to confirm, and the overwrite
        // reuses that entry's id. Otherwise the file is uploaded as new with -1.
        if(shareFiles!=null && !shareFiles.isEmpty()){
            for (UploadProgress item: shareFiles) {
                String name = file.getName();
                if (item.getTask().getName().equals(name)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.tips);
                    builder.setMessage(R.string.file_upload_confirm);
                    builder.setPositiveButton(R.string.determine, (dialog, which) -> confirmUploadOverwrite(file,item,dialog,which))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> dismissCancelDialog(dialog,which));
                    builder.show();
                    // Only the first name match opens a dialog; returning here keeps the direct
                    // upload below from also running.
                    return;
                }
            }
        }
        uploadFile(file, -1);
    }

    @Override
    public void onFileDownloaded(UploadProgress progress) {
        FileItem file = progress.getTask();
        // If the download list already has a file with the same name, the user must confirm;
        // otherwise the file goes straight to controller.sendFileItem.
        if(downloadFiles!=null && !downloadFiles.isEmpty()){
            for (UploadProgress item: downloadFiles) {
                if (item.getTask().getName().equals(file.getName())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.tips);
                    builder.setMessage(R.string.file_download_confirm);
                    builder.setPositiveButton(R.string.determine, (dialog, which) -> confirmDownloadFile(file,dialog,which))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog,which));
                    builder.show();
                    return;
                }
            }
        }
        controller.sendFileItem(file);
    }

    @Override
    public MeetingTypes.OperationResult onDownloadListLoaded(List<FileItem> files) {
        // Rebuilds the list in place, so the adapter and other readers keep the same list object.
        // Each entry is flagged completed, selected and failed.
        downloadFiles.clear();
        for(FileItem f: files){
            UploadProgress task = new UploadProgress();
            task.setCompleted(true);
            task.setSelected(true);
            task.setFailed(true);
            task.setTask(f);
            downloadFiles.add(task);
        }
        downloadAdapter.setFiles(downloadFiles);
        return super.onDownloadListLoaded(files);
    }

    @Override
    public MeetingTypes.OperationResult onShareListLoaded(int resultCode, List<FileItem> files) {
        // On a nonzero code the old share list is kept and only an error toast is shown. On
        // success the list is rebuilt in place, with each entry flagged completed only.
        if(resultCode!=0){
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(resultCode));
        } else{
            shareFiles.clear();
            for(FileItem f: files){
                UploadProgress task = new UploadProgress();
                task.setCompleted(true);
                task.setTask(f);
                shareFiles.add(task);
            }
            shareAdapter.setFiles(shareFiles);
        }
        return super.onShareListLoaded(resultCode, files);
    }

    @Override
    public MeetingTypes.OperationResult onStatusResult(int resultCode) {
        // A successful status triggers a share-list reload, which arrives through
        // onShareListLoaded.
        if(resultCode!=0){
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(resultCode));
        } else{
            controller.loadShareList();
        }
        return super.onStatusResult(resultCode);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The order of the two rl_center branches matters. The first opens the panel only when it
        // is hidden; the second then catches a centre tap while the panel is shown, and any tap on
        // the panel overlay, and closes it.
        if (id == R.id.file_rl_back) {//back
            refreshView();//返回

        } else if (id == R.id.file_ll_tabbar_sharing) {
            resetShareTab();
            controller.loadShareList();

        } else if (id == R.id.file_ll_tabbar_download) {
            showDownloadTab();
            controller.loadDownloadList();

        } else if (id == R.id.file_ll_tabbar_upload) {
            showUploadTab();
            loadUploadAlbums();

        } else if (id == R.id.rl_center && !albumShown) {
            showAlbumPanel();
        } else if (id == R.id.rl_album || id == R.id.rl_center) {
            hideAlbumPanel();
        } else if (id == R.id.file_upload_btn_upload) {//上传
            uploadSelected();
        }
    }
}
