/*
 * Shows the shared episode list as a two-column grid in a card that slides in from the top, for
 * one of two uses chosen by the isForDownload extra. In download mode, taps toggle selections and
 * the top icon hands the selected entries to ChapterManager for download. In play mode, a tap
 * selects the episode, posts an OnChangedVideoEvent carrying the player extra, and closes the
 * page. Both modes read and change the ChapterManager singleton's list directly.
 */
package com.jalrevio.movienow.ui.chapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFullScreenActivity;
import com.jalrevio.movienow.ui.event.OnChangedVideoEvent;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.ToastMgr;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放集数列表
 *
 */
public class ChapterListActivity extends BaseFullScreenActivity {

    private ChapterItemAdapter adapter;
    private ImageView icon;
    private RecyclerView recyclerView;
    /**
     * Defaults to true when the extra is missing, so callers must pass false to get play mode.
     */
    private boolean forDownload = true;//查看集数用于下载 否则为播放

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // Slide transitions exist only from API 21, so older devices open and close without them.
        if (Build.VERSION.SDK_INT >= 21) {
            Slide slide = new Slide();
            slide.setDuration(300);
            slide.setSlideEdge(Gravity.TOP);
            getWindow().setEnterTransition(slide);

            slide = new Slide();
            slide.setDuration(300);
            slide.setSlideEdge(Gravity.BOTTOM);
            getWindow().setExitTransition(slide);
        }
        setContentView(R.layout.activity_chapter_list);

        // Lets the page be dismissed by dragging from the top edge. Colours are transparent and
        // scrim alpha is zero, so nothing behind the card dims.
        com.r0adkll.slidr.Slidr.attach(this, new com.r0adkll.slidr.model.SlidrConfig.Builder()
                .scrimColor(0)
                .position(com.r0adkll.slidr.model.SlidrPosition.TOP)
                .primaryColor(getResources().getColor(R.color.transparent))
                .secondaryColor(getResources().getColor(R.color.transparent))
                .scrimStartAlpha(0.0F)
                .scrimEndAlpha(0.0F)
                .edge(true)
                .edgeSize(0.6f)
                .build());
    }

    @Override
    protected void initView() {
        forDownload = getIntent().getBooleanExtra("isForDownload", true);
        recyclerView = findView(R.id.movie_detail_recy);
        icon = findView(R.id.chapter_list_icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forDownload) {
                    ChapterManager.getInstance().downloadSelected();
                    finishPage();
                } else {
                    finishPage();
                }
            }
        });

        // In play mode the icon only closes the page, so it is swapped for a clear glyph.
        if (!forDownload) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_clear));
        }

        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int displayHeight = wm.getDefaultDisplay().getHeight();

            RelativeLayout layout = findView(R.id.chapter_list_card);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // Sizes the card to half the screen height plus 64dp converted to pixels; on a
            // 1920-pixel-high display that is 960 pixels plus the converted margin. If anything
            // here throws, the layout keeps its own height.
            layoutParams.height = displayHeight / 2 + Helper.dpToPx(getContext(), 64);
            layout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finishAfterTransition plays the exit slide set in initLayout and exists only from API 21.
     */
    private void finishPage() {
        //5.0以上版本支持动画
        if (Build.VERSION.SDK_INT >= 21)
            finishAfterTransition();
        else
            finish();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //绘制集数列表
        adapter = new ChapterItemAdapter(getContext(), ChapterManager.getInstance().getChapters());

        // The adapter gets the manager's list itself, so toggles made through the manager show
        // after notifyDataSetChanged. recyclerView must already have been found by initView.
        adapter.setListener(new ChapterItemAdapter.ChapterItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                //单击选中 用于下载当前所有的选中
                if (forDownload) {
                    ChapterManager.getInstance().toggleSelected(position);
                    adapter.notifyDataSetChanged();
                } else {
                    //切换当前播放指定集
                    ChapterItem current = ChapterManager.getInstance().selectChapter(position);

                    // selectChapter returns null only for a position at or past the list size.
                    // Otherwise it also moves the manager's current index, which nextChapter
                    // continues from.
                    if (current == null) {
                        ToastMgr.toastShortBottomCenter(getContext(), "集数不存在！");
                    } else {
                        EventBus.getDefault().post(new OnChangedVideoEvent(getIntent().getStringExtra("player"), current.getTitle(), current.getUrl()));
                        finishPage();
                    }
                }
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }
}
