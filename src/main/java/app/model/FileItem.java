/*
 * Holds one file's metadata for listing and selection, and fills in some fields as setters run.
 * setName takes the extension and uses it to set the category and whether the file can be
 * previewed. setSize keeps a formatted size text in step with the byte count. Until those setters
 * are called, the fields they fill stay null or false. setSource turns a position in FileSource
 * into its constant. The other fields, such as thumbnail, title and the selection flag, are plain
 * storage set by callers.
 */
package app.model;

import android.graphics.Bitmap;

import java.util.Locale;

import app.constants.SystemUtils;
import app.model.MeetingTypes.FileCategory;
import app.model.MeetingTypes.FileSource;

/**
 * @Description: 文件实体类
 */
public class FileItem {
    /**
     * Each list is one string of extensions joined by semicolons. setName tests membership with
     * String.contains on that whole string, so a match is a substring match; for example, "pptx"
     * is found inside OFFICE_EXTENSIONS.
     */
    private static final String WORD_EXTENSIONS = "doc;docx;txt";
    private static final String EXCEL_EXTENSIONS = "xls;xlsx";
    private static final String PPT_EXTENSIONS = "ppt;pptx";
    public static final String OFFICE_EXTENSIONS = "xls;xlsx;ppt;pptx;doc;docx;txt";
    private static final String MEDIA_EXTENSIONS = "avi;mp4;mov;mp3;ape";
    private static final String IMAGE_EXTENSIONS = "png;jpg;gif;bmp";
    private static final String APK_EXTENSION = "apk";
    public static final String INL_EXTENSION = "inl";
    /**
     * Combines the office, image and inl extensions. Media extensions and apk are not in this
     * string, so those files get previewable false.
     */
    private static final String PREVIEW_EXTENSIONS = OFFICE_EXTENSIONS + ";" + IMAGE_EXTENSIONS + ";" + INL_EXTENSION;

    private int                 fileId;
    private String               path;
    private String               name;
    private long                 size;
    private long                 modifiedTime;
    /**
     * Formatted form of size. Only setSize writes it, so it stays null until setSize runs.
     */
    private String               sizeText;
    private String               extension;
    private String               title;          //主要用于显示title
    private String               downloadUrl;
    private String               owner;
    private FileSource           source;         //文件来源，有本地，http服务器，ftp服务器
    private FileCategory         fileType;       //文件类型：图片、word,ppt,excel等
    private Bitmap thumbnail;     //文件图片的缩略图
    private boolean              previewable;    //是否支持预览
    private boolean              selected;       //文件是否被选中
    private boolean              cached;

    public Bitmap getThumbnail( ) {
        return thumbnail;
    }
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public  String getTitle() {
        return title;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Picks the constant at this position in FileSource: 0 gives LOCAL, 1 HTTP and 2 FTP. Any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public void setSource(int index) {
        this.source = FileSource.values()[index];
    }

    public void setSize(long size) {
        this.size = size;
        // Recomputed on every call, so getSizeText matches the last size set.
        this.sizeText = SystemUtils.formatSize(size);
    }

    public String getOwner() {
        return owner;
    }
    public void setName(String name) {
        this.name = name;
        // When SystemUtils.isEmpty accepts the name, the method stops after storing it. extension,
        // fileType and previewable then keep whatever an earlier call set.
        if(SystemUtils.isEmpty(name)){
            return;
        }
        // The extension is the text after the last dot, lowercased with the English locale so the
        // device language does not change the result. For example, "Report.DOCX" gives index 6 and
        // extension "docx". With no dot, index is -1 and the whole name becomes the extension.
        int index = this.name.lastIndexOf(".");
        extension = name.substring(index + 1, name.length()).toLowerCase(Locale.ENGLISH);
        // The checks run in order and the first list containing the extension wins; anything
        // unmatched falls to OTHERS. For example, "mp4" misses the office list and hits the media
        // list, so fileType is MEDIA.
        if(OFFICE_EXTENSIONS.contains(extension)){
            fileType = FileCategory.OFFICE;
        }else if(MEDIA_EXTENSIONS.contains(extension)){
            fileType = FileCategory.MEDIA;
        }else if(IMAGE_EXTENSIONS.contains(extension)){
            fileType = FileCategory.IMAGE;
        }else if(APK_EXTENSION.contains(extension)){
            fileType = FileCategory.APK;
        }else{
            fileType = FileCategory.OTHERS;
        }
        // Set separately from the category: "png" is IMAGE and previewable, while "mp4" is MEDIA
        // and not previewable.
        previewable = PREVIEW_EXTENSIONS.contains(extension);
    }
    public void setPath(String path) {
        this.path = path;
    }

    public int getFileId() {
        return fileId;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public FileSource getSource() {
        return source;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getExtension() {
        return extension;
    }

    public FileCategory getFileType() {
        return fileType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isPreviewable() {
        return previewable;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Reports only id, path, name and size, with size under the label length.
     */
    @Override
    public String toString() {
        return "ITCFile{" +
                "id=" + fileId +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", length=" + size +
                '}';
    }
}
