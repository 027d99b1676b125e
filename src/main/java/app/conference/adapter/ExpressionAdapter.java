/*
 * Shows emoji image cells and passes a tapped cell's ImageItem to an optional
 * OnExpressionClickListener. createItemView stores the holder under R.id.tag_view and the item
 * under R.id.tag_data, which onClick reads back. setExpressions replaces the list and the count
 * together, then redraws.
 */
package app.conference.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.model.ImageItem;

import com.branevia.conference.phone.R;

import java.util.List;

public class ExpressionAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private OnExpressionClickListener clickListener;
    private List<ImageItem> expressions;

    /**
     * The count is taken from the list before the list is stored, so a null list throws here.
     */
    public ExpressionAdapter(Context context, List<ImageItem> expressions) {
        super(context);
        setCount(expressions.size());
        this.expressions = expressions;
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        ExpressionHolder holder;

        if (view == null) {
            holder = new ExpressionHolder();
            view = View.inflate(context, R.layout.list_item_expression, null);

            holder.emojiView = view.findViewById(R.id.list_item_iv_emoji);
            view.setTag(R.id.tag_view, holder);
        } else {
            holder = (ExpressionHolder) view.getTag(R.id.tag_view);
        }

        ImageItem expression = expressions.get(position);
        // A selected item shows its thumbnail bitmap and any other item shows its PNG bitmap, so
        // the picture follows the selection once the adapter is redrawn.
        Bitmap bitmapToShow = expression.isSelected() ? expression.getThumbnail() : expression.getPngBitmap();
        holder.emojiView.setImageBitmap(bitmapToShow);

        // Reset on every bind so that a recycled cell reports the item it now shows.
        view.setTag(R.id.tag_data, expression);
        view.setOnClickListener(this);

        return view;
    }

    public void setClickListener(OnExpressionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setExpressions(List<ImageItem> expressions) {
        setCount(expressions.size());
        this.expressions = expressions;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        ImageItem expression = (ImageItem) v.getTag(R.id.tag_data);
        if (clickListener != null) {
            clickListener.onExpressionClicked(expression);
        }
    }

    public interface OnExpressionClickListener {

        void onExpressionClicked(ImageItem expression);
    }

    public static final class ExpressionHolder {

        public ImageView emojiView;
    }
}
