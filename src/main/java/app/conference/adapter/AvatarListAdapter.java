/*
 * Binds a list of MediaItem entries to avatar rows. Each row shows the item's bitmap, or a default
 * head image when none loads, beside the item's URL text. Rows are inflated once and then
 * recycled: the views found at inflation go into an AvatarViewHolder, which is stored as the row's
 * plain tag and fetched back on reuse. The row count lives in the base class, so setAvatars
 * updates it together with the list before asking the view to refresh.
 */
package app.conference.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branevia.components.CircularImage;
import com.branevia.conference.phone.R;

import app.model.MediaItem;

import java.util.List;

public class AvatarListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private List<MediaItem> avatars;
    private final Context avatarContext;

    public AvatarListAdapter(Context context, List<MediaItem> avatars) {
        super(context);
        avatarContext = context;
        this.avatars = avatars;
        setCount(avatars.size());
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        AvatarViewHolder holder = null;
        if (convertView == null) {
            holder = new AvatarViewHolder();
            convertView = View.inflate(avatarContext, R.layout.list_item_avatar_content_avatar, null);
            AvatarViewHolder.setAvatarView(holder, (CircularImage) convertView.findViewById(R.id.list_item_aca_ci_avatar));
            AvatarViewHolder.setContentView(holder, (TextView) convertView.findViewById(R.id.list_item_aca_tv_content));
            AvatarViewHolder.setLineView(holder, convertView.findViewById(R.id.list_item_aca_v_line));
            // The divider is hidden only when a row is first inflated, and nothing here shows it
            // again, so recycled rows keep it gone.
            AvatarViewHolder.getLineView(holder).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (AvatarViewHolder) convertView.getTag();
        }

        MediaItem item = avatars.get(position);
        // The bitmap is requested on every bind rather than kept in the holder; a null result
        // falls back to the head drawable.
        Bitmap bitmap = item.loadBitmap();
        if (bitmap == null) {
            AvatarViewHolder.getAvatarView(holder).setImageResource(R.drawable.head);
        } else {
            AvatarViewHolder.getAvatarView(holder).setImageBitmap(bitmap);
        }
        AvatarViewHolder.getContentView(holder).setText(item.getUrl());

        return convertView;
    }

    /**
     * The count must come from the same list that is stored, otherwise getCount and
     * avatars.get(position) disagree; notifyDataSetChanged comes last so rebound rows see both.
     */
    public void setAvatars(List<MediaItem> data) {
        setCount(data.size());
        avatars = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each static helper writes or reads one view slot on the given holder, and each setter
     * returns the view it was given.
     */
    public static final class AvatarViewHolder {
        private CircularImage avatarView;
        private TextView contentView;
        private View lineView;

        public static View setLineView(AvatarViewHolder holder, View lineView) {
            holder.lineView = lineView;
            return lineView;
        }

        public static TextView setContentView(AvatarViewHolder holder, TextView contentView) {
            holder.contentView = contentView;
            return contentView;
        }

        public static CircularImage getAvatarView(AvatarViewHolder holder) {
            return holder.avatarView;
        }

        public static CircularImage setAvatarView(AvatarViewHolder holder, CircularImage avatarView) {
            holder.avatarView = avatarView;
            return avatarView;
        }

        public static TextView getContentView(AvatarViewHolder holder) {
            return holder.contentView;
        }

        public static View getLineView(AvatarViewHolder holder) {
            return holder.lineView;
        }
    }
}
