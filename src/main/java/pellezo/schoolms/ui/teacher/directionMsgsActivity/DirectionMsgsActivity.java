/*
 * Hosts a two-tab message screen whose tabs and ViewPager pages stay in step in both directions.
 * The add button acts on the selected tab. On the first tab it opens BeeforumNewThreadActivity for
 * a result and inserts the returned message into the page-0 DirectionMsgsFragment. On the second
 * tab it opens ListOfTeachersActivity. Every notification is cleared each time the screen resumes.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;

public class DirectionMsgsActivity extends AppCompatActivity {

    Context context = this;
    MSService getDirectionMsgsService;
    MSServiceManager manager;
    DirectionMsgsAdapter newsAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter adapter;
    ListView news_listview;

    MSStudent student;
    String teacherOrParent;
    String loginCredential;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Every one of the app's notifications is cancelled when this screen comes to the
            // front. Any exception here is ignored so it cannot stop the screen from resuming.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direction_msgs_activity);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.headerText20);

        // This value is only passed on to the new-thread screen.
        teacherOrParent = getIntent().getStringExtra("teacherOrParent");

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.msgsText4));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.msgsText5));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter is given the tab count, two here, so each tab has one page.
        adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager
        // when a tab is tapped. Both are needed to keep them in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DirectionMsgsActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void addNewMsg(View v) {

        // Position 0 and position 1 each open a different screen; any other position does nothing.
        if (tabLayout.getSelectedTabPosition() == 0) {
            Intent intent = new Intent(context, BeeforumNewThreadActivity.class);
            intent.putExtra("isDirectionMsg", true);
            intent.putExtra("STUDENT", student);
            intent.putExtra("teacherOrParent", teacherOrParent);
            // Request code 0 is the only one onActivityResult handles.
            startActivityForResult(intent, 0);
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            Intent intent = new Intent(context, ListOfTeachersActivity.class);
            intent.putExtra("loginCredential", loginCredential);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case 0:
                // Cancelled results are ignored, and the data is read only when RESULT_OK.
                if (resultCode == RESULT_OK) {
                    MSNew newMsg = (MSNew) data.getSerializableExtra("newMsg");
                    // instantiateItem fetches the page-0 fragment from the adapter so the new
                    // message can be added to its list. The cast requires that page to be a
                    // DirectionMsgsFragment.
                    DirectionMsgsFragment container = (DirectionMsgsFragment) adapter.instantiateItem(viewPager, 0);
                    container.addNewMsgToList(newMsg);
                }
                break;
        }
    }

    /**
     * Takes a View so the layout can use it as a click handler; it just closes the screen.
     */
    public void back(View v) {
        finish();
    }

}
