/*
 * Supplies the three pages of a ViewPager, each an EventsFragment for one category, with tab
 * titles taken from string resources. getCount fixes the count at 3, so the pager only asks
 * getItem and getPageTitle for positions 0 to 2. Other positions return null.
 */
package com.pellario.xcelcorp.quint.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pellario.xcelcorp.quint.EventsFragment;
import com.pellario.xcelcorp.quint.R;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context=context;

    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                // The first argument names the category; every tab passes an empty second
                // argument.
                return EventsFragment.newInstance("Technical","");
            case 1:
                return EventsFragment.newInstance("Workshops","");
            case 2:
                return EventsFragment.newInstance("Non Technical","");

        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.tab_text_1);
            case 1:
                return context.getString(R.string.tab_text_2);
            case 2:
                return context.getString(R.string.tab_text_3);

        }
        return null;
    }
}
