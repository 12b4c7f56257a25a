/*
 * Supplies a tabbed pager with fragments and their tab titles, which callers register in pairs
 * through addFragment. The two lists grow together, so one index selects both a page and its
 * title, and getCount reports how many pairs exist.
 */
package com.meldelor.stockgestionmagic.adapter;

import java.util.ArrayList;

public class FragmentTabsAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    /**
     * Parallel to titles: the entry at index i is the page whose tab shows titles.get(i).
     */
    private final ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public FragmentTabsAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Appending to both lists in one call keeps fragments and titles the same length, which
     * getPageTitle depends on.
     */
    public void addFragment(android.support.v4.app.Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
