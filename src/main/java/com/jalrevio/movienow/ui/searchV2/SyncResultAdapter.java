/*
 * RecyclerView adapter that renders each SearchResult as a title and description row from
 * item_search_all and reports taps by row position only. It displays the caller's list by
 * reference. removeLast takes the final row off that list and animates its removal, holding the
 * adapter's lock while it does so.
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

class SyncResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Shared with the caller; getItemCount reads its size directly.
     */
    private List<SearchResult> results;

    SyncResultAdapter(Context context, List<SearchResult> results) {
        this.context = context;
        this.results = results;
    }

    private SyncItemClickListener clickListener;

    /**
     * Locks the adapter so two removeLast calls can't both act on the same last index; other code
     * that touches the list is not covered. On an empty list nothing happens, and the method
     * returns true either way.
     */
    public synchronized boolean removeLast() {
        if (results.size() > 0) {
            int index = results.size() - 1;
            results.remove(index);
            notifyItemRemoved(index);
        }
        return true;
    }

    public void setClickListener(SyncItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SyncResultViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_all, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SyncResultViewHolder viewHolder = (SyncResultViewHolder) holder;
        String title = results.get(position).getTitle();
        viewHolder.title.setText(title);
        String desc = results.get(position).getDesc();
        viewHolder.desc.setText(desc);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row moved by removeLast still reports its
                // current index.
                int p = viewHolder.getLayoutPosition();
                // Requires a listener set beforehand. Only the position is passed, so the listener
                // looks up the row in its own list.
                clickListener.onClick(v, p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }


    interface SyncItemClickListener {
        void onClick(View view, int position);
    }

    private class SyncResultViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        RelativeLayout container;

        SyncResultViewHolder(View itemView) {
            super(itemView);
            // The three views are found once per inflated row; bind fills the title and
            // description and attaches the tap handler to the container.
            title = (TextView) itemView.findViewById(R.id.chooseitem_all_title);
            desc = (TextView) itemView.findViewById(R.id.chooseitem_all_desc);
            container = (RelativeLayout) itemView.findViewById(R.id.chooseitem_all_RelativeLayout);
        }
    }
}
