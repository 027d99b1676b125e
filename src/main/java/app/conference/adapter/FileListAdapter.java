/*
 * Shows file rows with a type icon, a name, a size and action buttons that depend on state, and
 * routes each tap to one of four OnFileActionListener callbacks. createItemView reads the
 * UploadProgress flags to decide which of the open, download, upload, progress and remove views
 * are visible. It also decides which of them carry a listener and the entry under R.id.tag_data.
 * onClick then picks the callback by the tapped view's id. The conference type is read from
 * MeetingController once, in the constructor, and only affects whether the type icon is
 * highlighted.
 */
package app.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.FileItem;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.FileCategory;
import app.model2.UploadProgress;

import com.branevia.conference.phone.R;

import java.util.List;

public class FileListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    /**
     * This final field is set once in the constructor, so icon highlighting uses the conference
     * type as it was at that moment.
     */
    private final ConnectionProtocol transferState;
    private OnFileActionListener clickListener;
    private List<UploadProgress> files;

    public FileListAdapter(Context context, List<UploadProgress> files) {
        super(context);
        this.files = files;

        transferState = MeetingController.getInstance().getConferenceType();

        setCount(files.size());
    }

    /**
     * Returns the category's highlighted drawable when selected is true. Any category other than
     * OFFICE, MEDIA and IMAGE, null included, uses the other-file icons.
     */
    private int getFileIcon(boolean selected, FileCategory type) {
        int resid;

        if (type == FileCategory.OFFICE) {
            resid = selected ? R.drawable.file_type_office_s : R.drawable.file_type_office;
        } else if (type == FileCategory.MEDIA) {
            resid = selected ? R.drawable.file_type_media_s : R.drawable.file_type_media;
        } else if (type == FileCategory.IMAGE) {
            resid = selected ? R.drawable.file_type_img_s : R.drawable.file_type_img;
        } else {
            resid = selected ? R.drawable.file_type_other_s : R.drawable.file_type_other;
        }

        return resid;
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        FileHolder holder;

        if (view == null) {
            holder = new FileHolder();
            view = View.inflate(context, R.layout.list_item_vcs_file, null);

            holder.typeView = view.findViewById(R.id.file_iv_type);
            holder.nameView = view.findViewById(R.id.file_tv_name);
            holder.sizeView = view.findViewById(R.id.file_tv_size);
            holder.openView = view.findViewById(R.id.file_iv_open);
            holder.downloadView = view.findViewById(R.id.file_iv_download);
            holder.uploadView = view.findViewById(R.id.file_iv_upload);
            holder.progressView = view.findViewById(R.id.file_tv_progress);
            holder.removeView = view.findViewById(R.id.file_iv_remove);

            // The holder goes in the untagged slot, which is separate from the R.id.tag_data slot
            // used for the entry.
            view.setTag(holder);
        } else {
            holder = (FileHolder) view.getTag();
        }

        UploadProgress progress = files.get(position);
        FileItem file = progress.getTask();

        // The icon is highlighted only when the conference type is not IDLE and the entry is
        // selected.
        boolean con = transferState != ConnectionProtocol.IDLE && progress.isSelected();
        holder.typeView.setImageResource(getFileIcon(con, file.getFileType()));
        holder.nameView.setText(file.getName());
        holder.sizeView.setText(file.getSizeText());

        // The retry upload button appears only for failed entries, and its tag and listener are
        // set only while it is visible.
        if (progress.isFailed()) {
            holder.uploadView.setVisibility(View.VISIBLE);
            holder.uploadView.setTag(R.id.tag_data, progress);
            holder.uploadView.setOnClickListener(this);
        } else {
            holder.uploadView.setVisibility(View.GONE);
        }

        // Only a selected entry makes the row itself clickable in this chain. An uploading entry
        // gets no row listener here.
        if (progress.isSelected()) {
            holder.downloadView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);

            view.setTag(R.id.tag_data, progress);
            view.setOnClickListener(this);
        } else if (progress.isUploading()) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setText(progress.getProgressText());
            holder.downloadView.setVisibility(View.GONE);
        } else { // otherwise show the download action
            holder.progressView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.VISIBLE);

            holder.downloadView.setTag(R.id.tag_data, progress);
            holder.downloadView.setOnClickListener(this);
        }

        // The open view is shown only for cancelled files. A row that is neither cancelled nor
        // selected drops any row click left from an earlier file.
        if (progress.isCancelled()) {
            view.setTag(R.id.tag_data, progress);
            view.setOnClickListener(this);

            holder.openView.setVisibility(View.VISIBLE);
            holder.openView.setTag(R.id.tag_data, progress);
            holder.openView.setOnClickListener(this);
        } else {
            holder.openView.setVisibility(View.GONE);
            if (!progress.isSelected()) {
                view.setOnClickListener(null);
                // Setting a listener made the view clickable and passing null does not undo that,
                // so clickable is cleared explicitly.
                view.setClickable(false);
            }
        }

        // The remove button is always wired but is visible only for completed entries.
        holder.removeView.setVisibility(progress.isCompleted() ? View.VISIBLE : View.GONE);
        holder.removeView.setTag(R.id.tag_data, progress);
        holder.removeView.setOnClickListener(this);

        // The type icon opens the file only when the path is non-empty. Otherwise its listener and
        // tag are cleared so that a recycled row cannot open the previous file.
        if (!SystemUtils.isEmpty(file.getPath())) {
            holder.typeView.setOnClickListener(this);
            holder.typeView.setTag(R.id.tag_data, progress);
        } else {
            holder.typeView.setOnClickListener(null);
            holder.typeView.setClickable(false);
            holder.typeView.setTag(R.id.tag_data, null);
        }

        return view;
    }

    public void setClickListener(OnFileActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFiles(List<UploadProgress> files) {
        setCount(files.size());
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }

        // Any view that matches none of the three action ids falls through to onFileOpened. A new
        // clickable view added to the row will therefore open the file unless it gets its own
        // branch.
        int id = v.getId();
        UploadProgress progress = (UploadProgress) v.getTag(R.id.tag_data);

        if (id == R.id.file_iv_download) {
            clickListener.onFileDownloaded(progress);
        } else if (id == R.id.file_iv_upload) {
            clickListener.onFileUploaded(progress);
        } else if (id == R.id.file_iv_remove) {
            clickListener.onFileRemoved(progress);
        } else { // open button, type icon or the row itself
            clickListener.onFileOpened(progress);
        }
    }

    public interface OnFileActionListener {

        void onFileOpened(UploadProgress file);

        void onFileDownloaded(UploadProgress file);

        void onFileUploaded(UploadProgress file);

        void onFileRemoved(UploadProgress file);
    }

    public static final class FileHolder {

        public  ImageView typeView;

        public  TextView nameView;
        public  TextView sizeView;
        public  ImageView openView;
        public  ImageView downloadView;
        public  ImageView uploadView;
        public  TextView progressView;
        public  ImageView removeView;
    }
}
