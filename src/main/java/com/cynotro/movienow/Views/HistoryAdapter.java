package com.cynotro.movienow.Views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchHistory;

import java.util.List;

/**
 * Rows of the search history: the film title, then its source and when it was opened.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SearchHistory> histories;
    private ItemClickListener listener;

    public HistoryAdapter(Context context, List<SearchHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onClick(View view, int pos);
    }

    /**
     * Empties the shown list; true once done.
     */
    public boolean clearItems() {
        histories.clear();
        notifyDataSetChanged();
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_older_result, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SearchHistory history = histories.get(position);
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(history.getMovieTitle());
        ((TextView) holder.itemView.findViewById(R.id.older_desc)).setText(history.getMovieInfoTitle() + "  " + history.getTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }
}
