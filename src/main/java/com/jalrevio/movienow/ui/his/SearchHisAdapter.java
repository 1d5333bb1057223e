/*
 * Renders SearchHistoryUse entries as RecyclerView rows. Each row shows the movie title, a
 * coloured preview line, a time and a star that reflects the entry's important flag. clearAll,
 * toggleImportant and removeItem edit the list the adapter was given in place; each redraws all
 * rows and returns true. Taps on the row, the star and the delete icon go to a SearchHisListener
 * with the row position. The star tap also passes the flag as it was when the row was last bound.
 */
package com.jalrevio.movienow.ui.his;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchHistoryUse;

import java.util.List;

public class SearchHisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private SearchHisListener listener;
    private List<SearchHistoryUse> items;

    public SearchHisAdapter(Context context, List<SearchHistoryUse> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Removes entries from the last index down to 0, so no index still to be removed shifts;
     * callers holding the same list see it empty.
     */
    public boolean clearAll(){
        int size = items.size();
        for (int i=size-1;i>=0;i--){
            items.remove(i);
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Flips the flag on the entry object itself, so the shared list carries the change, then
     * rebinds the rows so the star icon updates.
     */
    public boolean toggleImportant(int position){
        items.get(position).setImportant(!items.get(position).isImportant());
        notifyDataSetChanged();
        return true;
    }

    public boolean removeItem(int position){
        // Removes the entry from the shared list and rebinds all rows.
        items.remove(position);
        notifyDataSetChanged();
        return true;
    }

    public void setListener(SearchHisListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchHisViewHolder(LayoutInflater.from(context).inflate(R.layout.item_his_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHisViewHolder viewHolder = (SearchHisViewHolder) holder;
        String info = items.get(position).getMovieInfoTitle();
        String title = items.get(position).getMovieTitle();
        viewHolder.titleText.setText(title);
        // The preview is the first 11 characters of the title at most, then "./", then the info
        // label; for example, title "ABCDEFGHIJKLMN" with info "X" gives "ABCDEFGHIJK./X".
        String infoString = title.substring(0,title.length()>11?11:title.length())+"./"+info;
        ForegroundColorSpan infoColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_title));
        SpannableString spannableString = new SpannableString(infoString);
        // With a prefix length n, the span [0, n) colours the title prefix red, and the main title
        // colour runs from n+1 to the end. The "." at index n keeps the default colour, and the
        // "/" and the label take the main title colour.
        if (info.equals("视频播放")){
            spannableString.setSpan(infoColorSpan,infoString.substring(0,title.length()>11?11:title.length()).length()+1,spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan prefixColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.redColor));
            spannableString.setSpan(prefixColorSpan,0,infoString.substring(0,title.length()>11?11:title.length()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.infoText.setText(spannableString);
        }else if (info.equals("网页浏览")){
            viewHolder.infoText.setText(infoString);
            viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.main_title));
        }else {
            spannableString.setSpan(infoColorSpan,infoString.substring(0,title.length()>11?11:title.length()).length()+1,spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan prefixColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_deep));
            spannableString.setSpan(prefixColorSpan,0,infoString.substring(0,title.length()>11?11:title.length()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.infoText.setText(spannableString);
        }
        // Mirrors the entry's flag at bind time; the star's click handler below captures this
        // value.
        boolean isImportant = false;
        if (items.get(position).isImportant()){
            isImportant = true;
            viewHolder.importIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_star_select));
        }else {
            viewHolder.importIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_star_default));
        }
        viewHolder.timeText.setText(items.get(position).getTime());
        viewHolder.itemBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so it matches the row's current place in the
                // layout.
                int position = viewHolder.getLayoutPosition();
                listener.onClick(v,position);
            }
        });
        final boolean finalIsImportant = isImportant;
        viewHolder.importIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getLayoutPosition();
                // Passes the flag captured at the last bind instead of re-reading the entry;
                // toggleImportant redraws all rows, so a toggle made through it refreshes this
                // value.
                listener.onImportantToggle(finalIsImportant,position);
            }
        });
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getLayoutPosition();
                listener.onDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's six views once when the holder is created, so binding does not search the
     * layout again.
     */
    private class SearchHisViewHolder extends RecyclerView.ViewHolder{
        View itemBackground;
        TextView infoText;
        TextView titleText;
        TextView timeText;
        ImageView importIcon;
        ImageView deleteIcon;

        SearchHisViewHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.view_msg_header_title);
            titleText = (TextView) itemView.findViewById(R.id.view_msg_desc);
            timeText = (TextView) itemView.findViewById(R.id.view_notice_desc);
            deleteIcon =  (ImageView) itemView.findViewById(R.id.view_notice_clear);
            importIcon = (ImageView) itemView.findViewById(R.id.view_msg_import);
            itemBackground = itemView.findViewById(R.id.view_notice_bg);
        }
    }

    /**
     * Row callbacks; each receives the layout position read when the click happened.
     */
    public interface SearchHisListener{
        void onClick(View view,int position);
        void onImportantToggle(boolean isImportant,int position);
        void onDelete(int position);
    }
}
