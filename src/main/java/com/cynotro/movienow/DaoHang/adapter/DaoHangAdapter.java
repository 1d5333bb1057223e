package com.cynotro.movienow.DaoHang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

/**
 * Cells of the older hot tab, by MovieRecommends type: "footer" (view type 3, a load-more row),
 * "top" (view type 4, a shortcut tile whose pic is a drawable id as text) and films (view type 1,
 * poster, title and rating).
 */
public class DaoHangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MovieRecommends> movies;
    private OnItemActionListener listener;

    public DaoHangAdapter(Context context, List<MovieRecommends> movies) {
        this.context = context;
        this.movies = movies;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener {
        void onClick(View itemView, int adapterPosition);

        void onLoadMore(View itemView, int adapterPosition);

        void onLongClick(View itemView, int adapterPosition);

        void onCategoryClick(View itemView, String category);
    }

    @Override
    public int getItemViewType(int position) {
        String type = movies.get(position).getType();
        if ("footer".equals(type)) {
            return 3;
        }
        return "top".equals(type) ? 4 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 3 ? R.layout.item_older_title : R.layout.item_older_movie;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MovieRecommends movie = movies.get(position);
        TextView title = holder.itemView.findViewById(R.id.older_title);
        int type = getItemViewType(position);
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
        title.setText(movie.getTitle());
        ImageView pic = holder.itemView.findViewById(R.id.older_pic);
        if (type == 4) {
            pic.setImageResource(Integer.parseInt(movie.getPic()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryClick(v, movie.getTitle());
                }
            });
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.older_desc)).setText(movie.getDesc());
        Glide.with(context).load(movie.getPic()).into(pic);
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
        return movies.size();
    }
}
