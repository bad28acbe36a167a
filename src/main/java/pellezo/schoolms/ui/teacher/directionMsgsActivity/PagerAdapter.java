/*
 * Builds a fresh fragment whenever the pager needs a page, with the page count fixed at
 * construction.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of DirectionMsgsActivity, in tab order: direction messages at 0, teachers' messages at
 * 1.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 have a page; any other position gets null, so the count passed in
        // should not exceed two.
        switch (position) {
            case 0:
                return new DirectionMsgsFragment();
            case 1:
                return new TeachersMsgsFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
