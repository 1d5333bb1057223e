/*
 * Renders a mixed list of MovieRecommends in one RecyclerView, choosing a row layout from each
 * item's type string. getItemViewType maps the string to a view-type constant, and
 * onCreateViewHolder inflates the layout for that constant. onBindViewHolder then fills the holder
 * according to its class and wires its clicks to a single OnRecommendClickListener. Movie rows are
 * laid out as three-column tiles whose side margins are counted from headIndex, the position of a
 * movie that directly follows a head row. Set the listener before rows are shown, because every
 * click handler calls it directly.
 */
package com.jalrevio.movienow.ui.daoHang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.util.Helper;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MovieRecommends> items;
    /**
     * Accent bar for notice rows, created on the first bind of such a row and then shared by every
     * one of them.
     */
    private Drawable gradientDrawable;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to be distinct.
     */
    private int TYPE_FOOTER = 3;
    private int TYPE_MOVIE = 1;
    private int TYPE_TOP = 4;
    private int TYPE_HEAD = 5;
    private int TYPE_ACTION = 6;
    private int TYPE_LINE = 7;
    private int TYPE_NOTICE = 10;
    /**
     * Position of a movie item that directly follows a head item, or -1 when the list has none;
     * tile columns are counted from here.
     */
    private int headIndex =-1;

    public RecommendAdapter(Context context, List<MovieRecommends> items) {
        this.context = context;
        this.items = items;
        // Computed once from the initial list. Callers that change the list through getItems need
        // to call findHeadIndex again to update it.
        findHeadIndex();
    }

    public synchronized int getHeadIndex() {
        return headIndex;
    }

    /**
     * Scans each pair (i-1, i) starting at i=1, so a list of one item leaves headIndex unchanged.
     * When several movies follow head items, the last match wins, and with no match the old value
     * stays because the field is never reset here. Example: the types head, movie, movie, head,
     * movie give 4.
     */
    public synchronized void findHeadIndex() {
        for (int i = 1; i < items.size(); i++) {
            MovieRecommends mr = items.get(i);
            if ("movie".equals(mr.getType())){
                String type = items.get(i-1).getType();
                if ("head".equals(type)){
                    headIndex = i;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type string not listed here maps to TYPE_FOOTER, and "notice" and "msg" share
        // TYPE_NOTICE.
        if (items.get(position).getType().equals("movie"))
            return TYPE_MOVIE;
        else if (items.get(position).getType().equals("top"))
            return TYPE_TOP;
        else if (items.get(position).getType().equals("head"))
            return TYPE_HEAD;
        else if (items.get(position).getType().equals("action"))
            return TYPE_ACTION;
        else if (items.get(position).getType().equals("line"))
            return TYPE_LINE;
        else if (items.get(position).getType().equals("notice"))
            return TYPE_NOTICE;
        else if (items.get(position).getType().equals("msg"))
            return TYPE_NOTICE;
        else
            return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // TYPE_MOVIE has no branch of its own, so it gets the tools tile in the final else.
        // TYPE_LINE gets a holder that onBindViewHolder never fills.
        if (i == TYPE_FOOTER)
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.loadmorefooter, viewGroup, false));
        else if (i == TYPE_TOP)
            return new MovieDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_hot_top, viewGroup, false));
        else if (i == TYPE_HEAD)
            return new HeadlineViewHolder(LayoutInflater.from(context).inflate(R.layout.view_headline, viewGroup, false));
        else if (i == TYPE_ACTION)
            return new RectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rect_red, viewGroup, false));
        else if (i == TYPE_LINE)
            return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.item_line, viewGroup, false));
        else if (i == TYPE_NOTICE)
            return new MsgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_msg, viewGroup, false));
        else
            return new ToolsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_result_tools, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Branches test the holder's class rather than the view type, so each layout is filled by
        // the branch for the holder built for it.
        if (viewHolder instanceof RecommendAdapter.FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            // Rebinding replaces the listener, so a reused holder never keeps the handler from its
            // previous row.
            footerHolder.footerView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer passes its adapter position to onFooterClick.
                    listener.onFooterClick(v, footerHolder.getAdapterPosition());
                }
            });
        } else if (viewHolder instanceof RecommendAdapter.ToolsViewHolder) {
            final ToolsViewHolder toolsHolder = (ToolsViewHolder) viewHolder;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolsHolder.container.getLayoutParams();
            // Spacing unit of 4dp in pixels. Outer edges get twice this: a left tile's left margin
            // and a right tile's right margin are 8dp.
            int space = Helper.dpToPx(context, 4);
            // Column slot relative to the first movie row (the first row when there is no head
            // row). Example with headIndex 3: i=3 gives 0 (left), i=4 gives 1 (middle), i=5 gives
            // 2 (right).
            int index = i - Math.max(headIndex, 0);
            // Margins are rebuilt from space on every bind instead of from the current ones, so a
            // reused tile picks up its new column's spacing.
            if (index == 0 || index % 3 == 0){//每行左边
                params.setMargins(space * 2, space, space, space);
            }else if ((index + 1) % 3 == 0){//每行右边
                params.setMargins(space, space, space * 2, space);
            }else {//中间
                params.setMargins(space, space, space, space);
            }
            toolsHolder.container.setLayoutParams(params);
            // pic is handed to Glide as a string here, whereas top rows parse it as a number.
            final MovieRecommends mr = items.get(i);
            Glide.with(context)
                    .load(mr.getPic())
                    .into(toolsHolder.iconView);

            toolsHolder.titleView.setText(mr.getTitle());
            toolsHolder.descView.setText(mr.getDesc());
            toolsHolder.container.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects moves made since binding
                    // and can be RecyclerView.NO_POSITION if the row has been removed.
                    listener.onClick(v, toolsHolder.getAdapterPosition());
                }
            });
            toolsHolder.container.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onMovieLongClick(v, toolsHolder.getAdapterPosition());
                    // Returning true consumes the long press, so the container's click does not
                    // fire as well.
                    return true;
                }
            });
        } else if (viewHolder instanceof MovieDetailViewHolder) {
            final MovieDetailViewHolder detailHolder = (MovieDetailViewHolder) viewHolder;
            final MovieRecommends movie = items.get(i);
            // pic holds a drawable resource id as decimal text, which Glide's load(Integer) treats
            // as a resource. A non-numeric pic throws NumberFormatException here.
            Glide.with(context)
                    .asDrawable()
                    .load(Integer.parseInt(movie.getPic()))
                    .into(detailHolder.imageView);

            detailHolder.descView.setText(movie.getTitle());
            detailHolder.containerView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the entry's id (its title), not the position.
                    listener.onHeadClick(v, movie.getId());
                }
            });
        } else if (viewHolder instanceof HeadlineViewHolder) {
            // Headline rows only show text; onHeadClick comes from the top entries above.
            HeadlineViewHolder headlineHolder = (HeadlineViewHolder) viewHolder;
            final MovieRecommends mr = items.get(i);
            headlineHolder.titleView.setText(mr.getTitle());
        } else if (viewHolder instanceof MsgViewHolder) {
            final MsgViewHolder msgHolder = (MsgViewHolder) viewHolder;
            final MovieRecommends mr = items.get(i);
            // Four leading spaces keep the title text clear of the accent drawable set on its
            // left.
            msgHolder.headerTitle.setText("    "+mr.getTitle());
            // The drawable gets explicit bounds of 3dp by 32dp, because setCompoundDrawables draws
            // at the drawable's own bounds.
            if (gradientDrawable==null){
                gradientDrawable = context.getResources().getDrawable(R.drawable.shape_left_gradient_blue_trans);
                gradientDrawable.setBounds(0, 0, Helper.dpToPx(context, 3), Helper.dpToPx(context, 32));
            }
            msgHolder.headerTitle.setCompoundDrawables(gradientDrawable , null, null, null);
            msgHolder.descView.setText(mr.getDesc());
            // For this row type the pic field carries the notice's extra text, not an image.
            msgHolder.noticeDesc.setText(mr.getPic());

            msgHolder.bgView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 hands over the item's url for a tap on the row body.
                    listener.onMsgClick(v, mr.getUrl(), msgHolder.getAdapterPosition(), 0);
                }
            });
            msgHolder.clearIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type -1 comes from the clear icon and sends an empty url; only the position
                    // matters for it.
                    listener.onMsgClick(v, "", msgHolder.getAdapterPosition(), -1);
                }
            });
            String url = mr.getUrl();
            // Urls starting with http get no import action. Any other value shows the import icon,
            // whose tap sends type 1.
            if (url.startsWith("http"))
                msgHolder.importIcon.setVisibility(View.INVISIBLE);
            else {
                msgHolder.importIcon.setVisibility(View.VISIBLE);
                msgHolder.importIcon.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMsgClick(v, mr.getUrl(), msgHolder.getAdapterPosition(), 1);
                    }
                });
            }
        } else if (viewHolder instanceof RectViewHolder) {
            RectViewHolder rectHolder = (RectViewHolder) viewHolder;
            final MovieRecommends mr = items.get(i);

            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) rectHolder.container.getLayoutParams();
            // Alternates by position: odd i doubles the right margin, even i the left. Example:
            // i=0 doubles left, i=1 doubles right. Both start from the top margin, which keeps the
            // layout's value, so a rebound holder does not double them again.
            if ((i+1) % 2 == 0){
                params.setMargins(params.topMargin, params.topMargin, params.topMargin*2, params.bottomMargin);
            }else {
                params.setMargins(params.topMargin*2, params.topMargin, params.topMargin, params.bottomMargin);
            }
            rectHolder.container.setLayoutParams(params);
            rectHolder.titleView.setText(mr.getTitle());
            // A row whose title equals the R.string.dsj text gets the blue background and the TV
            // icon; every other title gets pink and the web icon.
            if (context.getResources().getString(R.string.dsj).equals(mr.getTitle())){
                rectHolder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_shadow_blue_v4));
                rectHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_tv_white));
            }else {
                rectHolder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_shadow_pink_v4));
                rectHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_webs_white));
            }
            rectHolder.container.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the title rather than a position, so the listener tells rect buttons
                    // apart by their text.
                    listener.onRectClick(v, mr.getTitle());
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy. Changes to it need a RecyclerView notify call and, where
     * head or movie order changes, a new findHeadIndex.
     */
    public List<MovieRecommends> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Callbacks for every tappable part of the rows; each click handler in onBindViewHolder calls
     * exactly one of these.
     */
    public interface OnRecommendClickListener {
        void onClick(View view, int pos);

        /**
         * Receives the footer's position, read when it is tapped.
         */
        void onFooterClick(View view, int position);

        /**
         * Long press on a movie tile, with its adapter position.
         */
        void onMovieLongClick(View view, int pos);

        void onHeadClick(View view, String title);

        /**
         * type says which control was hit; url is empty for deletions.
         */
        void onMsgClick(View view, String url, int pos, int type);
        //type=0执行 type=-1删除该条通知 type=1导入配置列表

        void onRectClick(View view, String title);
    }

    private RecommendAdapter.OnRecommendClickListener listener;

    public void setOnRecommendClickListener(RecommendAdapter.OnRecommendClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holder for top rows: image, caption and the tappable background.
     */
    private class MovieDetailViewHolder extends RecyclerView.ViewHolder {
        TextView descView;
        ImageView imageView;
        LinearLayout containerView;

        MovieDetailViewHolder(View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.movie_detail_desc);
            imageView = itemView.findViewById(R.id.movie_detail_img);
            containerView = itemView.findViewById(R.id.movie_detail_bg);
        }
    }

    /**
     * Holder for movie tiles and for unknown types other than the footer. Its container's layout
     * params are cast to FrameLayout params when margins are set.
     */
    private class ToolsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, descView;
        ImageView iconView;
        RelativeLayout container;

        ToolsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.reult_tools_title);
            descView = itemView.findViewById(R.id.reult_tools_desc);
            iconView = itemView.findViewById(R.id.item_reult_img);
            container = itemView.findViewById(R.id.reult_tools_RelativeLayout);
        }
    }

    private class HeadlineViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeadlineViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_headline);
        }
    }

    /**
     * Holder for notice and msg rows, with separate clear and import icons alongside the tappable
     * background.
     */
    private class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle, descView, noticeDesc;
        ImageView clearIcon, importIcon;
        View bgView;

        MsgViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.view_msg_header_title);
            descView = itemView.findViewById(R.id.view_msg_desc);
            noticeDesc = itemView.findViewById(R.id.view_notice_desc);
            clearIcon = itemView.findViewById(R.id.view_notice_clear);
            importIcon = itemView.findViewById(R.id.view_msg_import);
            bgView = itemView.findViewById(R.id.view_notice_bg);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerView;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.loadmre_footer);
        }
    }

    /**
     * Holder for action rows. The margin code casts its container's params to
     * GridLayoutManager.LayoutParams, which relies on the list using that layout manager.
     */
    private class RectViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView iconView;
        TextView titleView;

        RectViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_rect_bg);
            iconView = itemView.findViewById(R.id.item_rect_icon);
            titleView = itemView.findViewById(R.id.item_rect_title);
        }
    }

    /**
     * Holder for line rows; its view is looked up but never bound.
     */
    private class LineViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lineView;

        LineViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }
}
