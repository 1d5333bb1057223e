/*
 * Turns a list of video sources into rows showing a numbered title with top, share and delete
 * buttons, and passes every tap to one ItemActionListener. The list is the caller's own reference,
 * so the owner changes it and then calls the notify methods; the adapter itself never modifies it.
 * Each click handler reads getAdapterPosition when it fires, so a row that was dragged after
 * binding still reports its current index.
 */
package com.jalrevio.movienow.ui.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfoUse;

import java.util.List;

class SearchChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<MovieInfoUse> movieInfos;
    /**
     * Must be set through setActionListener before any row can be tapped, because the click
     * handlers call it without a null check.
     */
    private ItemActionListener listener;

    SearchChooseAdapter(Context context, List<MovieInfoUse> movieInfos) {
        this.context = context;
        this.movieInfos = movieInfos;
    }

    public void setActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_search_choose, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            String title = movieInfos.get(position).getTitle();
            // The number is one-based and comes from the adapter position, so the row at position
            // 0 reads "1. " followed by its title. After a move, the number stays stale until the
            // row is bound again.
            itemHolder.titleText.setText((itemHolder.getAdapterPosition() + 1) + ". " + title);


            // All four listeners are attached again on every bind, replacing the ones left from
            // the holder's previous item.
            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemEdit(v,itemHolder.getAdapterPosition());
                }
            });

            itemHolder.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path always passes false for fromPlay; only another caller of the
                    // interface could pass true.
                    listener.onItemTop(itemHolder.getAdapterPosition(), false);
                }
            });

            itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = itemHolder.getAdapterPosition();
                    listener.onItemShare(v,adapterPosition);
                }
            });

            itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = itemHolder.getAdapterPosition();
                    listener.onItemDelete(v,adapterPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return movieInfos.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding only sets text and
     * listeners.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView titleText;
        ImageView deleteButton;
        ImageView topButton;
        ImageView shareButton;

        ItemViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.search_choose_container);
            titleText = (TextView) itemView.findViewById(R.id.search_choose_text);
            deleteButton = (ImageView) itemView.findViewById(R.id.search_choose_delete);
            shareButton = (ImageView) itemView.findViewById(R.id.search_choose_share);
            topButton = (ImageView) itemView.findViewById(R.id.search_choose_top);
        }
    }

    /**
     * Every position given to these callbacks indexes the list passed to the constructor, in its
     * current order.
     */
    interface ItemActionListener {

        void onItemDelete(View itemView, int position);

        void onItemEdit(View itemView, int position);

        void onItemTop(int position, boolean fromPlay);

        void onItemShare(View itemView, int adapterPosition);
    }
}
