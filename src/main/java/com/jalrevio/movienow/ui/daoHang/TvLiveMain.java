/*
 * Hosts a tabbed live-TV screen: a TabLayout over a ViewPager whose twelve pages are TvLiveChannel
 * fragments. initView finds both widgets by id, then builds the pages and finally labels the tabs.
 * Each page gets one address from a fixed list, and the tab at the same index gets the matching
 * label. The URL array, the fragment array and the title calls therefore have to stay the same
 * length and in the same order.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.util.DebugUtil;

public class TvLiveMain extends BaseFragment{

    /**
     * Pager holding the channel pages; it is also passed to DebugUtil.showErrorMsg when tab
     * labelling fails.
     */
    private ViewPager viewPager;

    /**
     * Tab strip tied to viewPager in initViewPager and relabelled by index in initTabTitles.
     */
    private TabLayout tabLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frgment_tv_main;
    }

    @Override
    protected void initView() {
        viewPager = findView(R.id.result_main_viewpager);
        tabLayout = findView(R.id.result_main_tab);
        // Pages are built before titles are set, because initTabTitles labels the tabs that come
        // from the pager's adapter.
        initViewPager();
        initTabTitles();
    }

    @Override
    protected void initData() {
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        // Ties tab selection and pager swipes together, so tapping a tab moves the pager and
        // swiping moves the selected tab.
        tabLayout.setupWithViewPager(viewPager);

        // Page addresses in tab order: entry n feeds the fragment at index n and matches the label
        // set on tab n.
        String[] urls = new String[]{
                "http://m.icantv.cn/tvlist/cctv.html",
                "http://m.icantv.cn/tvlist/tv.html",
                "http://m.icantv.cn/zt/xw.html",
                "http://m.icantv.cn/zt/cj.html",
                "http://m.icantv.cn/zt/zy.html",
                "http://m.icantv.cn/zt/dm.html",
                "http://m.icantv.cn/zt/ys.html",
                "http://m.icantv.cn/zt/ty.html",
                "http://m.icantv.cn/zt/sh.html",
                "http://m.icantv.cn/zt/kj.html",
                "http://m.icantv.cn/tvlist/hmt.html",
                "http://m.icantv.cn/zt/oth.html",
        };

        // Each slot holds the value returned by setChannelType, called on a new TvLiveChannel with
        // the address at the same index.
        Fragment[] fragments = {
                new TvLiveChannel().setChannelType(urls[0]),
                new TvLiveChannel().setChannelType(urls[1]),
                new TvLiveChannel().setChannelType(urls[2]),
                new TvLiveChannel().setChannelType(urls[3]),
                new TvLiveChannel().setChannelType(urls[4]),
                new TvLiveChannel().setChannelType(urls[5]),
                new TvLiveChannel().setChannelType(urls[6]),
                new TvLiveChannel().setChannelType(urls[7]),
                new TvLiveChannel().setChannelType(urls[8]),
                new TvLiveChannel().setChannelType(urls[9]),
                new TvLiveChannel().setChannelType(urls[10]),
                new TvLiveChannel().setChannelType(urls[11]),
        };

        // Uses this fragment's child manager, so the pages belong to this fragment and go with it.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);

    }

    /**
     * 初始化Tab页名称
     */
    public void initTabTitles() {
        // Labels are set by index. If there are fewer than twelve tabs, getTabAt returns null and
        // the resulting exception is caught below.
        try {
            tabLayout.getTabAt(0).setText("央视");
            tabLayout.getTabAt(1).setText("卫视");
            tabLayout.getTabAt(2).setText("新闻");
            tabLayout.getTabAt(3).setText("财经");
            tabLayout.getTabAt(4).setText("综艺");
            tabLayout.getTabAt(5).setText("少儿");
            tabLayout.getTabAt(6).setText("影视");
            tabLayout.getTabAt(7).setText("体育");
            tabLayout.getTabAt(8).setText("生活");
            tabLayout.getTabAt(9).setText("科教");
            tabLayout.getTabAt(10).setText("港澳");
            tabLayout.getTabAt(11).setText("其它");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the report itself is only printed, so initView still returns
            // normally.
            try {
                DebugUtil.showErrorMsg(viewPager, getContext(), e.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
