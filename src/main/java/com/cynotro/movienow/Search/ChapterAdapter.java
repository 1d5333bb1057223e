/*
 * Shows a chapter page's rows as title text in one layout, and uses the ChapterBean type as the
 * view type so RecyclerView keeps holders of each type apart. Binding a type-1 row hands its url
 * to the callback instead of making it clickable. Type-2 rows report taps and long presses with
 * their layout position. Other types only show the title.
 */
package com.cynotro.movienow.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynotro.movienow.OlderAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ChapterBean;

import java.util.List;

/**
 * Rows of a chapter page, by ChapterBean type: 1 the description (its cover URL goes to
 * onCoverLoad when shown), 5 a play-line title, 2 an episode (tap and long press reported).
 */
class ChapterAdapter extends OlderAdapter<ChapterBean, ChapterAdapter.Callback> {
    ChapterAdapter(Context context, List<ChapterBean> chapters) {
        super(context, chapters);
    }

    void setCallback(Callback callback) {
        listener = callback;
    }

    List<ChapterBean> getChapters() {
        return items;
    }

    interface Callback {
        void onCoverLoad(String url);

        void onClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the bean type keeps recycling within one type, so listeners set on a type-2
        // title never carry over to a type-1 or type-5 row.
        return items.get(position).getType();
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_older_title;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ChapterBean chapter = items.get(position);
        TextView title = holder.itemView.findViewById(R.id.older_title);
        title.setText(chapter.getTitle());
        if (chapter.getType() == 1) {
            // Runs on every bind of the description row, so scrolling it back into view calls
            // onCoverLoad again.
            listener.onCoverLoad(chapter.getUrl());
        } else if (chapter.getType() == 2) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, holder.getLayoutPosition());
                }
            });
            title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }
}
