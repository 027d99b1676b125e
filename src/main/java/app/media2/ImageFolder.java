/*
 * Lists local images and MP4 videos from MediaStore, either grouped into folders or one folder's
 * items at a time. Each query runs on a MultiTask background thread, and the result reaches a
 * listener on the main thread. The folder lists group rows by parent directory into ImageFolder
 * records, and the video folder list puts a "recently" entry first. The item loaders treat a
 * folder whose name equals that recently label as all items, and any other folder as its own
 * directory only. A null result, from no cursor or no rows, means the listener is not called,
 * while a null context or folder in the item loaders delivers an empty list.
 */
package app.media2;

import app.conference.page.media.adapter.MediaData.MediaItem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.branevia.conference.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图片文件夹对象，用于图片选择器目录显示.
 * <p>描述图片文件夹名称，顶上一张图片的绝对路径，文件夹中图片数量.
 */
public class ImageFolder {
    
    /**
     * For the video recent entry this is the recently label, not a directory name.
     */
    public String folderName;
    
    /**
     * The first path met for the folder. Because queries sort by modification date descending,
     * that is its most recently modified item.
     */
    public String topImagePath;
    
    /**
     * Set only by loadVideoFolders, to the _ID of the same row as topImagePath.
     */
    public long mediaId;
    
    /**
     * The directory that loadImages and loadVideos match paths against; for the video recent entry
     * it is the external storage root.
     */
    public File folder;
    
    /**
     * The number of query rows that fell into this folder.
     */
    public int imageCount;
    
    @Override
    public String toString() {
        return "ImageBean{" + "folderName='" + folderName + '\'' + ", topImagePath='" + topImagePath + '\''
               + ", imageCounts=" + imageCount + '}';
    }
    
    /**
     * With a null context the listener gets an empty list. With no cursor or no matching rows, it
     * is not called at all.
     */
    public static void loadImageFolders(final Context context, final OnFolderListLoaded listener) {
        new MultiTask<Void, Void, ArrayList<ImageFolder>>() {
            
            @Override
            public ArrayList<ImageFolder> doInBackground(Void... params) {
                ArrayList<ImageFolder> folders = new ArrayList<>();
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (context == null) {
                    return folders;
                }
                ContentResolver mContentResolver = context.getContentResolver();
                // A null projection returns every column. Only JPEG and PNG rows are selected,
                // newest first.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (mCursor == null) {
                    return null;
                }
                int count = mCursor.getCount();
                if (count == 0) {
                    mCursor.close();
                    return null;
                }
                // Keyed by absolute parent path. E.g. rows /a/1.jpg, /a/2.jpg, /b/3.png give /a
                // with count 2 and top 1.jpg, and /b with count 1.
                Map<String, ImageFolder> hashMap = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    mCursor.moveToPosition(i);
                    String topPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.imagePath = topPath;
                    File imageFolder = new File(topPath).getParentFile();
                    String folderAbPath = imageFolder.getAbsolutePath();
                    if (hashMap.containsKey(folderAbPath)) {
                        ImageFolder v = hashMap.get(folderAbPath);
                        v.imageCount++;
                    } else {
                        File f = new File(folderAbPath);
                        // A folder is added only if its directory exists. Because nothing is
                        // stored for a missing directory, each later row from it is checked again
                        // and skipped.
                        if (f.exists()) {
                            ImageFolder imageBean = new ImageFolder();
                            imageBean.folder = f;
                            imageBean.folderName = f.getName();
                            imageBean.imageCount = 1;
                            imageBean.topImagePath = topPath;
                            hashMap.put(folderAbPath, imageBean);
                        }
                    }
                }
                mCursor.close();
                // HashMap iteration has no set order, so folders are sorted neither by date nor by
                // name.
                Iterator<String> iterator = hashMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    folders.add(hashMap.get(k));
                }
                return folders;
            }
            
            @Override
            public void onPostExecute(ArrayList<ImageFolder> result) {
                // Runs on the main thread after doInBackground.
                super.onPostExecute(result);
                if (result == null)
                    return;
                listener.onFolderListLoaded(result);
            }
        }.executeTask();
    }
    
    public static void loadImages(final Context context, final ImageFolder folder, final OnImageListLoaded listener) {
        new MultiTask<Void, Void, ArrayList<MediaItem>>() {
            
            @Override
            public ArrayList<MediaItem> doInBackground(Void... params) {
                ArrayList<MediaItem> paths = new ArrayList<>();
                if (context == null || folder == null) {
                    return paths;
                }
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                
                final Cursor mCursor;
                // The recently label matches every image; any other folder narrows the query by
                // path.
                if (context.getString(R.string.file_upload_recently).equals(folder.folderName)) {
                    mCursor = mContentResolver.query(mImageUri, new String[] {MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                } else {
                    // 目录路径作为参数传入，避免路径中的引号破坏查询语句
                    mCursor = mContentResolver.query(mImageUri, new String[] {MediaStore.Images.Media.DATA},
                            "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
                            + "=?) AND " + MediaStore.Images.Media.DATA + " LIKE ?",
                            new String[] {"image/jpeg", "image/png", folder.folder.getAbsolutePath() + "%"},
                            MediaStore.Images.Media.DATE_MODIFIED + " desc");
                }
                if (mCursor == null) {
                    return null;
                }
                int count = mCursor.getCount();
                if (count == 0) {
                    mCursor.close();
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    mCursor.moveToPosition(i);
                    
                    // 路径
                    String path = mCursor.getString(0);
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.imagePath = path;
                    // The LIKE prefix also matches subfolders and longer sibling names, e.g. /x
                    // matches /x/y/1.jpg and /xy/2.jpg. This parent check keeps only files
                    // directly in /x.
                    if (context.getString(R.string.file_upload_recently).equals(folder.folderName)
                        || new File(path).getParentFile().getAbsolutePath().equals(folder.folder.getAbsolutePath()))
                        paths.add(mediaItem);
                }
                mCursor.close();
                return paths;
            }
            
            @Override
            public void onPostExecute(ArrayList<MediaItem> result) {
                super.onPostExecute(result);
                if (result == null)
                    return;
                listener.onImageListLoaded(result);
            }
        }.executeTask();
    }
    
    public static void loadVideoFolders(final Context context, final OnFolderListLoaded listener) {
        new MultiTask<Void, Void, ArrayList<ImageFolder>>() {
            
            @Override
            public ArrayList<ImageFolder> doInBackground(Void... params) {
                ArrayList<ImageFolder> folders = new ArrayList<>();
                // _ID is fetched along with DATA so each folder can keep a mediaId.
                String[] items = new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
                String selection = MediaStore.Video.Media.MIME_TYPE + " = ? ";
                String[] selArgs = {"video/mp4"};
                Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor mCursor = mContentResolver.query(mVideoUri, items, selection, selArgs,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (mCursor == null) {
                    return null;
                }
                int count = mCursor.getCount();
                if (count == 0) {
                    mCursor.close();
                    return null;
                }
                Map<String, ImageFolder> hashMap = new HashMap<>();
                boolean isFirst = true;
                for (int i = 0; i < count; i++) {
                    mCursor.moveToPosition(i);
                    String topPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long mediaId = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    // The first row, the newest video, becomes the recent entry at index 0. Its
                    // count is the whole row count and its folder is the external storage root.
                    // E.g. 5 videos in 2 directories give 3 entries, the first with count 5.
                    if (isFirst) {
                        isFirst = false;
                        ImageFolder imageBean = new ImageFolder();
                        imageBean.folder = Environment.getExternalStorageDirectory();
                        imageBean.topImagePath = topPath;
                        imageBean.imageCount = count;
                        imageBean.mediaId = mediaId;
                        imageBean.folderName = context.getString(R.string.file_upload_recently);
                        folders.add(0, imageBean);
                        // 最近的
                    }
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.imagePath = topPath;
                    File imageFolder = new File(topPath).getParentFile();
                    String folderAbPath = imageFolder.getAbsolutePath();
                    if (hashMap.containsKey(folderAbPath)) {
                        ImageFolder v = hashMap.get(folderAbPath);
                        v.imageCount++;
                    } else {
                        File f = new File(folderAbPath);
                        if (f.exists()) {
                            ImageFolder imageBean = new ImageFolder();
                            imageBean.folder = f;
                            imageBean.folderName = f.getName();
                            imageBean.imageCount = 1;
                            imageBean.topImagePath = topPath;
                            imageBean.mediaId = mediaId;
                            hashMap.put(folderAbPath, imageBean);
                        }
                    }
                }
                mCursor.close();
                // Directory entries follow the recent entry, in HashMap order.
                Iterator<String> iterator = hashMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    folders.add(hashMap.get(k));
                }
                return folders;
            }
            
            @Override
            public void onPostExecute(ArrayList<ImageFolder> result) {
                super.onPostExecute(result);
                if (result == null)
                    return;
                listener.onFolderListLoaded(result);
            }
        }.executeTask();
    }
    
    public static void loadVideos(final Context context, final ImageFolder folder, final OnImageListLoaded listener) {
        new MultiTask<Void, Void, ArrayList<MediaItem>>() {
            
            @Override
            public ArrayList<MediaItem> doInBackground(Void... params) {
                ArrayList<MediaItem> paths = new ArrayList<>();
                if (context == null || folder == null) {
                    return paths;
                }
                String[] items = new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
                // The default selection has two placeholders: mime type and path prefix.
                String selection = MediaStore.Video.Media.MIME_TYPE + "=?  AND " + MediaStore.Video.Media.DATA
                                   + " LIKE ?";
                String[] selArgs = new String[] {"video/mp4"};
                Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                final Cursor mCursor;
                // For the recently label the selection is swapped for the mime-only one, so it
                // fits the single-argument selArgs.
                if (context.getString(R.string.file_upload_recently).equals(folder.folderName)) {
                    selection = MediaStore.Video.Media.MIME_TYPE + " = ? ";
                    mCursor = mContentResolver.query(mVideoUri, items, selection, selArgs,
                            MediaStore.Images.Media.DATE_MODIFIED + " desc");
                } else {
                    // 目录路径作为参数传入，避免路径中的引号破坏查询语句
                    mCursor = mContentResolver.query(mVideoUri, items, selection,
                            new String[] {"video/mp4", folder.folder.getAbsolutePath() + "%"},
                            MediaStore.Images.Media.DATE_MODIFIED + " desc");
                }
                
                if (mCursor == null) {
                    return null;
                }
                int count = mCursor.getCount();
                if (count == 0) {
                    mCursor.close();
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    mCursor.moveToPosition(i);
                    
                    // Columns follow items: 0 is DATA and 1 is _ID.
                    String videoPath = mCursor.getString(0);
                    long videoId = mCursor.getLong(1);
                    MediaItem videoItem = new MediaItem();
                    // Videos fill videoPath and videoId, not imagePath.
                    videoItem.videoPath = videoPath;
                    videoItem.videoId = videoId;
                    // Same direct-child filter as loadImages, dropping prefix matches from
                    // subfolders.
                    if (context.getString(R.string.file_upload_recently).equals(folder.folderName)
                        || new File(videoPath).getParentFile().getAbsolutePath().equals(folder.folder.getAbsolutePath()))
                        paths.add(videoItem);
                }
                mCursor.close();
                return paths;
            }
            
            @Override
            public void onPostExecute(ArrayList<MediaItem> result) {
                super.onPostExecute(result);
                if (result == null)
                    return;
                listener.onImageListLoaded(result);
            }
        }.executeTask();
    }
    
    /**
     * Called on the main thread with a non-null list.
     */
    public interface OnFolderListLoaded {
        
        void onFolderListLoaded(ArrayList<ImageFolder> list);
    }
    
    /**
     * Used for both image and video item lists.
     */
    public interface OnImageListLoaded {
        
        void onImageListLoaded(ArrayList<MediaItem> list);
    }
    
}
