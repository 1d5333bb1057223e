package com.cynotro.movienow.Setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;

import java.util.List;

/**
 * Rows of the source list: the name, a switch for taking part in the all-sources search, share and
 * delete.
 */
class MovieChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MovieInfo> movieInfos;
    private OnItemActionListener listener;

    MovieChooseAdapter(Context context, List<MovieInfo> movieInfos) {
        this.context = context;
        this.movieInfos = movieInfos;
    }

    void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    interface OnItemActionListener {
        void onItemDelete(View view, int position);

        void onItemSearchToggle(View view, int position, boolean open);

        void onItemShare(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_older_source, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(movieInfos.get(position).getTitle());
        CheckBox toggle = holder.itemView.findViewById(R.id.older_switch);
        toggle.setChecked(movieInfos.get(position).getForFearch());
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSearchToggle(v, holder.getLayoutPosition(), ((CheckBox) v).isChecked());
            }
        });
        holder.itemView.findViewById(R.id.older_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemShare(v, holder.getLayoutPosition());
            }
        });
        holder.itemView.findViewById(R.id.older_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return movieInfos.size();
    }
}
