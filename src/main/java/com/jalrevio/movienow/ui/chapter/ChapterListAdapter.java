/*
 * Renders a mixed list of ChapterBean rows, where each bean's type picks a synopsis header, a line
 * title or an episode cell. On construction it copies every episode whose title mentions m3u8 into
 * the ChapterManager singleton, which the chapter grid activity later shows. Binding cleans
 * episode urls in place and forwards clicks, long clicks and the header's url to the
 * ChapterAdapterListener, which must be set before rows are bound.
 */
package com.jalrevio.movienow.ui.chapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.util.StringUtil;

import java.util.List;

/**
 * 播放信息列表
 */
class ChapterListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private List<ChapterBean> chapters;
    private Context context;
    private ChapterAdapterListener listener;

    /**
     * These values are compared with ChapterBean.getType(). Any other type is drawn as the header.
     */
    private int viewTypeItem = 0x02;//ITEM
    private int viewTypeTitle = 0x05;//集数线路

    ChapterListAdapter(Context context, List<ChapterBean> chapters) {
        this.context = context;
        this.chapters = chapters;

        // Appends to whatever the manager already holds and does not clear it first.
        registerM3u8Chapters(this.chapters);
    }

    public List<ChapterBean> getChapters() {
        return chapters;
    }

    @Override
    public int getItemViewType(int position) {
        return chapters.get(position).getType();
    }

    public void setListener(ChapterAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            return new ChapterHolder(LayoutInflater.from(context).inflate(R.layout.item_chapter_jishu, parent, false));
        } else if (viewType == viewTypeTitle) {
            return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.view_chapter_title, parent, false));
        } else {
            return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_chapter_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        final int position = holder.getAdapterPosition();

        //渲染头部
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            String content = chapters.get(position).getTitle();

            headerHolder.descView.setText("影片简介：\n\n" + content);
            // Each time the header row is bound, the listener is given the header bean's url, so
            // this can fire again when the header scrolls back into view.
            listener.onUrlChanged(chapters.get(position).getUrl());
        } else if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            String content = StringUtil.replaceBlank(chapters.get(position).getTitle());
            // The null check covers a null result from replaceBlank.
            titleHolder.titleView.setText(content == null ? "" : content);
        } else if (holder instanceof ChapterHolder) {
            final ChapterHolder chapterHolder = (ChapterHolder) holder;

            String content = chapters.get(position).getTitle();
            String name = content;
            String[] infos = content.split("\\$");
            if (infos.length > 1) {
                name = infos[0];
            }

            // A url that does not start with http, such as 'EP01$' followed by an address, is cut
            // to the part after '$' and saved back into the bean, so later clicks read the cleaned
            // url. A url with no '$' is left as it is.
            if (!chapters.get(position).getUrl().startsWith("http")) {
                String[] uri = chapters.get(position).getUrl().split("\\$");
                if (uri.length > 1) {
                    chapters.get(position).setUrl(uri[1]);
                }
            }

            int textColor = context.getResources().getColor(content.contains("m3u8") ? R.color.redColor : R.color.black);
            // Uses the same digit rule as registerM3u8Chapters: names with a 1 and none of 2 to 11
            // get the grey background. '第1集' is highlighted, while '第11集' is not because it
            // contains '11'.
            if (name.contains(String.valueOf(1))) {
                boolean found = true;
                for (int j = 2; j < 12; j++) {
                    if (name.contains(String.valueOf(j))) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    chapterHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.ripple_grey));
                    chapterHolder.textView.setTextColor(context.getResources().getColor(
                            content.contains("m3u8") ? R.color.redColor : R.color.white));
                } else {
                    chapterHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.ripple_white));
                    chapterHolder.textView.setTextColor(textColor);
                }

                chapterHolder.textView.setText(name);
            } else {
                chapterHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.ripple_white));
                chapterHolder.textView.setTextColor(textColor);
                chapterHolder.textView.setText(name);
            }

            // Both listeners look up the adapter position when the event happens, so they still
            // match the row after items shift.
            chapterHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = chapterHolder.getAdapterPosition();
                    listener.onClick(view, position);
                }
            });
            chapterHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = chapterHolder.getAdapterPosition();
                    listener.onItemLongClick(view, position);
                    // Returning false leaves the long click unconsumed, so the view's own
                    // long-click handling still runs.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    private class HeaderHolder extends ViewHolder {
        TextView descView;

        HeaderHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.movie_detail_desc);
        }
    }

    private class TitleHolder extends ViewHolder {
        TextView titleView;

        TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.view_headline);
        }
    }

    private class ChapterHolder extends ViewHolder {
        TextView textView;
        TextView descView;

        ChapterHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_chapter_jishu);
            descView = (TextView) itemView.findViewById(R.id.item_chapter_desc);
        }
    }

    interface ChapterAdapterListener {
        void onClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onUrlChanged(String newUrl);
    }

    /**
     * Builds a ChapterItem for each episode row whose title contains m3u8, and skips rows of other
     * types. Each item copies the row's description, cleans its url the same way onBindViewHolder
     * does, and is marked highlighted by the digit rule. The m3u8 flag is always set here because
     * only such titles get through.
     */
    private void registerM3u8Chapters(List<ChapterBean> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getType() == viewTypeItem && chapters.get(i).getTitle().contains("m3u8")) {
                ChapterItem item = new ChapterItem(chapters.get(i).getTitle(), chapters.get(i).getUrl());
                item.setM3u8(true);
                item.setDesc(chapters.get(i).getDesc());

                // The split name is used only for the highlight check. The item keeps the full
                // title, which ChapterManager splits again when naming downloads.
                String name = chapters.get(i).getTitle();
                String[] infos = name.split("\\$");
                if (infos.length > 1) {
                    name = infos[0];
                }

                if (!item.getUrl().startsWith("http")) {
                    String[] uri = item.getUrl().split("\\$");
                    if (uri.length > 1) {
                        item.setUrl(uri[1]);
                    }
                }

                if (name.contains(String.valueOf(1))) {
                    boolean found = true;
                    for (int j = 2; j < 12; j++) {
                        if (name.contains(String.valueOf(j))) {
                            found = false;
                            break;
                        }
                    }

                    if (found) {
                        item.setHighlight(true);
                    }
                }

                ChapterManager.getInstance().addChapter(item);
            }
        }
    }
}
