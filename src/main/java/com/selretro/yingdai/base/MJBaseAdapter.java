/*
 * Generic RecyclerView adapter. It inflates one layout per row, wraps it in MJBaseViewHolder, and
 * calls the subclass's convert with that row's item and position. Click and long-click listeners
 * are attached once, when a holder is created, and look up the position when the click happens.
 * Items live in a private list copied from the constructor argument; updateData refills that list
 * and redraws every row.
 */
package com.selretro.yingdai.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one row layout. It keeps its own copy of the items; updateData
 * replaces them. Subclasses bind a row in convert().
 */
public abstract class MJBaseAdapter<T> extends RecyclerView.Adapter<MJBaseViewHolder> {

    protected final Context mContext;
    private final List<T> resource;
    private final int layoutId;
    private MJItemClickListener itemClickListener;
    private MJLongItemClickListener longItemClickListener;

    public MJBaseAdapter(Context context, List<T> resource, int layoutId) {
        this.mContext = context;
        // Because this is a copy, later changes to the caller's list do not appear until
        // updateData is called.
        this.resource = new ArrayList<>(resource);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public MJBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // layout's params are resolved.
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        final MJBaseViewHolder holder = new MJBaseViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time rather than captured here, because a holder is
            // reused for other rows; clicks while it has no position are ignored.
            int position = holder.getBindingAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, position);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (longItemClickListener == null || position == RecyclerView.NO_POSITION) {
                // Returning false leaves the long press unconsumed; true marks it as handled.
                return false;
            }
            longItemClickListener.onLongItemClick(v, position);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MJBaseViewHolder holder, int position) {
        convert(mContext, holder, resource.get(position), position);
    }

    @Override
    public int getItemCount() {
        return resource.size();
    }

    public T getItem(int position) {
        return resource.get(position);
    }

    public List<T> getResource() {
        // Returns the internal list itself, not a copy; if it is changed, the adapter must be
        // notified before the rows redraw.
        return resource;
    }

    /** Replaces all items with a copy of data and redraws. */
    public void updateData(List<T> data) {
        // The copy is made first because data may be the very list returned by getResource();
        // clearing before copying would then empty both and leave no rows.
        List<T> copy = new ArrayList<>(data);
        resource.clear();
        resource.addAll(copy);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MJItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnLongItemClickListener(MJLongItemClickListener listener) {
        this.longItemClickListener = listener;
    }

    protected abstract void convert(Context mContext, MJBaseViewHolder holder, T t, int position);

    public interface MJItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface MJLongItemClickListener {
        void onLongItemClick(View view, int position);
    }
}
