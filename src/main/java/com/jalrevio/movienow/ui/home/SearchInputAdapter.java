/*
 * Binds a list of strings to single TextView rows and passes clicks and long presses to one
 * listener. The adapter holds the caller's list object itself, and setList swaps it and redraws
 * every row. setOnItemClickListener must be called before any row can be tapped, because both
 * handlers call the listener directly.
 */
package com.jalrevio.movienow.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;

import java.util.List;

/**
 * One text row per entry of the search screen's list: the two action rows, then suggestions or
 * history. Clicks and long presses report the row's position.
 */
public class SearchInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> list;
    private OnItemClickListener listener;

    public SearchInputAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same list object the adapter shows. Changing it in place appears on screen only
     * after setList or a notify call.
     */
    public List<String> getList() {
        return list;
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The item
        // layout's root must be a TextView, since onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_input, viewGroup, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        ((TextView) holder.itemView).setText(list.get(i));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not taken from the bound i, so it
                // stays correct after rows shift. It can be RecyclerView.NO_POSITION (-1) while
                // the row is being removed.
                listener.onClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v, holder.getAdapterPosition());
                // Returning true consumes the long press, so a normal click does not fire after
                // it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
