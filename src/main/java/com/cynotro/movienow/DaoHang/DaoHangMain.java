/*
 * initView links a TabLayout to a ViewPager and fills the pager with six child fragments: a
 * DaoHangHot followed by DaoHangMovie instances with indexes 0 to 4. It then titles the six tabs.
 * The titles are set only after the pager's adapter is in place, when the tabs exist.
 */
package com.cynotro.movienow.DaoHang;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.util.DebugUtil;

/**
 * 主页面(最近热映等等)的容器Fragment
 *
 */

public class DaoHangMain extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frgment_result_main;
    }

    @Override
    protected void initView() {
        viewPager = findView(R.id.result_main_viewpager);
        tabLayout = findView(R.id.result_main_tab);
        setupViewPager();
        setupTabTitles();
    }

    @Override
    protected void initData() {

    }

    public void setupViewPager() {
        tabLayout.setupWithViewPager(viewPager);
        Fragment[] fragments = {
                new DaoHangHot(),
                new DaoHangMovie().setIndex(0),
                new DaoHangMovie().setIndex(1),
                new DaoHangMovie().setIndex(2),
                new DaoHangMovie().setIndex(3),
                new DaoHangMovie().setIndex(4),
        };
        // Uses the child fragment manager because the pages are nested inside this fragment.
        FragmentAdapter pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setupTabTitles() {
        try {
            // Tab indexes 0 to 5 match the fragment array order; if a tab is missing, getTabAt
            // returns null and the resulting exception is printed and shown as an error.
            tabLayout.getTabAt(0).setText("热映");
            tabLayout.getTabAt(1).setText("电影");
            tabLayout.getTabAt(2).setText("电视剧");
            tabLayout.getTabAt(3).setText("动漫");
            tabLayout.getTabAt(4).setText("综艺");
            tabLayout.getTabAt(5).setText("电影2");
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.showErrorMsg(getActivity().getCurrentFocus(), getContext(), e.toString());
        }
    }
}
