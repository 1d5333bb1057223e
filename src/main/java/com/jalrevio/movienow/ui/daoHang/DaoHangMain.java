/*
 * Holds a tabbed pager of seven category fragments and labels each tab. setupViewPager links the
 * tabs to the pager and installs the fragments, and setupTabs must run after it because it labels
 * the tabs by index.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.util.DebugUtil;

public class DaoHangMain extends BaseFragment {

    ViewPager viewPager;

    TabLayout tabLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        viewPager = findView(R.id.result_main_viewpager);
        tabLayout = findView(R.id.result_main_tab);
        setupViewPager();
        setupTabs();
    }

    @Override
    protected void initData() {

    }

    public void setupViewPager() {
        tabLayout.setupWithViewPager(viewPager);

        // Array index i is shown in tab i, so this order must match the titles in setupTabs.
        final Fragment[] fragments = {new DaoHangHot_V3().setCategory("movie"), new HotDBFragment().setCategory("tv"),new DaoHangMovie().setPosition(0),new DaoHangMovie().setPosition(4),new DaoHangMovie().setPosition(1),new DaoHangMovie().setPosition(2),new DaoHangMovie().setPosition(3)};
        final FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    public void setupTabs() {
        // getTabAt returns null when there are fewer tabs than expected. The resulting exception
        // is caught and shown on screen.
        try {
            tabLayout.getTabAt(0).setText("热映");
            tabLayout.getTabAt(1).setText("热门电视剧");
            tabLayout.getTabAt(2).setText("电影");
            tabLayout.getTabAt(3).setText("电影二");
            tabLayout.getTabAt(4).setText("电视剧");
            tabLayout.getTabAt(5).setText("动漫");
            tabLayout.getTabAt(6).setText("综艺");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DebugUtil.showErrorMsg(viewPager, getContext(),e.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frgment_result_main;
    }
}
