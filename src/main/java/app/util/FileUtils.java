/*
 * Static helpers for the app's local files: listing the grid folder, scanning a folder for media,
 * renaming, deleting files and directory trees, joining MP4 clips, and formatting millisecond
 * timestamps as dates, plus a screen-width and a browser helper. Listing builds FileItem entries
 * whose names come from formatTimestamp, while listMedia builds typed MediaItem entries with
 * thumbnails. The two tree deleters recurse through deleteFile and stop at the first failure. The
 * keep-root variant also spares directories whose path contains tmp, and the grid folder itself.
 */
package app.util;

import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.FileItem;
import app.model2.MediaItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    /**
     * 获取屏幕的宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Activity context) {
        // Fills the metrics from the activity's default display, so the result is that display's
        // width in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //宽度
        return metrics.widthPixels;
    }

    /**
     * 返回GRID_DIR目录下除tmp外的所有文件信息，名称为文件名时间戳格式化后的时间
     *
     * @return
     */
    public static List<FileItem> listLocalFiles() throws IOException {
        List<FileItem> result = new ArrayList<FileItem>();
        // GRID_DIR is joined to file names by plain string concatenation below, so it has to end
        // with a separator.
        File file = new File(AppConstants.StoragePath.GRID_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        String[] fileArray = file.list();
        // Walks the names backwards, so the result is the reverse of the order list() returns,
        // with the tmp entry skipped. Names that are millisecond timestamps become dates; all
        // other names keep the raw file name.
        for (int i = fileArray.length - 1; i >= 0; i--) {
            String filename = fileArray[i];
            if ("tmp".equals(filename)) {
                continue;
            }
            FileItem item = new FileItem();
            item.setName(formatTimestamp( filename));
            item.setPath(AppConstants.StoragePath.GRID_DIR + filename);
            result.add(item);
        }
        return result;
    }

    /**
     * 访问网页
     *
     * @param context
     */
    public static void openBrowser(Context context) {
        // Hands a fixed web address to the system's ACTION_VIEW handler.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://www.baidu.com");
        intent.setData(uri);
        context.startActivity(intent);
    }


    /**
     * 文件重命名
     * @param path 原始文件的父级路径
     * @param oldname 原始文件名
     * @param newname 重命名之后的文件名
     */
    public static void renameFile(String path, String oldname, String newname) {
        Logger.error("文件重命名传递参数path：",path);
        Logger.error("文件重命名传递参数oldName：",oldname);
        Logger.error("文件重命名传递参数newName：",newname);
        //判断外部存储是否存在
        String errorMsg;
        // The rename only proceeds when the external storage root and the source file both exist;
        // otherwise one of two failure codes is logged.
        if(Environment.getExternalStorageDirectory().exists()){
            File f1 = new File(path,oldname);
            File f2 = new File(path,newname);
            if(f1.exists()){
                Logger.error("文件重命名","成功");
                f1.renameTo(f2);
                return;
            }else{
                errorMsg ="失败1";
            }
        }else{
            errorMsg ="失败2";
        }
        Logger.error("文件重命名",errorMsg);
    }


    /**
     * 合并文件
     * @param files 需要合并文件的绝对路径
     * @param newName 合并成功后文件绝对路径
     * @throws IOException
     */
    public static void mergeMp4Files(List<String> files, String newName) throws IOException {
        ArrayList<Movie> movies = new ArrayList<Movie>();

        // Each path is parsed in full before any track is split out; an unreadable file throws
        // IOException and nothing is written.
        for (String file : files) {
            movies.add(MovieCreator.build( file) );
        }

        List<Track> audioTracks = new LinkedList<Track>();
        List<Track> videoTracks = new LinkedList<Track>();

        Movie result;
        for (Movie movie : movies) {
            for (Track track : movie.getTracks()  ) {
                // Tracks are sorted by handler type, and tracks with any other handler are
                // dropped.
                if ("soun".equals(track.getHandler())) {
                    audioTracks.add(track);
                }
                if ("vide".equals(track.getHandler())) {
                    videoTracks.add(track);
                }
            }
        }

        result = new Movie();

        // Appending keeps the input order, so the joined clip plays file 1, then file 2, and so
        // on; a kind absent from every input gets no track.
        if(!audioTracks.isEmpty()) {
            // 将所有音频轨道拼接成一个 AppendTrack 对象
            result.addTrack(new AppendTrack(   audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (!videoTracks.isEmpty()) {
            result.addTrack(new AppendTrack(     videoTracks.toArray(new Track[videoTracks.size()])));
        }

        Container isoLayer = new DefaultMp4Builder().build(result);

        /**
         * 获得合成 MP4 文件存放的位置路径信息
         */
        FileChannel fc = new RandomAccessFile(String.format(newName), "rwd").getChannel();
        isoLayer.writeContainer(fc);
        fc.close();
    }


    /**
     * 删除目录（文件夹）以及目录下的文件 sPath: 被删除目录的文件路径
     *
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // Adding the separator lets a plain directory name and one ending in a separator be
            // handled alike.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Files go through deleteFile and subdirectories recurse; the first failure stops the
        // loop, and the method returns false with the directory partly emptied.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除目录（文件夹）以及目录下的文件 sPath: 被删除目录的文件路径
     * 路径含tmp的子目录跳过；路径为GRID_DIR时保留该目录本身，只删除其下内容
     *
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectoryKeepRoot(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else {
                //路径含tmp的目录不删除
                if (files[i].getAbsolutePath().contains("tmp")) {
                    // A skipped directory stays, so its parent cannot be deleted and reports
                    // false, unless that parent is GRID_DIR.
                    continue;
                } else {
                    flag = deleteDirectoryKeepRoot(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
        }
        if (!flag){
            Logger.error("删除失败","----");
            return false;
        }
        // sPath already ends with a separator here, so this matches only when GRID_DIR is spelled
        // with a trailing separator; in that case the contents are gone and the folder itself
        // stays.
        if (sPath.equals(AppConstants.StoragePath.GRID_DIR)) {
            Logger.error("禁止删除该文件夹","-------------1");
            return true;
        }else{
            if ( dirFile.delete()) {
                Logger.error("删除地址A",sPath);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * 删除单个文件 sPath: 被删除文件的路径
     *
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    public static boolean deleteFileLogged(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且存在时只记录日志，不删除
        if (file.isFile() && file.exists()) {
            Logger.error("删除地址B",sPath);
            flag = true;
        }
        return flag;
    }

    public static boolean isEmpty(String string) {
        return string == null || ("".equals(string));
    }

    /**
     * Scanning is delegated to the audio package's collectFiles, and only the entries it adds to
     * the list are considered.
     */
    public static List<MediaItem> listMedia(String dir) {
        List<FileItem> list = new ArrayList<FileItem>();
        app.audio.FileUtils.collectFiles(new File(dir), list, null);
        List<MediaItem> arr = new ArrayList<MediaItem>();
        int index = 0;
        for (FileItem item : list) {
            int type = -1;
            String extension = item.getExtension();
            // Extensions are compared exactly, so JPG or Mp4 are skipped along with every other
            // kind.
            if ("txt".equals(extension)) {
                type = MediaItem.TYPE_TEXT;
            } else if ("jpg".equals(extension)) {
                type = MediaItem.TYPE_IMAGE;
            } else if ("mp3".equals(extension)) {
                type = MediaItem.TYPE_AUDIO;
            } else if ("mp4".equals(extension)) {
                type = MediaItem.TYPE_VIDEO;
            }

            if (type != -1) {
                MediaItem o = new MediaItem();
                o.setType(type);
                // index counts only accepted files, so a.txt, b.doc and c.jpg give items with
                // indexes 0 and 1.
                o.setIndex(index);
                o.setPath(item.getPath());
                o.setName(item.getName());
                // 解码文件作为缩略图
                o.setThumbnail(BitmapFactory.decodeFile( item.getPath() ));
                arr.add(o);

                ++index;
            }
        }

        return arr;
    }

    /**
     * 将时间戳转换为时间
     */
    public static String formatTimestamp(String s) {
        // Null or empty input gives an empty string.
        if (isEmpty(s)) {
            return "";
        }
        String res;
        try {
            // Uses the default locale and time zone, so the same stamp can show different
            // wall-clock times on different devices.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String setTime = "" + s;
            // The text must be whole milliseconds since the epoch; anything that does not parse is
            // returned unchanged, so file names that are not timestamps pass through.
            long lt = Long.parseLong(setTime);
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
        } catch (Exception e) {
            SystemUtils.logDebug("stampToDate..eee==>"+e.getMessage());
            return s;
        }
        return res;
    }
}
