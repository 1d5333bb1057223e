/*
 * Binds the manager's live episode list to a grid of text cells, one per ChapterItem. Binding
 * splits each title at '$' to show only the name and writes the part after it back into the item's
 * url. It tints the cell by the title's content, shows the description when there is one and draws
 * a red or grey dot for the selected flag. Clicks are passed by position to the
 * ChapterItemClickListener that the activity sets, which then toggles or plays the entry.
 */
package com.jalrevio.movienow.ui.chapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;

import java.util.List;

/**
 * 播放信息列表
 */
class ChapterItemAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * This is the same list object ChapterManager holds in the activity, so selection changes made
     * there show after the next notifyDataSetChanged.
     */
    private List<ChapterItem> items;
    private Context context;
    private ChapterItemClickListener listener;

    ChapterItemAdapter(Context context, List<ChapterItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ChapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterItemHolder(LayoutInflater.from(context).inflate(R.layout.item_chapter_jishu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof ChapterItemHolder) {
            final ChapterItemHolder itemHolder = (ChapterItemHolder) holder;
            String content = items.get(position).getTitle();

            // INVISIBLE rather than GONE keeps the cell the same height whether or not a
            // description exists.
            if (!TextUtils.isEmpty(items.get(position).getDesc())) {
                itemHolder.descView.setText(items.get(position).getDesc());
                itemHolder.descView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.descView.setVisibility(View.INVISIBLE);
            }

            String name = content;
            // A title such as 'EP01$' followed by an address splits into the shown name and the
            // address, and the address replaces the item's url. A title without '$' keeps its url.
            String[] infos = content.split("\\$");
            if (infos.length > 1) {
                name = infos[0];
                items.get(position).setUrl(infos[1]);
            }

            int textColor = context.getResources().getColor(content.contains("m3u8") ? R.color.redColor : R.color.black);
            // Highlights names that hold the digit 1 but none of 2 to 11. '第1集' gets the grey
            // background, while '第10集' contains '10' and '第12集' contains '2', so both stay white.
            // m3u8 titles keep red text either way.
            if (name.contains(String.valueOf(1))) {
                boolean found = true;
                for (int j = 2; j < 12; j++) {
                    if (name.contains(String.valueOf(j))) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    itemHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.ripple_grey));
                    itemHolder.textView.setTextColor(context.getResources().getColor(
                            content.contains("m3u8") ? R.color.redColor : R.color.white));
                } else {
                    itemHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.ripple_white));
                    itemHolder.textView.setTextColor(textColor);
                }

                itemHolder.textView.setText(name);
            } else {
                itemHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.ripple_white));
                itemHolder.textView.setTextColor(textColor);
                itemHolder.textView.setText(name);
            }

            int drawableId = items.get(position).isSelected()?
                    R.drawable.ic_action_point_red:
                    R.drawable.ic_action_point_grey;
            itemHolder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(drawableId), null);

            // Reads the layout position at click time instead of capturing position, because a
            // recycled holder may be bound to another row. A listener must be set before any
            // click.
            itemHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   int layoutPosition = itemHolder.getLayoutPosition();
                    listener.onClick(view, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ChapterItemHolder extends ViewHolder {
        TextView textView;
        TextView descView;

        ChapterItemHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_chapter_jishu);
            descView = (TextView) itemView.findViewById(R.id.item_chapter_desc);
        }
    }

    interface ChapterItemClickListener {
        void onClick(View view, int position);
    }
}
