/*
 * Renders a RecordInfo list as rows showing an avatar, the record's creator and its creation time.
 * The constructor and setItems hand the list size to setCount alongside the list, and setItems
 * then calls notifyDataSetChanged so shown rows are rebound.
 */
package app.conference.adapter;

import app.model.RecordInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branevia.components.CircularImage;
import com.branevia.conference.phone.R;

import java.util.List;

public class AvatarListAdapter2 extends InflatingBaseAdapter {
	private List<RecordInfo> items;
	
	public static final class ViewHolder {
		public CircularImage avatar;
		public TextView content;
		public TextView description;
	}

	public AvatarListAdapter2(final Context context, List<RecordInfo> items) {
		super(context);
		this.setCount(items.size());
		this.items = items;
	}
	
	@Override
	public View createItemView(int position, View convertView, LayoutInflater inflater) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_avatar_content_avatar, null);
			holder.avatar = convertView.findViewById(R.id.list_item_aca_ci_avatar);
			holder.content = convertView.findViewById(R.id.list_item_aca_tv_content);
			holder.description = convertView.findViewById(R.id.list_item_aca_tv_des);
			
			// The tag holds the holder for the recycled-view branch, which casts it back so reused
			// rows skip the three findViewById lookups.
			convertView.setTag(holder);
		} else {
			convertView.getTag();
			holder = (ViewHolder) convertView.getTag();
		}
		
		RecordInfo item = this.items.get(position);
		// Same drawable for every row; only the two text fields come from the record at position.
		holder.avatar.setImageResource(R.drawable.head);
		holder.content.setText(item.getCreator());
		holder.description.setText(item.getCreateTime());
		
		return convertView;
	}
	
	public void setItems(List<RecordInfo> items) {
		this.setCount(items.size());
		this.items = items;
		this.notifyDataSetChanged();
	}
}
