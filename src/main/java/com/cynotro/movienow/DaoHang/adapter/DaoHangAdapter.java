/*
 * Picks a cell kind for each MovieRecommends of the hot tab and binds it. Footers and films go
 * through FilmCellAdapter's shared binding, while shortcut tiles are bound here and report their
 * title as a category to the OnItemActionListener. getItemViewType maps the type string to a view
 * type, and both layoutOf and onBindViewHolder read that number, so the three must change
 * together.
 */
package com.cynotro.movienow.DaoHang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

/**
 * Cells of the older hot tab, by MovieRecommends type: "footer" (view type 3, a load-more row),
 * "top" (view type 4, a shortcut tile whose pic is a drawable id as text) and films (view type 1,
 * poster, title and rating).
 */
public class DaoHangAdapter extends FilmCellAdapter<DaoHangAdapter.OnItemActionListener> {
    public DaoHangAdapter(Context context, List<MovieRecommends> movies) {
        super(context, movies);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener extends FilmListener {
        void onCategoryClick(View itemView, String category);
    }

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).getType();
        if ("footer".equals(type)) {
            return 3;
        }
        // Any type other than "footer" or "top", null included, is treated as a film.
        return "top".equals(type) ? 4 : 1;
    }

    @Override
    protected int layoutOf(int viewType) {
        // Shortcut tiles (4) share the film layout, so they rely on its older_title and older_pic
        // views.
        return viewType == 3 ? R.layout.item_older_title : R.layout.item_older_movie;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MovieRecommends movie = items.get(position);
        int type = getItemViewType(position);
        if (type == 3) {
            bindFooter(holder);
            return;
        }
        if (type == 4) {
            ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(movie.getTitle());
            ImageView pic = holder.itemView.findViewById(R.id.older_pic);
            // The image is set directly rather than through Glide. A pic that is not a decimal
            // integer throws NumberFormatException during binding.
            pic.setImageResource(Integer.parseInt(movie.getPic()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryClick(v, movie.getTitle());
                }
            });
            return;
        }
        bindFilm(holder, movie);
    }
}
