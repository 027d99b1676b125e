/*
 * Renders chat rows as a sender name plus message text in which emoji codes become inline images.
 * The emoji list is read from MeetingController once, at construction. createItemView builds the
 * content through createEmojiText, which compiles the pattern and calls the recursive
 * replaceEmojis. addRecord appends one record and setRecords swaps the whole list; both refresh
 * the count before redrawing.
 */
package app.conference.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.conference.MeetingController;
import app.model.ImageItem;
import app.model.LoginInfo;

import com.branevia.conference.phone.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRecordAdapter extends InflatingBaseAdapter {

    private final List<ImageItem> emojis;
    private final Context context3;
    private List<LoginInfo> records;

    public ChatRecordAdapter(Context context, List<LoginInfo> records) {
        super(context);
        this.context3 = context;
        setCount(records.size());
        // Every code match is looked up in this list by exact title. When the list is empty, no
        // text is replaced.
        this.emojis = MeetingController.getInstance().listSubscribers();
        this.records = records;
    }

    private SpannableString createEmojiText(String source, String matchText) {
        SpannableString result = new SpannableString(source);
        String regex = matchText;
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        int previousIndex = 0;

        replaceEmojis(result, pattern, previousIndex);

        return result;
    }

    /**
     * Each call spans the first match at or after previousIndex whose text equals an emoji title.
     * It then recurses with a fresh matcher starting at that match's end and stops its own loop,
     * so each image uses one level of recursion. Spans leave the text unchanged, so the offsets
     * stay valid. Example: "hi <em001><em002>" with both codes known gets a span from 3 to 10. The
     * recursive call skips the match at 3 and spans 10 to 17, and since 17 is the length it stops.
     */
    private void replaceEmojis(SpannableString result, Pattern pattern, int previousIndex) {
        Matcher matcher = pattern.matcher(result);

        while (matcher.find()) {
            String matchedGroup = matcher.group();

            if (matcher.start() < previousIndex || emojis.isEmpty()) {
                continue;
            }

            boolean stop = false;

            for (ImageItem em : emojis) {
                // Titles are compared case-sensitively even though the pattern ignores case, so
                // "<EM001>" matches the pattern but gets an image only if a title is spelled
                // exactly that way.
                if (!matchedGroup.equals(em.getTitle())) {
                    continue;
                }

                stop = true;
                Bitmap bm = em.getPngBitmap();
                ImageSpan imgSpan = new ImageSpan(this.context3, bm);
                int end = matcher.start() + matchedGroup.length();

                result.setSpan(imgSpan, matcher.start(), end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                if (end < result.length()) {
                    replaceEmojis(result, pattern, end);
                }

                break;
            }

            if (stop) {
                break;
            }
        }
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        ChatRecordHolder holder;

        if (view == null) {
            holder = new ChatRecordHolder();
            view = View.inflate(context3, R.layout.list_item_chat_record, null);

            holder.nameView = view.findViewById(R.id.list_item_tv_chat_name);
            holder.contentView = view.findViewById(R.id.list_item_tv_chat_content);

            view.setTag(R.id.tag_view, holder);
        } else {
            holder = (ChatRecordHolder) view.getTag(R.id.tag_view);
        }

        LoginInfo record = records.get(position);
        // password 为名字
        holder.nameView.setText(record.getPassword() + ":");
        // serverToken 为内容
        SpannableString emojiText = createEmojiText(record.getServerToken(),
                "<em[0-9]{3}>");
        holder.contentView.setText(emojiText);

        return view;
    }

    public void addRecord(LoginInfo record) {
        records.add(record);

        setCount(records.size());
        notifyDataSetChanged();
    }

    public void setRecords(List<LoginInfo> records) {
        setCount(records.size());
        this.records = records;
        notifyDataSetChanged();
    }



    public static final class ChatRecordHolder {

        public TextView nameView;
        public TextView contentView;
    }
}
