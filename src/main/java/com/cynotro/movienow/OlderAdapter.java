package com.cynotro.movienow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the older screens' list adapters: one row per item of the list it was built with, inflated
 * from the layout layoutOf gives for the row's view type; L is the owner's listener.
 */
public abstract class OlderAdapter<T, L> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> items;
    protected L listener;

    protected OlderAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract int layoutOf(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutOf(viewType), parent, false)) {
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
