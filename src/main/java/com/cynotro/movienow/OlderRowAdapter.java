/*
 * Lets a subclass show a list as single-layout rows by supplying only titleOf, plus descOf for the
 * result layout. layoutOf returns the constructor's layout for every view type. onBindViewHolder
 * fills the text views and sets a fresh click listener on each bind.
 */
package com.cynotro.movienow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrevio.movienow.R;

import java.util.List;

/**
 * Rows of one layout: older_title shows titleOf the item and, in item_older_result, older_desc shows
 * descOf it; a tap on the row reports its layout position to the listener.
 */
public abstract class OlderRowAdapter<T, L extends OlderRowAdapter.RowClickListener> extends OlderAdapter<T, L> {
    private int layout;

    public interface RowClickListener {
        void onClick(View view, int position);
    }

    protected OlderRowAdapter(Context context, List<T> items, int layout) {
        super(context, items);
        this.layout = layout;
    }

    protected abstract String titleOf(T item);

    /**
     * Read only when the layout is item_older_result. The default null makes older_desc show empty
     * text.
     */
    protected String descOf(T item) {
        return null;
    }

    @Override
    protected int layoutOf(int viewType) {
        return layout;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(titleOf(item));
        // Other layouts never get a desc set, so descOf is ignored for them.
        if (layout == R.layout.item_older_result) {
            ((TextView) holder.itemView.findViewById(R.id.older_desc)).setText(descOf(item));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is where the row is drawn now, which can differ from the
                // adapter position while changes are pending layout.
                listener.onClick(v, holder.getLayoutPosition());
            }
        });
    }
}
