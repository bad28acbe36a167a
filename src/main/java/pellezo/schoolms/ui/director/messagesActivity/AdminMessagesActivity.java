/*
 * Hosts the director's two-tab message screen: a ViewPager whose pages come from PagerAdapter,
 * kept in step with a TabLayout in both directions. Two click handlers open a new-message flow in
 * ListOfTeachersActivity and a search in SearchActivity. A chat can be opened from a list row with
 * request code 1. When it returns RESULT_OK, the activity finishes and starts a fresh copy of
 * itself so the pages reload. The boolean parentsFrag extra on that copy decides whether it opens
 * on the second tab.
 */
package pellezo.schoolms.ui.director.messagesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.director.searchActivity.SearchActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.ListOfTeachersActivity;

public class AdminMessagesActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter adapter;
    Context context = this;
    String loginCredential;
    String teacherOrParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_messages_activity);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.headerText20));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.msgsText5));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.msgsText7));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the tab count as its page count, two here, so the tabs must be added
        // before this line.
        adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes update the selected tab through this listener, and the tab listener below moves
        // the pager on taps, so both views stay on the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Set by onActivityResult when relaunching; true opens the second page, index 1, while a
        // missing or false extra keeps the first page.
        boolean parentsFrag = getIntent().getBooleanExtra("parentsFrag", false);
        if(parentsFrag) {
            Log.d("parentsFrag", "onCreate: " + parentsFrag);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Has the View-argument signature Android needs for a layout onClick handler; the extra tells
     * ListOfTeachersActivity the message starts from the admin side.
     */
    public void addNewMsg(View v){
        Intent intent = new Intent(context, ListOfTeachersActivity.class);
        intent.putExtra("loginCredential", loginCredential);
        intent.putExtra("isAdminTeacherMsg", true);
        startActivity(intent);
    }

    /**
     * Also a layout click handler; the two extras tell SearchActivity it was opened from the
     * messages screen in admin mode.
     */
    public void search(View v){
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("fromMsgs", true);
        intent.putExtra("teacherOrParent", "admin");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one MsgsAdapter uses when a row opens TeachersChatActivity; other
        // codes and non-OK results are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The selected position is only logged; the tab the new copy opens on comes from
                // the returned parentsFrag extra instead.
                int pos = tabLayout.getSelectedTabPosition();
                Log.d("pos", "onActivityResult: " + pos);

                boolean parentsFrag = data.getBooleanExtra("parentsFrag", false);

                // Restart the activity so the lists are reloaded, keeping the tab that was open
                finish();
                Intent intent = new Intent(context, AdminMessagesActivity.class);
                intent.putExtra("parentsFrag", parentsFrag);
                startActivity(intent);
            }
        }
    }

}
