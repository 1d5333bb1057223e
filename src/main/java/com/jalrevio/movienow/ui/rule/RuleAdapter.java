/*
 * Feeds a list of shared rules into a RecyclerView and picks one of three row layouts for each
 * entry from its title: a separator line when the title is empty, a load-more footer when it
 * equals the footer title text, and a full rule card otherwise. Binding fills each card from its
 * HomeMsgEvent. It routes clicks to a RuleActionListener supplied by the owning screen, with an
 * action code that tells which control was tapped. The adapter keeps the caller's list by
 * reference, so the caller must notify it after each change it makes.
 */
package com.jalrevio.movienow.ui.rule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.util.Helper;

import java.util.List;

class RuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; only their
     * distinctness matters.
     */
    private int TYPE_ITEM = 2;//item
    private int TYPE_FOOTER = 1;//footer
    private int TYPE_LINE = 3;

    private List<HomeMsgEvent> items;
    private Context context;
    /**
     * Left-edge accent bar, loaded and sized on the first card bind and then reused by every card.
     */
    private Drawable gradientDrawable;

    RuleAdapter(Context context, List<HomeMsgEvent> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats null and "" alike, so both map to the separator row.
        if (TextUtils.isEmpty(items.get(position).getTitle())){
            return TYPE_LINE;
        }else if ("加载更多".equals(items.get(position).getTitle())){
            return TYPE_FOOTER;
        }else {
            return TYPE_ITEM;
        }
    }

    /**
     * Receives every click from bound rows and is dereferenced without a null check, so
     * setListener must run before any row can be clicked.
     */
    private RuleActionListener listener;

    public void setListener(RuleActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.loadmorefooter,parent,false);
            return new FooterViewHolder(footerView);
        }else if (viewType == TYPE_LINE) {
            View lineView = LayoutInflater.from(context).inflate(R.layout.item_line,parent,false);
            return new LineViewHolder(lineView);
        }else {
            View msgView = LayoutInflater.from(context).inflate(R.layout.item_home_msg,parent,false);
            return new MsgViewHolder(msgView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder){
            final FooterViewHolder footer = (FooterViewHolder) holder;
            footer.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time rather than the bound position, so
                    // the index stays correct after earlier rows are inserted or removed.
                    listener.onFooterClick(v,footer.getAdapterPosition());
                }
            });
        }else if (holder instanceof MsgViewHolder){
            final MsgViewHolder msg = (MsgViewHolder) holder;
            final HomeMsgEvent event = items.get(position);
            // The leading spaces pad the title text away from the left compound drawable set
            // below.
            msg.titleView.setText("    "+event.getTitle());

            //gradientDrawable only init once
            if (gradientDrawable == null){
                gradientDrawable = context.getResources().getDrawable(R.drawable.shape_left_gradient_blue_trans);
                // Compound drawables need explicit bounds: 3 dp wide and 32 dp tall, converted to
                // pixels by Helper.dpToPx.
                gradientDrawable.setBounds(0,0,Helper.dpToPx(context,3),Helper.dpToPx(context, 32));
            }
            msg.titleView.setCompoundDrawables(gradientDrawable,null,null,null);

            if (TextUtils.isEmpty(event.getDesc())){
                // The fallback description is written back into the event, so it stays in the
                // shared list and later binds see it as non-empty.
                event.setDesc(event.getTitle()+"，又一个视频源");
            }
            msg.descView.setText(event.getDesc());
            int importCount = event.getImportCount();
            // Strips a fixed share-message prefix from the rule and stores the result on the
            // event, so the http checks and the rule passed to listeners both use the stripped
            // text; repeating this on rebind changes nothing.
            event.setRule(event.getRule().replace("方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥",""));
            // Link rules get a read-count label and others a saved-count label; a negative import
            // count shows as 999+, e.g. -1 gives "999+" and 42 gives "42".
            String hint = event.getRule().startsWith("http")
                    ? ("@"+event.getAuthor()+" · "+(importCount>=0 ? importCount : "999+")+"人已阅 · "+event.getStar() + "人喜欢")
                    : ("@"+event.getAuthor()+" · "+(importCount>=0 ? importCount : "999+")+"人保存 · "+event.getStar() + "人喜欢");

            // Solid icon for liked rules and outline otherwise, set on every bind because holders
            // are recycled.
            if (event.isLoved()){
                msg.likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_like_it_solid));
            }else {
                msg.likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_like_it));
            }
            msg.infoView.setText(hint);
            msg.itemBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 0 is a tap on the card body and carries the rule text.
                    listener.onItemAction(v,event.getRule(), msg.getAdapterPosition(),0);
                }
            });

            msg.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code -1 is a like tap; the listener looks the rule up by position, so no
                    // rule text is passed.
                    listener.onItemAction(v,"", msg.getAdapterPosition(),-1);
                }
            });

            // Link rules get no import action, so the button is hidden but keeps its space, and
            // its listener is cleared so a recycled holder cannot fire code 1 for them.
            if (event.getRule().startsWith("http")){
                msg.importButton.setVisibility(View.INVISIBLE);
                msg.importButton.setOnClickListener(null);
            }else {
                msg.importButton.setVisibility(View.VISIBLE);
                msg.importButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemAction(v,event.getRule(), msg.getAdapterPosition(),1);
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class LineViewHolder extends RecyclerView.ViewHolder{
        LinearLayout lineView;
        LineViewHolder(View v) {
            super(v);
            lineView = (LinearLayout) v.findViewById(R.id.view_line);
        }
    }


    private class MsgViewHolder extends RecyclerView.ViewHolder{
        TextView titleView, descView,infoView;
        View itemBackground;
        ImageView likeButton,importButton;
        MsgViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.view_msg_header_title);
            descView = (TextView) v.findViewById(R.id.view_msg_desc);
            infoView = (TextView) v.findViewById(R.id.view_notice_desc);
            likeButton = (ImageView) v.findViewById(R.id.view_notice_clear);
            importButton = (ImageView) v.findViewById(R.id.view_msg_import);
            itemBackground = v.findViewById(R.id.view_notice_bg);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView footerText;
        FooterViewHolder(View v){
            super(v);
            footerText = (TextView)v.findViewById(R.id.loadmre_footer);
        }
    }

    /**
     * Contract for the hosting screen: footer taps, and rule actions with code 0 for the body, 1
     * for import or -1 for like.
     */
    interface  RuleActionListener{
        void onFooterClick(View v,int position);
        void onItemAction(View view, String rule, int position, int code);
    }
}
