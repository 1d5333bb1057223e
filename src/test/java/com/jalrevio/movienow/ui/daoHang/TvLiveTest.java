/*
 * Robolectric tests that start TvLiveActivity and check its twelve channel tabs, the three
 * channels of the first tab, and what opens when a channel is tapped. A second test detaches and
 * re-attaches the main fragment and checks that a new channel list holding the same three channels
 * appears. Both tests wait for the list, since it fills after setup returns.
 */
package com.jalrevio.movienow.ui.daoHang;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalrevio.browser.activity.web;
import com.jalrevio.movienow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TV live: twelve channel tabs, the first filled from the TV site, a channel opening its page. */
@RunWith(RobolectricTestRunner.class)
public class TvLiveTest {

    @Test
    public void firstTabListsChannelsAndOpensOne() throws Exception {
        TvLiveActivity activity = Robolectric.buildActivity(TvLiveActivity.class).setup().get();
        // Runs pending main-thread work, so the tabs and list exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.result_main_tab);
        assertEquals(12, tabs.getTabCount());
        assertEquals("央视", tabs.getTabAt(0).getText().toString());
        RecyclerView list = activity.findViewById(R.id.result_movie_recy);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("CCTV-1 综合", ((TextView) row.itemView).getText().toString());
        row.itemView.performClick();
        // Tapping the first channel starts the web activity with that channel's page as the url
        // extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(web.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.icantv.cn/tv/cctv1.html", opened.getStringExtra("url"));
    }

    @Test
    public void channelsShowAgainWhenTheLivePagesAreRebuilt() throws Exception {
        TvLiveActivity activity = Robolectric.buildActivity(TvLiveActivity.class).setup().get();
        // Waits until the list holds the three channels before the rebuild.
        await(() -> count(activity, R.id.result_movie_recy) == 3);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment main = fm.findFragmentById(R.id.tv_main_container);
        // Detaching and attaching the main fragment with commitNow forces a new view; after the
        // idle, the list must be found again and hold three items.
        fm.beginTransaction().detach(main).commitNow();
        fm.beginTransaction().attach(main).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the channel list is on screen", activity.findViewById(R.id.result_movie_recy));
        assertEquals(3, count(activity, R.id.result_movie_recy));
    }
}
