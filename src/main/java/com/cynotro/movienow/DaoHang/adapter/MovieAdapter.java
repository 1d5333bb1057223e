/*
 * Maps each MovieRecommends of a category tab to a filter row, a load-more footer or a film cell,
 * and binds it. Filter rows are built here by inflating one title view per option. Each option
 * reports its own url plus the row's desc through onFilterSelected. Footers and films reuse
 * FilmCellAdapter's binding and listener calls.
 */
package com.cynotro.movienow.DaoHang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

/**
 * Cells of an older category tab, by MovieRecommends type: "header" (view type 2, a filter row:
 * title holds the option names and url their values, both "&"-separated, desc the filter kind),
 * "footer" (view type 3, a load-more row) and films (view type 1, poster, title and note).
 */
public class MovieAdapter extends FilmCellAdapter<MovieAdapter.OnMovieItemListener> {
    public MovieAdapter(Context context, List<MovieRecommends> items) {
        super(context, items);
    }

    /**
     * Returns the adapter's own list field, so changes made through it show only after the caller
     * notifies the adapter.
     */
    public List<MovieRecommends> getItems() {
        return items;
    }

    public void setOnItemListener(OnMovieItemListener listener) {
        this.listener = listener;
    }

    public interface OnMovieItemListener extends FilmListener {
        void onFilterSelected(View view, String url, String desc);
    }

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).getType();
        if ("header".equals(type)) {
            return 2;
        }
        // Anything other than "header" or "footer", null included, becomes a film cell.
        return "footer".equals(type) ? 3 : 1;
    }

    @Override
    protected int layoutOf(int viewType) {
        return viewType == 2 ? R.layout.item_older_filter
                : viewType == 3 ? R.layout.item_older_title : R.layout.item_older_movie;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MovieRecommends item = items.get(position);
        int type = getItemViewType(position);
        if (type == 2) {
            LinearLayout filters = holder.itemView.findViewById(R.id.older_filters);
            // A recycled filter row still holds the previous item's options, so they are cleared
            // before new ones are added.
            filters.removeAllViews();
            String[] names = item.getTitle().split("&");
            final String[] urls = item.getUrl().split("&");
            // Options are paired by index and stop at the shorter array. For example, title
            // "A&B&C" with url "x&y" gives two options, A to x and B to y. split drops trailing
            // empty strings, so "A&B&" yields only two names.
            for (int i = 0; i < names.length && i < urls.length; i++) {
                TextView option = (TextView) LayoutInflater.from(context).inflate(R.layout.item_older_title, filters, false);
                option.setText(names[i]);
                final String url = urls[i];
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // desc is read from the item when the tap happens and is passed along with
                        // the option's url.
                        listener.onFilterSelected(v, url, item.getDesc());
                    }
                });
                filters.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        if (type == 3) {
            bindFooter(holder);
            return;
        }
        bindFilm(holder, item);
    }
}
