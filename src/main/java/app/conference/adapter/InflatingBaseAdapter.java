/*
 * Base for the list and grid adapters: it keeps a row count set by subclasses and forwards getView
 * to createItemView with one LayoutInflater made from the context.
 */
package app.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class InflatingBaseAdapter extends BaseAdapter {

    public Context context;
    private final LayoutInflater inflater;
    /**
     * Kept apart from any data list, so subclasses must call setCount whenever they swap lists; a
     * list of 5 with a count of 6 makes get(5) throw.
     */
    private int count;

    public InflatingBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Always null, so items are reached through each subclass's own list or view tags.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, inflater);
    }

    /***
     * to get item view
     *
     * @param position    view position
     * @param convertView view
     * @param inflater    inflater
     * @return view
     */
    public abstract View createItemView(int position, View convertView, LayoutInflater inflater);
}
