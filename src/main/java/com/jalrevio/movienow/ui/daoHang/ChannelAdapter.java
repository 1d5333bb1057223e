/*
 * Shows a list of ChannelBean items as RecyclerView rows, each inflating item_rectangle and
 * showing the bean's title in one TextView. The caller passes a context and the list at
 * construction and registers an OnItemClickListener through setOnItemClickListener. A tap on a
 * row's title is forwarded to that listener with the row's layout position. The adapter keeps the
 * list it was given rather than a copy, so the row count and titles follow whatever that list
 * holds at bind time.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ChannelBean;

import java.util.List;

class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ChannelBean> channels;

    ChannelAdapter(Context context, List<ChannelBean> channels) {
        this.context = context;
        this.channels = channels;
    }

    /**
     * Receives title taps; set it before rows are shown, because the tap handler calls it
     * directly.
     */
    private ChannelAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(ChannelAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ChannelViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_rectangle, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ChannelAdapter.ChannelViewHolder channelHolder = (ChannelAdapter.ChannelViewHolder) viewHolder;
        String title = channels.get(i).getTitle();
        channelHolder.titleView.setText(title);
        channelHolder.titleView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bound index, so it
                // reflects where the row sits now.
                int pos = channelHolder.getLayoutPosition();
                listener.onClick(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    private class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ChannelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_chapter_jishu);
        }
    }
}
