/*
 * Binds each MovieInfo to an item_older_source row holding the title, a check box showing
 * getForFearch, and share and delete buttons. Each control reports the row's layout position to
 * the OnItemActionListener, and the check box also passes its new state. The adapter itself never
 * changes the list or the MovieInfo, so any such change has to be made by the owner.
 */
package com.cynotro.movienow.Setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynotro.movienow.OlderAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;

import java.util.List;

/**
 * Rows of the source list: the name, a switch for taking part in the all-sources search, share and
 * delete.
 */
class MovieChooseAdapter extends OlderAdapter<MovieInfo, MovieChooseAdapter.OnItemActionListener> {
    MovieChooseAdapter(Context context, List<MovieInfo> movieInfos) {
        super(context, movieInfos);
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
    protected int layoutOf(int viewType) {
        return R.layout.item_older_source;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.older_title)).setText(items.get(position).getTitle());
        CheckBox toggle = holder.itemView.findViewById(R.id.older_switch);
        // The state is set before the listener is attached, and an OnClickListener is used rather
        // than a checked-change one. So this bind-time setChecked never reaches
        // onItemSearchToggle; only user taps do.
        toggle.setChecked(items.get(position).getForFearch());
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the CheckBox has already toggled, so isChecked is the
                // new value the user chose.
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
}
