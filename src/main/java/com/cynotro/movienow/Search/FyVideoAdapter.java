package com.cynotro.movienow.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.FyVideoBean;

import java.util.List;

/**
 * Rows of the private-API search: the title with the site it was found on.
 */
class FyVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FyVideoBean> videos;
    private Callback callback;

    FyVideoAdapter(Context context, List<FyVideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    interface Callback {
        void onClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_older_result, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(videos.get(position).getSearchName());
        ((TextView) holder.itemView.findViewById(R.id.older_desc)).setText(videos.get(position).getFrom());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
