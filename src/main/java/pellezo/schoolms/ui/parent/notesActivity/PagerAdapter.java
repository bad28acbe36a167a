package pellezo.schoolms.ui.parent.notesActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of NotesActivity: one NotesFragment per module tab; each page reads its module from
 * the activity.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page is a new empty NotesFragment; it takes its module from the activity in
        // onCreateView, or from setExamsList.
        return new NotesFragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
