/*
 * Shows files as checkable rows with a check icon, a name and a size, and passes the tapped row's
 * UploadProgress to an optional OnFileCheckListener. createItemView keeps the holder under
 * R.id.tag_view and the UploadProgress under R.id.tag_data; onClick reads the latter. The adapter
 * itself changes no state on a tap. The check icon only reflects the entry, and it changes once
 * the adapter is redrawn, for example through setFiles.
 */
package app.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.FileItem;
import app.model2.UploadProgress;

import com.branevia.conference.phone.R;

import java.util.List;

public class FileCheckListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private OnFileCheckListener clickListener;
    private List<UploadProgress> files;

    public FileCheckListAdapter(Context context, List<UploadProgress> files) {
        super(context);
        this.files = files;

        setCount(files.size());
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        FileCheckHolder holder;

        if (view == null) {
            holder = new FileCheckHolder();
            view = View.inflate(context, R.layout.list_item_vcs_file_check, null);

            holder.checkView = view.findViewById(R.id.ctl_file_check_iv_check);
            holder.nameView = view.findViewById(R.id.ctl_file_check_iv_name);
            holder.sizeView = view.findViewById(R.id.ctl_file_check_iv_size);

            view.setTag(R.id.tag_view, holder);
        } else {
            holder = (FileCheckHolder) view.getTag(R.id.tag_view);
        }

        UploadProgress progress = files.get(position);
        // The name and size come from the FileItem task wrapped by the progress entry.
        FileItem file = progress.getTask();

        // The checked drawable follows progress.isVisible(), not a selection flag.
        holder.checkView.setImageResource(progress.isVisible() ?
                R.drawable.check_s : R.drawable.check);
        holder.nameView.setText(file.getName());
        holder.sizeView.setText(file.getSizeText());

        // Rewritten on each bind so that a recycled row reports the entry it now displays.
        view.setTag(R.id.tag_data, progress);
        view.setOnClickListener(this);

        return view;
    }

    public void setClickListener(OnFileCheckListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFiles(List<UploadProgress> files) {
        setCount(files.size());
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        UploadProgress file = (UploadProgress) v.getTag(R.id.tag_data);

        if (clickListener != null) {
            clickListener.onFileChecked(file);
        }
    }

    public interface OnFileCheckListener {

        void onFileChecked(UploadProgress file);
    }

    public static final class FileCheckHolder {

        public  ImageView checkView;
        public  TextView nameView;
        public  TextView sizeView;
    }
}
