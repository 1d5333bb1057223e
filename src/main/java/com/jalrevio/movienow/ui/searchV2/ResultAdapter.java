/*
 * RecyclerView adapter that renders each SearchResult as a title and description row from
 * item_search_all and reports row taps. It shows the caller's list by reference, so the owner
 * changes that list and then notifies the adapter; removeLast does both for the final row. Taps go
 * to the single ResultClickListener set through setClickListener, with the position and that row's
 * description.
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

class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Shared with the caller, not copied; the row count is always this list's current size.
     */
    private List<SearchResult> results;

    ResultAdapter(Context context, List<SearchResult> results) {
        this.context = context;
        this.results = results;
    }

    private ResultClickListener clickListener;

    /**
     * Removes the final row from the shared list and animates it out. On an empty list it does
     * nothing. It returns true in every case.
     */
    public boolean removeLast() {
        if (results.size() > 0) {
            int index = results.size() - 1;
            results.remove(index);
            notifyItemRemoved(index);
        }
        return true;
    }

    public void setClickListener(ResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_all, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResultViewHolder viewHolder = (ResultViewHolder) holder;
        String title = results.get(position).getTitle();
        viewHolder.title.setText(title);
        String desc = results.get(position).getDesc();
        viewHolder.desc.setText(desc);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time rather than the position captured at
                // bind, so a row shifted by later removals still reports its current index and
                // description.
                int p = viewHolder.getLayoutPosition();
                // A listener must be set before any row can be tapped.
                clickListener.onClick(v, p, results.get(p).getDesc());
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }


    interface ResultClickListener {
        void onClick(View view, int position, String desc);
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        RelativeLayout container;

        ResultViewHolder(View itemView) {
            super(itemView);
            // Looks up the row's title, description and tap target once per inflated row; bind
            // only sets text and the click handler.
            title = (TextView) itemView.findViewById(R.id.chooseitem_all_title);
            desc = (TextView) itemView.findViewById(R.id.chooseitem_all_desc);
            container = (RelativeLayout) itemView.findViewById(R.id.chooseitem_all_RelativeLayout);
        }
    }

}
