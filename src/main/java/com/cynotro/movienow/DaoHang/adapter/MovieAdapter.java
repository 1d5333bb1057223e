package com.cynotro.movienow.DaoHang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

/**
 * Cells of an older category tab, by MovieRecommends type: "header" (view type 2, a filter row:
 * title holds the option names and url their values, both "&"-separated, desc the filter kind),
 * "footer" (view type 3, a load-more row) and films (view type 1, poster, title and note).
 */
public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MovieRecommends> items;
    private OnMovieItemListener listener;

    public MovieAdapter(Context context, List<MovieRecommends> items) {
        this.context = context;
        this.items = items;
    }

    public List<MovieRecommends> getItems() {
        return items;
    }

    public void setOnItemListener(OnMovieItemListener listener) {
        this.listener = listener;
    }

    public interface OnMovieItemListener {
        void onClick(View view, int position);

        void onLoadMore(View view, int position);

        void onLongClick(View view, int position);

        void onFilterSelected(View view, String url, String desc);
    }

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).getType();
        if ("header".equals(type)) {
            return 2;
        }
        return "footer".equals(type) ? 3 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 2 ? R.layout.item_older_filter
                : viewType == 3 ? R.layout.item_older_title : R.layout.item_older_movie;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MovieRecommends item = items.get(position);
        int type = getItemViewType(position);
        if (type == 2) {
            LinearLayout filters = holder.itemView.findViewById(R.id.older_filters);
            filters.removeAllViews();
            String[] names = item.getTitle().split("&");
            final String[] urls = item.getUrl().split("&");
            for (int i = 0; i < names.length && i < urls.length; i++) {
                TextView option = (TextView) LayoutInflater.from(context).inflate(R.layout.item_older_title, filters, false);
                option.setText(names[i]);
                final String url = urls[i];
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFilterSelected(v, url, item.getDesc());
                    }
                });
                filters.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        TextView title = holder.itemView.findViewById(R.id.older_title);
        if (type == 3) {
            title.setText(R.string.older_load_more);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoadMore(v, holder.getAdapterPosition());
                }
            });
            return;
        }
        title.setText(item.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.older_desc)).setText(item.getDesc());
        Glide.with(context).load(item.getPic()).into((ImageView) holder.itemView.findViewById(R.id.older_pic));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
