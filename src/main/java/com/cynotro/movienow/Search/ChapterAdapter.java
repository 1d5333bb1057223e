package com.cynotro.movienow.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ChapterBean;

import java.util.List;

/**
 * Rows of a chapter page, by ChapterBean type: 1 the description (its cover URL goes to
 * onCoverLoad when shown), 5 a play-line title, 2 an episode (tap and long press reported).
 */
class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ChapterBean> chapters;
    private Callback callback;

    ChapterAdapter(Context context, List<ChapterBean> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    List<ChapterBean> getChapters() {
        return chapters;
    }

    interface Callback {
        void onCoverLoad(String url);

        void onClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        return chapters.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_older_title, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ChapterBean chapter = chapters.get(position);
        TextView title = holder.itemView.findViewById(R.id.older_title);
        title.setText(chapter.getTitle());
        if (chapter.getType() == 1) {
            callback.onCoverLoad(chapter.getUrl());
        } else if (chapter.getType() == 2) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(v, holder.getLayoutPosition());
                }
            });
            title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.onItemLongClick(v, holder.getLayoutPosition());
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}
