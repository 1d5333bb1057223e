/*
 * Shows a TabLayout above a ViewPager with twelve TvLiveChannel pages, one for each listing url.
 * initView calls setupPages to bind the tabs, the pager and the page adapter, then calls
 * setTabTitles to name each tab by its position. The titles must come after the adapter is set,
 * because the tabs are only created then. Each page loads its own data, so initData here is empty.
 */
package com.cynotro.movienow.DaoHang;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.util.DebugUtil;

public class TvLiveMain extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;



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
        setupPages();
        setTabTitles();
    }

    @Override
    protected void initData() {
    }

    public void setupPages() {
        // Linked before the adapter is set; TabLayout then creates one tab per page when the
        // adapter arrives.
        tabLayout.setupWithViewPager(viewPager);
        // urls[i], the fragment at index i and tab title i in setTabTitles match by position, so
        // reordering one means reordering all three.
        String[] urls = {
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
                "http://m.icantv.cn/zt/oth.html"
        };
        //创建一个碎片对象集合
        Fragment[] fragments = {
                new TvLiveChannel().setUrl(urls[0]),
                new TvLiveChannel().setUrl(urls[1]),
                new TvLiveChannel().setUrl(urls[2]),
                new TvLiveChannel().setUrl(urls[3]),
                new TvLiveChannel().setUrl(urls[4]),
                new TvLiveChannel().setUrl(urls[5]),
                new TvLiveChannel().setUrl(urls[6]),
                new TvLiveChannel().setUrl(urls[7]),
                new TvLiveChannel().setUrl(urls[8]),
                new TvLiveChannel().setUrl(urls[9]),
                new TvLiveChannel().setUrl(urls[10]),
                new TvLiveChannel().setUrl(urls[11])

        };
        //创建碎片页面适配器
        FragmentAdapter pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        //开始绑定 数据
        viewPager.setAdapter(pagerAdapter);
    }

    public void setTabTitles() {
        try {
            // If fewer tabs exist, getTabAt returns null and setText throws; the catch shows the
            // error, and the remaining tabs keep no title.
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
            DebugUtil.showErrorMsg(getActivity().getCurrentFocus(),getContext(),e.toString());
        }

    }
}
