/*
 * Pager adapter over a fixed array of fragments, one page per element. Pages are shown when the
 * pager instantiates them and hidden when it destroys them, not removed. Both transactions go
 * through the same FragmentManager that was given to the base class.
 */
package com.jalrevio.movienow.ui.daoHang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class FragmentAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;
    /**
     * Same manager passed to super; used for the show and hide transactions.
     */
    private FragmentManager fragmentManager;
    public FragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment; the base class asks for it only when the manager holds
        // none for that position.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Defers to the base, which returns null, so tab labels have to be set elsewhere.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Undoes the hide done in destroyItem when the page comes back into range.
        fragmentManager.beginTransaction().show(fragment).commit();
        return fragment;
    }

    /**
     * Hides the page's fragment (the one instantiateItem returned) rather than removing it and
     * skips super, so fragments stay in the manager with their state kept.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        fragmentManager.beginTransaction().hide(fragment).commit();
    }
}
