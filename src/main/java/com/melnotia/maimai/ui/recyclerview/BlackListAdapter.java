/*
 * Bridges RecyclerView's adapter callbacks to abstract versions: creation also receives a
 * LayoutInflater taken from the parent's context, and binding also receives the data item at that
 * position. The data list is held by reference and read on each count and bind. Each bind sets a
 * click listener on the row that reports the row's position to the ItemClickListener.
 */
package com.melnotia.maimai.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over a data list: subclasses create and bind rows for an item; a tap on a row
 * reaches the ItemClickListener with the row's position.
 */
public abstract class BlackListAdapter<VH extends BlackListAdapter.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * Held, not copied, so changes to the caller's list show after the matching notify call.
     */
    private final List<T> data;
    private ItemClickListener itemClickListener;

    public BlackListAdapter(List<T> data) {
        this.data = data;
    }

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH viewHolder, int position, T item);

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // The click listener is set again on every bind and replaces the one from the row's
        // earlier use.
        onBindViewHolder(holder, position, data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so a row that has moved
                // reports where it is now. NO_POSITION, for a row being removed, is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }
}
