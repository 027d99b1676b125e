/*
 * Lists TransferState items as two kinds of rows. A fold row is built from the item's MediaGroup
 * source and shows a check icon, a title with counts and an expand arrow. An avatar row is built
 * from its MediaItem target and shows a check icon, an avatar and a URL. getItemViewType takes the
 * row kind from the item's status, so createItemView and the list's view recycling agree on which
 * layout a recycled view holds. Each clickable view carries a type tag and the TransferState, and
 * onClick forwards both to an optional OnContactItemListener, which can tell a check tap from a
 * row tap by that type.
 */
package app.conference.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.constants.SystemUtils;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model2.TransferState;

import com.branevia.components.CircularImage;
import com.branevia.conference.phone.R;

import java.util.List;

public class ContactListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    /**
     * These constants double as the click types passed to the listener. TYPE_FOLD is also the
     * status value that selects the fold layout.
     */
    public static final int TYPE_FOLD = 0;
    public static final int TYPE_CHECK = 1;
    public static final int TYPE_AVATAR = 2;

    private final boolean showTotal;
    private List<TransferState> items;
    private final Context context4;
    private OnContactItemListener clickListener;

    public ContactListAdapter(Context context, List<TransferState> items, boolean showTotal) {
        super(context);
        this.context4 = context;
        this.items = items;
        this.showTotal = showTotal;

        setCount(items.size());
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        Object data;
        TransferState transferState = items.get(position);
        data = transferState;

        MediaGroup source = transferState.getSource();
        MediaItem target = transferState.getTarget();

        // Status 0 gives a fold row and every other status gives an avatar row.
        if (getItemViewType(position) == TYPE_FOLD) {
            FoldHolder holder;

            if (view == null) {
                holder = new FoldHolder();
                view = View.inflate(context4, R.layout.list_item_fold, null);

                holder.setCheckView((ImageView) view.findViewById(R.id.list_item_fold_iv_check));
                holder.setContentView((TextView) view.findViewById(R.id.list_item_fold_tv_content));
                holder.setArrowView((ImageView) view.findViewById(R.id.list_item_fold_iv_arrow));

                view.setTag(R.id.tag_view, holder);
            } else {
                holder = (FoldHolder) view.getTag(R.id.tag_view);
            }

            // The check icon has its own listener and type tag, so tapping it reports TYPE_CHECK
            // while tapping elsewhere on the row reports TYPE_FOLD.
            holder.getCheckView().setTag(R.id.tag_type, TYPE_CHECK);
            holder.getCheckView().setTag(R.id.tag_data, data);
            holder.getCheckView().setImageResource(source.isHidden() ?
                    R.drawable.check_s : R.drawable.check);
            holder.getCheckView().setOnClickListener(this);

            // For example, a source titled Team with count 3 and duration 10 reads "Team (3/10)"
            // when showTotal is set and "Team(10)" otherwise.
            if (showTotal) {
                holder.getContentView().setText(source.getTitle() + " (" + source.getCount() + "/"
                        + source.getDuration() + ")");
            } else {
                holder.getContentView().setText(source.getTitle() + "(" + source.getDuration() + ")");
            }

            holder.getArrowView().setImageResource(source.isSelected() ?
                    R.drawable.arrow_down : R.drawable.arrow_right);

            view.setTag(R.id.tag_type, TYPE_FOLD);
        } else {
            AvatarHolder holder;

            if (view == null) {
                holder = new AvatarHolder();
                view = View.inflate(context4, R.layout.list_item_avatar_content_avatar, null);

                holder.setCheckView((ImageView) view.findViewById(R.id.list_item_aca_ci_check));
                // Visibility, margin and layout params are set only when the row is first
                // inflated, and they carry over when the view is recycled. The margin is 20 dp
                // converted to pixels for the current display.
                holder.getCheckView().setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getCheckView().getLayoutParams();
                lp.setMargins(SystemUtils.dpToPx(context4, 20.0F), 0, 0, 0);
                holder.getCheckView().setImageResource(target.isCached() ?
                        R.drawable.check_s : R.drawable.check);
                holder.getCheckView().setLayoutParams(lp);

                holder.setAvatarView((CircularImage) view.findViewById(R.id.list_item_aca_ci_avatar));
                holder.setContentView((TextView) view.findViewById(R.id.list_item_aca_tv_content));

                view.setTag(R.id.tag_view, holder);
            } else {
                holder = (AvatarHolder) view.getTag(R.id.tag_view);
            }

            holder.getCheckView().setImageResource(target.isCached() ?
                    R.drawable.check_s : R.drawable.check);
            // A null bitmap falls back to the default head drawable, so a recycled row never keeps
            // the previous contact's avatar.
            Bitmap bitmapToShow = target.loadBitmap();

            if (bitmapToShow == null) {
                holder.getAvatarView().setImageResource(R.drawable.head);
            } else {
                holder.getAvatarView().setImageBitmap(bitmapToShow);
            }

            holder.getContentView().setText(target.getUrl());

            view.setTag(R.id.tag_type, TYPE_AVATAR);
        }

        // Both row kinds store the same TransferState here. onClick unboxes the type tag that each
        // branch above sets.
        view.setTag(R.id.tag_data, data);
        view.setOnClickListener(this);

        return view;
    }

    public void setClickListener(OnContactItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<TransferState> items) {
        setCount(items.size());
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getStatus();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }

        // Every view given this listener has its tag_type set in createItemView, so the unboxing
        // cast finds an Integer.
        int type = (int) v.getTag(R.id.tag_type);
        TransferState status = (TransferState) v.getTag(R.id.tag_data);

        clickListener.onItemAction(type, status);
    }

    public interface OnContactItemListener {

        void onItemAction(int type, TransferState status);
    }

    /**
     * The setters return the view they store, so a caller can assign and use it in one expression.
     */
    public static final class FoldHolder {

        private TextView contentView;
        private ImageView checkView;
        private ImageView arrowView;

        public ImageView getCheckView() {
            return checkView;
        }

        public ImageView setCheckView(ImageView checkView) {
            return this.checkView = checkView;
        }

        public TextView setContentView(TextView contentView) {
            return this.contentView = contentView;
        }

        public ImageView setArrowView(ImageView arrowView) {
            return this.arrowView = arrowView;
        }

        public TextView getContentView() {
            return contentView;
        }

        public ImageView getArrowView() {
            return arrowView;
        }
    }

    public static final class AvatarHolder {

        private TextView contentView;
        private CircularImage avatarView;
        private ImageView checkView;

        public ImageView getCheckView() {
            return checkView;
        }

        public ImageView setCheckView(ImageView checkView) {
            return this.checkView = checkView;
        }

        public TextView setContentView(TextView contentView) {
            return this.contentView = contentView;
        }

        public CircularImage setAvatarView(CircularImage avatarView) {
            return this.avatarView = avatarView;
        }

        public CircularImage getAvatarView() {
            return avatarView;
        }

        public TextView getContentView() {
            return contentView;
        }
    }
}
