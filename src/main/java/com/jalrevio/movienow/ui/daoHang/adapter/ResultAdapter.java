/*
 * Shows search results in a grid-style list built from one list of MovieRecommends, each item
 * tagged by its type string as a tab header, a movie card or a load-more footer. getItemViewType
 * maps that type to a view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it and forwards taps to the single ItemListener. Header items turn their
 * "&"-separated titles and urls into a row of selectable tabs. Movie cards get margins from their
 * index among movies, computed from a header count taken once in the constructor. A listener must
 * be set before any tap, since every click handler calls it directly.
 */
package com.jalrevio.movienow.ui.daoHang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.util.Helper;

import java.util.List;

/**
 * Uses the base ViewHolder type because three unrelated holder classes share the list;
 * onBindViewHolder tells them apart with instanceof.
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MovieRecommends> items;
    private com.bumptech.glide.request.RequestOptions requestOptions;

    private ItemListener listener;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private int footerType = 3;
    private int movieType = 1;
    private int headerType = 2;

    /**
     * Number of "header" items, counted once in the constructor and never updated, so later
     * changes to the list are not reflected in movie positions.
     */
    private int headerCount = 0;

    public ResultAdapter(Context context, List<MovieRecommends> items) {
        this.context = context;
        this.items = items;
        // One shared Glide option set with the loading drawable as placeholder, reused for every
        // poster instead of being rebuilt per bind.
        requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(context.getResources().getDrawable(R.drawable.loading));
        // Counts headers by their type string; for example two header items ahead of movies give
        // headerCount 2.
        for (int i = 0; i < items.size(); i++) {
            if ("header".equals(items.get(i).getType())) {
                headerCount++;
            }
        }

    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int i) {
        if (items.get(i).getType().equals("movie")) {
            return movieType;
        }
        if (items.get(i).getType().equals("header")) {
            return headerType;
        }
        // Any type other than "movie" or "header" is treated as the footer.
        return footerType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == footerType) {
            return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.loadmorefooter, viewGroup, false));
        }
        if (i == headerType) {
            return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_res_header, viewGroup, false));
        }
        // Both movie items and any code not matched above get the movie card layout.
        return new ToolsHolder(LayoutInflater.from(context).inflate(R.layout.item_result_tools, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        FooterHolder footerHolder;
        if (viewHolder instanceof FooterHolder) {
            footerHolder = (FooterHolder) viewHolder;
            footerHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's current adapter position at click time, not the
                    // position it was bound at.
                    listener.onFooterClick(v, footerHolder.getAdapterPosition());
                }
            });
        }

        final HeaderHolder headerHolder;
        if (viewHolder instanceof HeaderHolder) {
            headerHolder = (HeaderHolder) viewHolder;

            // A holder builds the tabs of its header once and keeps them (with the selected tab)
            // while it is bound to that header again; bound to another header, it starts afresh.
            MovieRecommends header = items.get(headerHolder.getAdapterPosition());
            if (header == headerHolder.headerLayout.getTag()) {
                return;
            }
            headerHolder.headerLayout.removeAllViews();
            headerHolder.headerLayout.setTag(header);

            // Titles and urls are split in parallel, so tab j opens urls[j]; a title "A&B" with
            // url "u1&u2" yields two tabs mapped to u1 and u2.
            String[] headers = header.getTitle().split("&");
            final String[] urls = header.getUrl().split("&");
            final int space = Helper.dpToPx(context, 10);
            final int vspace = Helper.dpToPx(context, 3);
            final int margins = Helper.dpToPx(context, 5);
            for (int j = 0; j < headers.length; j++) {
                View tabView = View.inflate(context, R.layout.item_res_header_item, null);
                LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Only the last tab gets a right margin, so neighbouring tabs are separated by a
                // single 5dp gap instead of 10dp.
                if (j == headers.length - 1) {
                    tabParams.setMargins(margins, margins, margins, margins);//分别是左上右下
                } else {
                    tabParams.setMargins(margins, margins, 0, margins);//分别是左上右下
                }
                tabView.setLayoutParams(tabParams);
                final TextView tab = (TextView) tabView.findViewById(R.id.res_header_item_text);
                tab.setText(headers[j]);
                tab.setBackground(context.getResources().getDrawable(R.drawable.tab_item_default));
                tab.setTextColor(context.getResources().getColor(R.color.tabText));
                tab.setPadding(space, vspace, space, vspace);
                final int finalJ = j;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets every child of the header row to the default background before
                        // marking the tapped tab, so at most one tab looks selected.
                        for (int j = 0; j < headerHolder.headerLayout.getChildCount(); j++) {
                            headerHolder.headerLayout.getChildAt(j).setBackground(context.getResources().getDrawable(R.drawable.tab_item_default));
                        }
                        tab.setBackground(context.getResources().getDrawable(R.drawable.tab_item_selected));
                        // Passes the header item's desc as the title argument, looked up through
                        // the current adapter position.
                        listener.onTabClick(v, urls[finalJ], items.get(headerHolder.getAdapterPosition()).getDesc());
                    }
                });
                headerHolder.headerLayout.addView(tabView);
            }

        }

        ToolsHolder toolsHolder;
        if (viewHolder instanceof ToolsHolder) {
            toolsHolder = (ToolsHolder) viewHolder;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolsHolder.container.getLayoutParams();
            final int space = Helper.dpToPx(context, 4);
            //第一行
            int movieIndex = i - headerCount;
            // Three columns: the first row (movieIndex 0..2) gets a triple top margin, e.g. 12dp when
            // space is 4dp.
            int vspace = movieIndex < 3 ? space * 3 : space;
            // Left column (movieIndex 0, 3, 6...) gets a double left margin; for example
            // movieIndex 5 fails this test but (5+1)%3 is 0, so it is a right-column card with a
            // double right margin of 8dp.
            if (movieIndex == 0 || movieIndex % 3 == 0) {
                params.setMargins(space * 2, vspace, space, space);//分别是左上右下
            } else {
                if ((movieIndex + 1) % 3 == 0) {
                    params.setMargins(space, vspace, space * 2, space);//分别是左上右下
                } else {
                    params.setMargins(space, vspace, space, space);//分别是左上右下
                }
            }


            // The params object is mutated and reassigned so the container relayouts with the new
            // margins on every bind, including when a recycled holder moves columns.
            toolsHolder.container.setLayoutParams(params);


            MovieRecommends currentItem = items.get(i);

            com.bumptech.glide.Glide
                    .with(context)
                    .load(currentItem.getPic())
                    .apply(requestOptions)
                    .into(toolsHolder.poster);


            toolsHolder.title.setText(currentItem.getTitle());
            toolsHolder.desc.setText(currentItem.getDesc());

            toolsHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position passed includes headers, so listeners index the full item list,
                    // not the movie-only index.
                    listener.onClick(v, toolsHolder.getAdapterPosition());
                }
            });


            toolsHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, toolsHolder.getAdapterPosition());
                    // Returning true consumes the long press so the plain click listener does not
                    // also fire.
                    return true;
                }
            });

        }

    }

    /**
     * Returns the adapter's own list reference, so callers changing it must also notify the
     * adapter.
     */
    public List<MovieRecommends> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ToolsHolder extends RecyclerView.ViewHolder {

        TextView title, desc;
        ImageView poster;
        RelativeLayout container;

        ToolsHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.reult_tools_title);
            desc = itemView.findViewById(R.id.reult_tools_desc);
            poster = itemView.findViewById(R.id.item_reult_img);
            container = itemView.findViewById(R.id.reult_tools_RelativeLayout);
        }

    }

    private class HeaderHolder extends RecyclerView.ViewHolder {


        LinearLayout headerLayout;

        HeaderHolder(View itemView) {
            super(itemView);

            headerLayout = itemView.findViewById(R.id.res_header_linearlayout);
        }

    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;

        FooterHolder(View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.loadmre_footer);
        }

    }

    /**
     * Callback for every tap the adapter handles; all four methods are called without a null check
     * on the listener.
     */
    public interface ItemListener {

        void onClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onFooterClick(View view, int position);

        void onTabClick(View view, String url, String title);
    }
}
