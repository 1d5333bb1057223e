/*
 * Robolectric tests that host the home tab fragments inside a plain AppCompatActivity and inspect
 * the item lists their adapters hold. show adds a tab marked visible and waits for its first page,
 * and rebuild detaches and re-attaches a tab so it makes a new view. tapFooter binds a fresh
 * footer holder outside the list and clicks it, which asks for the next page. Tests check item
 * counts, types and titles, the activities rows start, how sticky HomeMsgEvent posts are placed,
 * and how a page that failed offline is requested again. Teardown destroys the host and clears
 * sticky events, so one test's messages never reach the next.
 */
package com.jalrevio.movienow.ui.daoHang;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitHttpDone;
import static com.jalrevio.movienow.ui.Screens.offline;
import static com.jalrevio.movienow.ui.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.ui.daoHang.adapter.RecommendAdapter;
import com.jalrevio.movienow.ui.daoHang.adapter.ResultAdapter;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.his.SearchHistoryActivity;
import com.jalrevio.movienow.ui.searchV2.V2SearchActivity;
import com.jalrevio.movienow.util.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home tabs: the hot tab from the Douban stand-in, a category tab from movie_json.txt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Built per test instance, since JUnit makes a new instance for each test method.
     */
    private final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    private final AppCompatActivity host = controller.get();

    @After
    public void tearDown() {
        controller.destroy();
        // Sticky messages would otherwise stay on the default EventBus and be delivered to the
        // next tab shown.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Shows the tab as the home pager does (marked visible) and waits for its first page. */
    private RecyclerView show(Fragment tab) throws Exception {
        // Set before the commit, so the tab already counts as visible when its lifecycle starts.
        tab.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = host.findViewById(R.id.result_movie_recy);
        // The adapter is set only after the first page arrives, so this waits for it; the idle
        // then runs posted layout work so view holders exist.
        await(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Detaches and attaches the tab again, so that it builds a new view, and returns its new list. */
    private RecyclerView rebuild(Fragment tab) {
        // Each step is committed at once; detaching destroys the tab's view and attaching builds a
        // new one.
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The list is looked up again after the idle, because the earlier list belongs to the
        // destroyed view.
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.result_movie_recy);
    }

    /** Taps the footer row at position. */
    private void tapFooter(RecyclerView list, int position) {
        // The holder is made and bound directly from the adapter, so the footer can be clicked
        // even when it is not laid out on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder footer = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(footer, position);
        footer.itemView.performClick();
    }

    private HomeMsgEvent message(String title, String rule) {
        HomeMsgEvent event = new HomeMsgEvent();
        event.setTitle(title);
        event.setAuthor("小棉袄");
        event.setRule(rule);
        event.setImportCount(-1);
        return event;
    }

    /**
     * Returns the first match, or -1 when no item has that title.
     */
    private int indexOf(List<MovieRecommends> items, String title) {
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void hotTabFillsFromDoubanAndOpensSearchesEntriesAndNextPage() throws Exception {
        RecyclerView list = show(new DaoHangHot_V3().setCategory("movie"));
        RecommendAdapter adapter = (RecommendAdapter) list.getAdapter();
        List<MovieRecommends> items = adapter.getItems();
        // The count adds up as 2 + 1 + 8 + 1 + 1 + 20 + 1 = 34.
        assertEquals("two actions, divider, eight entries, divider, head, 20 films, footer", 34, items.size());
        // The first film sits right after the head: 2 + 1 + 8 + 1 + 1 = 13.
        assertEquals(13, indexOf(items, "山河故梦"));

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(13);
        // The margin sits on the row's first child; for the first film of a row the left margin
        // must be twice dpToPx of 4.
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) ((ViewGroup) first.itemView).getChildAt(0).getLayoutParams();
        assertEquals("the first film of a row gets the row's outer margin", 2 * Helper.dpToPx(host, 4), margins.leftMargin);
        // Clicking a film starts V2SearchActivity with its title as the wd extra.
        first.itemView.findViewById(R.id.reult_tools_RelativeLayout).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(V2SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("山河故梦", search.getStringExtra("wd"));

        // The row titled for history opens SearchHistoryActivity.
        list.findViewHolderForAdapterPosition(indexOf(items, "历史记录")).itemView.performClick();
        assertEquals(SearchHistoryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The footer is the last item, at 33; clicking it loads the next page.
        RecyclerView.ViewHolder footer = adapter.createViewHolder(list, adapter.getItemViewType(33));
        adapter.bindViewHolder(footer, 33);
        footer.itemView.performClick();
        // The next page holds one film here: it takes the footer's place at 33, and the footer
        // moves to 34.
        await(() -> items.size() == 35);
        assertEquals("天外来客", items.get(33).getTitle());
        assertEquals("footer", items.get(34).getType());
    }

    @Test
    public void noticeCardGoesAboveTheHeadEvenWithNoFilmLoaded() throws Exception {
        // With no films, the 34 items lose their 20 films, leaving 14, with the head at 12.
        RecyclerView list = show(new DaoHangHot_V3().setCategory("none"));
        List<MovieRecommends> items = ((RecommendAdapter) list.getAdapter()).getItems();
        assertEquals(14, items.size());
        HomeMsgEvent notice = new HomeMsgEvent();
        notice.setTitle("温馨提示");
        notice.setAuthor("小棉袄");
        notice.setRule("http://vod.example/list/1-all-all-1.html");
        notice.setImportCount(-1);
        // A sticky notice adds two items: the msg at 12, while the head moves from 12 to 14.
        EventBus.getDefault().postSticky(notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, items.size());
        assertEquals("msg", items.get(12).getType());
        // The msg item's URL is the notice's rule.
        assertEquals("a notice has no id to count imports with", notice.getRule(), items.get(12).getUrl());
        assertEquals("head", items.get(14).getType());
    }

    @Test
    public void categoryTabLoadsItsPageAndReloadsOnAFilter() throws Exception {
        RecyclerView list = show(new DaoHangMovie().setPosition(2));
        List<MovieRecommends> items = ((ResultAdapter) list.getAdapter()).getItems();
        assertEquals("area and year headers (no class), two titles, footer", 5, items.size());
        assertEquals("星际小英雄", items.get(2).getTitle());

        ViewGroup years = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.res_header_linearlayout);
        // Picking the third year tab reloads the list, and the category now has one film.
        years.getChildAt(2).performClick();
        // Four items remain: a header at 0 and 1, the film at 2 and the footer at 3.
        await(() -> items.size() == 4);
        assertEquals("header", items.get(1).getType());
        assertEquals("森林物语", items.get(2).getTitle());
        assertEquals("footer", items.get(3).getType());
    }

    @Test
    public void aMessagePostedBeforeTheFirstPageJoinsTheListAndLaterOnesReachARebuiltView() throws Exception {
        // Posted before the tab exists, the sticky message must join the first page, giving the
        // same 16 items as a later post.
        EventBus.getDefault().postSticky(message("温馨提示", "http://vod.example/list/1-all-all-1.html"));
        DaoHangHot_V3 tab = new DaoHangHot_V3().setCategory("none");
        RecommendAdapter adapter = (RecommendAdapter) show(tab).getAdapter();
        List<MovieRecommends> items = adapter.getItems();
        assertEquals(16, items.size());
        assertEquals("msg", items.get(12).getType());

        // The rebuilt view reuses the same adapter, so items still refers to its list.
        assertSame(adapter, rebuild(tab).getAdapter());
        // A second message reaching the rebuilt view adds two more items, 16 to 18.
        EventBus.getDefault().postSticky(message("新视频源", "规则"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, items.size());
    }

    @Test
    public void hotTabTellsTheListWhenPagingAndAsksAFailedPageAgain() throws Exception {
        RecyclerView list = show(new DaoHangHot_V3().setCategory("movie"));
        List<MovieRecommends> items = ((RecommendAdapter) list.getAdapter()).getItems();
        // An array, so the anonymous observer can change the count.
        int[] removed = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        row(list, 33);
        // A one-pixel scroll with the network off starts paging, and that request fails.
        offline(() -> {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        });
        awaitHttpDone();
        // Exactly one removal is reported: the footer is taken out while loading, and after the
        // failure a footer is back at 33.
        assertEquals("the footer's removal reaches the list", 1, removed[0]);
        assertEquals("footer", items.get(33).getType());
        // Tapping that footer asks for the page again; on success the film lands at 33 and the
        // list grows to 35.
        tapFooter(list, 33);
        await(() -> items.size() == 35);
        assertEquals("天外来客", items.get(33).getTitle());
    }

    @Test
    public void tvTabAsksAFailedPageAgainAndShowsItsListOnARebuiltView() throws Exception {
        // The TV tab's footer sits at 20 after its first page.
        HotDBFragment tab = new HotDBFragment().setCategory("movie");
        RecyclerView list = show(tab);
        List<MovieRecommends> items = ((RecommendAdapter) list.getAdapter()).getItems();
        // A footer tap with the network off fails, leaving the footer at 20.
        offline(() -> tapFooter(list, 20));
        awaitHttpDone();
        assertEquals("footer", items.get(20).getType());

        // After a rebuild the adapter is the same, so retrying from the new view must still extend
        // the old list.
        RecyclerView rebuilt = rebuild(tab);
        assertSame(list.getAdapter(), rebuilt.getAdapter());
        tapFooter(rebuilt, 20);
        // The retry adds one film, which takes index 20, and the list grows to 22.
        await(() -> items.size() == 22);
        assertEquals("天外来客", items.get(20).getTitle());
    }

    @Test
    public void categoryTabAsksAFailedPageAgain() throws Exception {
        // Category tab 0 has its footer at 15, after three headers and twelve films.
        RecyclerView list = show(new DaoHangMovie().setPosition(0));
        List<MovieRecommends> items = ((ResultAdapter) list.getAdapter()).getItems();
        assertEquals("three headers, twelve films, footer", 16, items.size());
        // The first retry is made offline and fails, so the footer stays at 15.
        offline(() -> tapFooter(list, 15));
        awaitHttpDone();
        assertEquals("footer", items.get(15).getType());
        tapFooter(list, 15);
        // The second tap succeeds and adds ten films, from 16 items to 26; the first new film
        // takes the footer's old index 15.
        await(() -> items.size() == 26);
        assertEquals("一路欢歌", items.get(15).getTitle());
    }

    @Test
    public void headerRowsShowTheirOwnTabsWhenBoundAgain() throws Exception {
        DaoHangMovie tab = new DaoHangMovie().setPosition(0);
        RecyclerView list = show(tab);
        // Holder 0 shows the class row; binding it to position 2 must replace its tabs with that
        // row's four years.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(holder, 2);
        ViewGroup tabs = holder.itemView.findViewById(R.id.res_header_linearlayout);
        assertEquals("the class row's holder now shows the four years", 4, tabs.getChildCount());
        assertEquals("2024", ((TextView) tabs.getChildAt(1).findViewById(R.id.res_header_item_text)).getText().toString());

        // A freshly built holder at position 0 must again show the five classes, not tabs left
        // over from a rebind.
        ViewGroup classes = row(rebuild(tab), 0).findViewById(R.id.res_header_linearlayout);
        assertEquals("a new holder shows the five classes", 5, classes.getChildCount());
    }

    @Test
    public void reboundHomeRowsKeepTheirMarginsAndImportIcon() throws Exception {
        RecyclerView list = show(new DaoHangHot_V3().setCategory("none"));
        RecommendAdapter adapter = (RecommendAdapter) list.getAdapter();
        // Binding row 0 a second time must not double the outer margin again; the left margin
        // stays twice the top margin.
        RecyclerView.ViewHolder action = list.findViewHolderForAdapterPosition(0);
        adapter.bindViewHolder(action, 0);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) action.itemView.getLayoutParams();
        assertEquals("the outer edge is doubled once", 2 * margins.topMargin, margins.leftMargin);

        // Two sticky messages add two msg items, both found later by title.
        EventBus.getDefault().postSticky(message("温馨提示", "http://vod.example/list/1-all-all-1.html"));
        EventBus.getDefault().postSticky(message("新视频源", "规则"));
        shadowOf(Looper.getMainLooper()).idle();
        List<MovieRecommends> items = adapter.getItems();
        // One holder, bound first to the notice and then to the second message, must show the
        // import icon after the second bind.
        RecyclerView.ViewHolder msg = adapter.createViewHolder(list, adapter.getItemViewType(indexOf(items, "温馨提示")));
        adapter.bindViewHolder(msg, indexOf(items, "温馨提示"));
        adapter.bindViewHolder(msg, indexOf(items, "新视频源"));
        assertEquals(View.VISIBLE, msg.itemView.findViewById(R.id.view_msg_import).getVisibility());
    }
}
