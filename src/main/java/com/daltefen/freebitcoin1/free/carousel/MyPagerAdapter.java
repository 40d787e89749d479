/*
 * Feeds the carousel pager with MyFragment pages and, as its page-change listener, resizes pages
 * while the user swipes. getItem maps an adapter position onto a coin index and a starting scale.
 * onPageScrolled finds the live fragments for the current and next positions through the tag
 * FragmentPagerAdapter gives them, then scales their root layouts in step with the scroll offset.
 */
package com.daltefen.freebitcoin1.free.carousel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.daltefen.freebitcoin1.free.MainActivity;
import com.daltefen.freebitcoin1.free.R;

public class MyPagerAdapter extends FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener {

    private FragmentManager fm;
    private float scale;

    private MainActivity context;
    private MyLinearLayout cur = null;
    private MyLinearLayout next = null;
    private MyLinearLayout prev = null;

    public MyPagerAdapter(MainActivity context, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == MainActivity.FIRST_PAGE) {
            scale = MainActivity.BIG_SCALE;
        } else {
            scale = MainActivity.SMALL_SCALE;
        }

        // For example, with 13 pages, adapter position 14 becomes coin index 1.
        int pos = position % MainActivity.PAGES; // pages cycle through the 13 coins

        return MyFragment.newInstance(context, pos, scale);
    }

    @Override
    public int getCount() {
        return MainActivity.PAGES * MainActivity.LOOPS; // set adapter size to show 10 rotation of coins.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        if (positionOffset >= 0f && positionOffset <= 1f) {

            cur = getRootView(position);
            next = getRootView(position + 1);
            prev = getRootView(position - 1);

            if (cur != null) {

                // As the offset goes from 0 to 1, the current page shrinks from BIG_SCALE to
                // BIG_SCALE minus DIFF_SCALE, and the next page grows from SMALL_SCALE by the same
                // amount. At offset 0.5 each page has moved by half of DIFF_SCALE.
                cur.setScaleBoth(MainActivity.BIG_SCALE - MainActivity.DIFF_SCALE * positionOffset);
            }

            if (next != null) {

                next.setScaleBoth(MainActivity.SMALL_SCALE + MainActivity.DIFF_SCALE * positionOffset);
            }

        }

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private MyLinearLayout getRootView(int position) {
        MyLinearLayout root = null;
        try {
            String fragmentTag = getFragmentTag(position);
            Fragment f = fm.findFragmentByTag(fragmentTag);

            // A missing fragment, or one whose view is not created yet, throws here. The catch
            // turns that into a null return, which onPageScrolled skips.
            root = (MyLinearLayout) f.getView().findViewById(R.id.root);
        } catch (Exception ex) {
        }

        return root;
    }

    private String getFragmentTag(int position) {

        // Rebuilds the tag FragmentPagerAdapter gives each fragment it adds, from the pager's view
        // id and the position used as item id. So the lookup finds only pages this adapter has
        // already created.
        return "android:switcher:" + MainActivity.pager.getId() + ":" + position;

    }

}
