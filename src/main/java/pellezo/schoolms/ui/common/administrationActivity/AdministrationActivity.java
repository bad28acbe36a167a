/*
 * Hosts a two-tab screen, with news at position 0 and surveys at position 1, backed by a ViewPager
 * whose PagerAdapter is built with the tab count. onCreate reads the caller's role from the intent
 * extra, picks the matching stored login credential and decides whether the add button shows.
 * addNew then launches the survey or news editor for the selected tab and passes it that
 * credential. onActivityResult rebuilds or refreshes the pager when an editor reports success, and
 * restarts the screen when request code 2 comes back. Listeners keep the tab strip and the pager
 * in step in both directions.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.director.administrationActivity.addNewSurveyActivity;
import pellezo.schoolms.ui.director.administrationActivity.writeNewsActivity;

public class AdministrationActivity extends AppCompatActivity
{
    /**
     * Points at this Activity and serves as the Context for the Intents built in addNew and
     * onActivityResult.
     */
    Context context = this;
    PagerAdapter adapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Stays null unless the role extra is teacher, admin or parent, and is passed unchanged to
     * both editors.
     */
    String loginCredential;
    /**
     * Role passed in by the launching Intent, kept so the screen can relaunch itself with the same
     * role.
     */
    String teacherOrParent;

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Clears every notification this app posted once the screen is in front; any exception
            // here is ignored so resuming carries on.
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.administration_activity);
        ((TextView) findViewById(R.id.title)).setText(R.string.direction);
        ((TextView) findViewById(R.id.back)).setText(R.string.acceuilText1);

        // retrieve the SharedPreferences
        Intent intent = getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        SharedPreferences pref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);

        // get login credential from SharedPreferences
        if (teacherOrParent != null && (teacherOrParent.equals("teacher") || teacherOrParent.equals("admin")))
            loginCredential = pref.getString("loginCredentialTeacher", null);
        else if (teacherOrParent != null && teacherOrParent.equals("parent"))
            loginCredential = pref.getString("loginCredential", null);

        // get isAdmin pref
        String admin = pref.getString("admin", "0");
        Button addNewBtn = (Button) findViewById(R.id.addNewBtn);
        // The add button shows only when the stored admin flag is "1" and the role is admin. A
        // teacher with the flag set, or a missing flag (default "0"), hides it, and GONE frees its
        // space.
        if (admin.equals("1") && teacherOrParent != null && teacherOrParent.equals("admin"))
            addNewBtn.setVisibility(View.VISIBLE);
        else
            addNewBtn.setVisibility(View.GONE);

        // add the news and survey tabs
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.administrationText2));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.administrationText1));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter takes the count of the two tabs just added, so the tabs must be added before
        // this line.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // When the screen is opened from a notification, this extra picks the starting page;
        // without it the pager opens on page 0 and the manually added tabs stay as they are.
        String notifFrom = intent.getStringExtra("notifFrom");
        if (notifFrom != null)
        {
            if (notifFrom.equals("survey"))
            {
                viewPager.setCurrentItem(1);
                // setupWithViewPager replaces the tabs with ones built from the adapter, and the
                // selection follows the pager item set just before.
                tabLayout.setupWithViewPager(viewPager);
            }
            else if (notifFrom.equals("news"))
            {
                viewPager.setCurrentItem(0);
                tabLayout.setupWithViewPager(viewPager);
            }
            // The rebuilt tabs take their labels from the adapter, so both labels are set again
            // here; this runs for any non-null value, even one that matches neither survey nor
            // news.
            tabLayout.getTabAt(1).setText(R.string.administrationText1);
            tabLayout.getTabAt(0).setText(R.string.administrationText2);
        }

        // Swiping the pager moves the tab highlight, and the listener below does the reverse, so
        // either control drives the other.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    /**
     * Bound from the layout's add button. Request code 0 marks the survey editor and 1 the news
     * editor, and onActivityResult relies on these codes to tell them apart. With no tab selected
     * (-1), nothing opens.
     */
    public void addNew(View v)
    {
        // if the current tab is the survey tab
        if (tabLayout.getSelectedTabPosition() == 1)
        {
            // open the addNewSurveyActivity
            Intent intent = new Intent(context, addNewSurveyActivity.class);
            intent.putExtra("loginCredential", loginCredential);
            startActivityForResult(intent, 0);
        }
        // else if the current tab is news tab
        else if (tabLayout.getSelectedTabPosition() == 0)
        {
            // open the writeNewsActivity
            Intent intent = new Intent(context, writeNewsActivity.class);
            intent.putExtra("loginCredential", loginCredential);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // if the result is returned from addNewSurveyActivity
        if (requestCode == 0)
        {
            // if a survey is added
            if (resultCode == RESULT_OK)
            {
                // rebuild the pager and show the survey tab
                viewPager = (ViewPager) findViewById(R.id.pager);
                // A new adapter over the same fragment manager makes the pages rebuild so the
                // added survey appears. Page 1 is the survey page, and the labels are restored
                // after setupWithViewPager recreates the tabs.
                adapter = new PagerAdapter(getSupportFragmentManager(),
                        tabLayout.getTabCount());
                adapter.notifyDataSetChanged();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.getTabAt(1).setText(R.string.administrationText1);
                tabLayout.getTabAt(0).setText(R.string.administrationText2);
            }
        }
        // or if the result is returned from writeNewsActivity
        else if (requestCode == 1)
        {
            // if a news is added
            if (resultCode == RESULT_OK)
            {
                // refresh the pager
                adapter.notifyDataSetChanged();
                // Setting the existing adapter again makes the pager rebuild its pages so the new
                // news item shows.
                viewPager.setAdapter(adapter);
            }
        }
        else if (requestCode == 2)
        {
            // Code 2 comes from a row tap in newsAdapter. Whatever the resultCode, the screen
            // closes and a fresh copy starts with the same role but no notifFrom extra, so it
            // opens on page 0.
            finish();
            Intent intent = new Intent(context, AdministrationActivity.class);
            intent.putExtra("teacherOrParent", teacherOrParent);
            startActivity(intent);
        }
    }

    public void back(View v)
    {
        // Bound from the layout's back control; it only closes this screen.
        finish();
    }
}
