/*
 * Shows a student's grades grouped by module, with one tab per module in a TabLayout paired with a
 * ViewPager of NotesFragment pages. onCreate reads the student, optional notification parameters
 * and an admin flag from the intent, picks the matching login credential and requests the notes
 * through MSServiceManager when the network is up. getPulledNotes sends the same request from a
 * pull-to-refresh and remembers the swipe layout and tab so the reply can restore them.
 * onServiceSuccess rebuilds the tabs and adapter on each reply and pushes the selected module's
 * notes into its fragment, while the accessors expose the loaded list and current page.
 */
package pellezo.schoolms.ui.parent.notesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.note.MSNote;
import pellezo.schoolms.model.note.MSNoteModule;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class NotesActivity extends BaseActivity {

    Context context = this;
    private MSStudent student;
    private MSService serviceNote;
    private String loginCredential;
    /**
     * Modules from the last reply, in the same order as the tabs and pager pages; it is null until
     * the first reply arrives.
     */
    List<MSNoteModule> notes;
    TabLayout tabLayout;
    ViewPager viewPager;
    MSNotifParams notifParams;
    int selectedTab;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Set by getPulledNotes; while true, replies skip the notification tab jump and take the
     * refresh branch instead.
     */
    boolean listPulled = false;
    Map<String, MSNote> notesCollection;
    ExpandableListView examsList;
    ExpandableListView partielsList;
    List<String> groupList;
    TextView exams_title;
    TextView exams_title1;
    TextView partiels_title;
    PagerAdapter adapter;
    /**
     * Tracked by the page-change listener: previousState holds the last scroll state so that a
     * DRAGGING then SETTLING sequence marks a user swipe, and SETTLING then IDLE clears it.
     */
    boolean userScrollChange = false;
    int previousState;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_activity);

        Intent intent = getIntent();
        student = (MSStudent)intent.getSerializableExtra("STUDENT");
        notifParams = ((MSNotifParams) intent.getSerializableExtra("notifParams"));
        // A missing extra defaults to false, so the parent credential is used.
        Boolean fromAdmin = intent.getBooleanExtra("fromAdmin", false);
        if(fromAdmin)
            loginCredential = getTeacherLoginCredential();
        else
            loginCredential = getParentLoginCredential();

        TextView textTitle = (TextView) findViewById(R.id.title);
        // The STUDENT extra must be present, because the title reads its first name here.
        textTitle.setText(getResources().getString(R.string.homeText3) + "\n(" + student.getFirst_name() + ")");

        // Without a connection no request is made, so no tabs are built.
        if (isInternetAvailable(context))
            getNotes();

    }
    public void getNotes() {
        MSServiceManager manager = MSServiceManager.getInstance();
        // A new MSService object is made for each request; onServiceSuccess compares by identity,
        // so only the reply to the latest request is handled as notes.
        serviceNote = new MSService(0);
        serviceNote.addParam("id", loginCredential);
        serviceNote.addParam("id_student", student.getId_student());
        manager.runGetStudentNotesService(serviceNote, this);
    }
    /**
     * The swipe layout is kept so its spinner can be stopped when the reply arrives, and position
     * is the tab selected again afterwards.
     */
    public void getPulledNotes(SwipeRefreshLayout swipeLayout, int position) {
        listPulled = true;
        selectedTab = position;
        pullToRefresh = swipeLayout;
        MSServiceManager manager = MSServiceManager.getInstance();
        serviceNote = new MSService(0);
        serviceNote.addParam("id", loginCredential);
        serviceNote.addParam("id_student", student.getId_student());
        manager.runGetStudentNotesService(serviceNote, this);
    }

    @Override
    public void onServiceSuccess(
            MSService service, List<MSObject> data, Response response) {

        // The loader is closed for any reply, before checking which service answered.
        this.finishLoading();

        if(service == serviceNote){
            // Raw cast: each element is assumed to be an MSNoteModule.
            notes = (List)data;

            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager = (ViewPager) findViewById(R.id.pager);

            // Clearing first keeps a refresh reply from adding duplicate tabs; each tag stores the
            // module id that is later matched against notifParams.
            tabLayout.removeAllTabs();
            //Adding the tabs using addTab() method
            for (MSNoteModule noteModule : notes) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setTag(noteModule.getId_module());
                tab.setText(noteModule.getModule());
                tabLayout.addTab(tab);
            }
            //Creating our pager adapter
            adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

            //Adding adapter to pager
            viewPager.setAdapter(adapter);

            // Opened from a notification on the first load: the tab whose tag equals the notified
            // module id is selected.
            if(notifParams != null && !listPulled){
                for (int position = 0; position < tabLayout.getTabCount(); position++) {
                    if(tabLayout.getTabAt(position).getTag() != null && tabLayout.getTabAt(position).getTag().equals(notifParams.getId_module())) {
                        final int pos = position;
                        // Posting to a Handler defers the selection by 100 ms, so it runs after
                        // this method has returned and the new adapter is in place.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.getTabAt(pos).select();
                                // instantiateItem returns the pager's fragment for that position,
                                // and its list is then replaced with that module's notes.
                                NotesFragment fragment = (NotesFragment) adapter.instantiateItem(viewPager, pos);
                                fragment.setExamsList(notes.get(pos));
                            }
                        }, 100);
                    }
                }
                int i = 0;
                for (MSNoteModule noteModule : notes) {
                    tabLayout.getTabAt(i).setText(noteModule.getModule());
                    i++;
                }
                //Keeping the tabs in sync with page swipes
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            }
            else {
                // After a refresh the spinner stops and the remembered tab is reselected;
                // selectedTab must still be below the new module count.
                if(listPulled) {
                    pullToRefresh.setRefreshing(false);
                    tabLayout.getTabAt(selectedTab).select();
                    NotesFragment fragment = (NotesFragment) adapter.instantiateItem(viewPager, selectedTab);
                    fragment.setExamsList(notes.get(selectedTab));

                }
                else
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int i) {
                             // Selecting the matching tab triggers onTabSelected below, which
                             // loads that module's notes into the page.
                             viewPager.setCurrentItem(i, false);
                             tabLayout.getTabAt(i).select();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                            /*
                               This method will manually check if the ViewPager has started being dragged by the user.
                            */
                            if (previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                                userScrollChange = true;
                            } else if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                                userScrollChange = false;
                            }
                            previousState = state;
                        }
                    });
            }
        }

        //Adding onTabSelectedListener to swipe views
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                int i = tab.getPosition();
                NotesFragment fragment = (NotesFragment) adapter.instantiateItem(viewPager, i);
                fragment.setExamsList(notes.get(i));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public List<MSNoteModule> getAllNotes(){
        return notes;
    }

    public MSNoteModule getNote(){
        // Relies on the pager index matching the order of notes; viewPager is set only once a
        // reply has arrived.
        return notes.get(viewPager.getCurrentItem());
    }

    public int getTabIndex(){
        return viewPager.getCurrentItem();
    }
}
