/*
 * Makes a new MonthEvaluationFragment for each page the pager asks for, with the page count fixed
 * at construction.
 */
package pellezo.schoolms.ui.parent.monthEvaluationActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of MonthEvaluationActivity: one MonthEvaluationFragment per module tab.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is not used and no arguments are set, so every page starts as an identical
        // fragment.
        return new MonthEvaluationFragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
