/*
 * Binds a list of ImpHis entries to RecyclerView rows that show the two titles joined by a slash.
 * Taps on a row and on its delete icon go to an ImpHisListener, identified by adapter position.
 * The adapter keeps the list it was given rather than a copy, so the caller and the adapter share
 * it. The listener has to be set before any tap, because the click handlers call it directly.
 */
package com.jalrevio.movienow.ui.his;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ImpHis;

import java.util.List;

public class ImpHisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ImpHisListener listener;
    private List<ImpHis> items;

    public ImpHisAdapter(Context context, List<ImpHis> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Clears the shared backing list in place, so any caller holding that list also sees it empty,
     * then refreshes every row.
     */
    public void clearAll(){
        if (items != null && items.size() > 0){
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void setListener(ImpHisListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImpHisViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_his_imp, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImpHisViewHolder viewHolder = (ImpHisViewHolder) holder;
        // Row text joins the two titles with " / "; for example, titles A and B give "A / B".
        String title = items.get(position).getMTitle()+" / "+items.get(position).getMITitle();
        viewHolder.titleText.setText(title);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position from the holder at click time instead of capturing the bind
                // argument, so it stays correct after rows move without a rebind.
                int position = viewHolder.getLayoutPosition();
                listener.onClick(v,position);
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

    private class ImpHisViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout itemLayout;
        TextView titleText;
        ImageView deleteIcon;

        ImpHisViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.chooseitem_all_title);
            deleteIcon =  (ImageView) itemView.findViewById(R.id.search_his_del);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.chooseitem_all_RelativeLayout);
        }
    }

    /**
     * Receives a tap on a row, with the tapped view, and a tap on its delete icon, each with the
     * row's layout position.
     */
    public interface ImpHisListener{
        void onClick(View view,int position);
        void onDelete(int position);
    }
}
