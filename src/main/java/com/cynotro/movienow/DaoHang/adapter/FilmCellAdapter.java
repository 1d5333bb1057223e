/*
 * Binds the two cell kinds its subclasses share. A footer gets the load-more string, and a film
 * cell gets title, desc and a Glide-loaded poster; the taps on both go to listener L. Subclasses
 * decide the view type per item and call bindFooter or bindFilm from onBindViewHolder. The
 * listener must be set through a subclass before any cell is tapped.
 */
package com.cynotro.movienow.DaoHang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cynotro.movienow.OlderAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

/**
 * Base of the older home tabs' adapters: their load-more footer and film cells (poster, title and
 * desc), whose taps and long presses go to the listener with the adapter position.
 */
public abstract class FilmCellAdapter<L extends FilmCellAdapter.FilmListener> extends OlderAdapter<MovieRecommends, L> {
    public interface FilmListener {
        void onClick(View view, int position);

        void onLoadMore(View view, int position);

        void onLongClick(View view, int position);
    }

    FilmCellAdapter(Context context, List<MovieRecommends> movies) {
        super(context, movies);
    }

    void bindFooter(final RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(R.string.older_load_more);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the cell is bound, so it
                // follows moves made since binding. It is RecyclerView.NO_POSITION if the item is
                // pending removal.
                listener.onLoadMore(v, holder.getAdapterPosition());
            }
        });
    }

    void bindFilm(final RecyclerView.ViewHolder holder, MovieRecommends movie) {
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(movie.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.older_desc)).setText(movie.getDesc());
        // Glide ties the load to context and replaces any earlier load into the same recycled
        // ImageView, so a reused cell does not keep showing the old poster.
        Glide.with(context).load(movie.getPic()).into((ImageView) holder.itemView.findViewById(R.id.older_pic));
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
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
