package com.cynotro.movienow.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.FyChapterBean;

import java.util.List;

/**
 * Chapter cells of a private-API result.
 */
class FyChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FyChapterBean> chapters;
    private Callback callback;

    FyChapterAdapter(Context context, List<FyChapterBean> chapters) {
        this.context = context;
        this.chapters = chapters;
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
                .inflate(R.layout.item_older_title, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView title = holder.itemView.findViewById(R.id.older_title);
        title.setText(chapters.get(position).getChapter());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}
