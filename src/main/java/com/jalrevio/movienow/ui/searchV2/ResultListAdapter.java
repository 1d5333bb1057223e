/*
 * RecyclerView adapter that renders each SearchResult as a title and description row from
 * item_search_all and reports taps with the position and description. V3SearchActivity gives it
 * its own result list and refills that list in place before calling notifyDataSetChanged, so the
 * adapter always reflects the current results without holding a copy.
 */
package com.jalrevio.movienow.ui.searchV2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchResult;

import java.util.List;

class ResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference; the row count is this list's current size.
     */
    private List<SearchResult> results;

    ResultListAdapter(Context context, List<SearchResult> results) {
        this.context = context;
        this.results = results;
    }

    private ResultListClickListener clickListener;

    public void setClickListener(ResultListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultListViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_all, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResultListViewHolder viewHolder = (ResultListViewHolder) holder;
        String title = results.get(position).getTitle();
        viewHolder.title.setText(title);
        String desc = results.get(position).getDesc();
        viewHolder.desc.setText(desc);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so the index and description match the list as
                // it is now, even after a refill.
                int layoutPosition = viewHolder.getLayoutPosition();
                // The listener must be set before any row is tapped; V3SearchActivity sets it
                // right after creating the adapter.
                clickListener.onClick(v, layoutPosition, results.get(layoutPosition).getDesc());
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }


    interface ResultListClickListener {
        void onClick(View view, int position, String desc);
    }

    private class ResultListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        RelativeLayout container;

        ResultListViewHolder(View itemView) {
            super(itemView);
            // The three views are found once per inflated row and reused each time the holder is
            // bound to another result.
            title = (TextView) itemView.findViewById(R.id.chooseitem_all_title);
            desc = (TextView) itemView.findViewById(R.id.chooseitem_all_desc);
            container = (RelativeLayout) itemView.findViewById(R.id.chooseitem_all_RelativeLayout);
        }
    }

}
