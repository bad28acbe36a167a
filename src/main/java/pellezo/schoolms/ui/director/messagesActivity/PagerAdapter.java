/*
 * Builds a fresh fragment whenever the pager needs a page, with the page count fixed at
 * construction.
 */
package pellezo.schoolms.ui.director.messagesActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of AdminMessagesActivity, in tab order: teachers' conversations at 0, parents' at 1.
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
                return new teachersMsgsFragment();
            case 1:
                return new parentsMsgsFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
