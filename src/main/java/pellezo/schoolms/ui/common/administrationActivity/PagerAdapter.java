/*
 * Builds a fresh fragment whenever the pager needs a page, with the page count fixed at
 * construction.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of AdministrationActivity, in tab order: news at 0, surveys at 1.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 have a page; any other position gets null, so the count given
        // should not exceed two.
        switch (position) {
            case 0:
                return new newsFragment();
            case 1:
                return new sondageFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
