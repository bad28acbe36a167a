/*
 * Lets staff search by name for students and teachers. A touch anywhere on the layout or the
 * search button hides the keyboard. search sends the typed text, with the login credential, to a
 * search service. onServiceSuccess takes the first result object, whose two lists fill a students
 * list and a teachers list. Each list gets its own adapter and a fixed height. The extras from the
 * starting intent (teacher, teacherOrParent, fromMsgs) are passed through to those adapters.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSSearchResult;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;

import retrofit.client.Response;

public class SearchActivity extends BaseActivity {
    Context context = this;
    MSServiceManager manager;
    MSService searchService;
    String teacherOrParent;
    MSTeacher teacher;
    /**
     * Defaults to false when the intent has no fromMsgs extra.
     */
    Boolean fromMsgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        Intent i = getIntent();
        teacherOrParent = i.getStringExtra("teacherOrParent");
        teacher = (MSTeacher) i.getSerializableExtra("TEACHER");
        fromMsgs = i.getBooleanExtra("fromMsgs", false);

        //hide the keyboard on touch
        View view = findViewById(R.id.search_layout);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the button's normal click
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });

        view = findViewById(R.id.searchBtn);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });


    }

    public void search(View v) {
        EditText searchBar = (EditText) findViewById(R.id.searchBar);
        // An empty search box sends nothing and leaves the current results as they are.
        if (!searchBar.getText().toString().isEmpty()) {
            manager = MSServiceManager.getInstance();
            // A new service object is made on each search. Only the latest one matches
            // searchService in onServiceSuccess, so answers to earlier searches are ignored.
            searchService = new MSService();
            searchService.addParam("id", getTeacherLoginCredential());
            searchService.addParam("search_name", searchBar.getText().toString());

            manager.runGetSearchResult(searchService, this);
        }
    }
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> items, Response response) {
        finishLoading();
        TextView noResultsTxt = (TextView) findViewById(R.id.noResultsTxt);
        TextView hintTxt = (TextView) findViewById(R.id.hintTxt);
        ScrollView search_scroll = (ScrollView) findViewById(R.id.search_scroll);
        TextView studentsHeader = (TextView) findViewById(R.id.studentsHeader);
        ListView students_list = (ListView) findViewById(R.id.students_list);
        TextView profsHeader = (TextView) findViewById(R.id.profsHeader);
        ListView profs_list = (ListView) findViewById(R.id.profs_list);
        // The view lookups above run for every service answer, but the views change only for the
        // current search.
        if (service == searchService) {
            List<MSSearchResult> list = (List<MSSearchResult>) (Object) items;
            // A null or empty result changes nothing, so the hint text stays visible.
            if ((list != null) && list.size() != 0) {
                MSSearchResult s = list.get(0);
                hintTxt.setVisibility(View.GONE);
                // If both lists are empty, the no-results message replaces the whole scroll area.
                if ((s.getStudent().size() == 0) && (s.getTeacher().size() == 0)) {
                    noResultsTxt.setVisibility(View.VISIBLE);
                    search_scroll.setVisibility(View.GONE);
                } else {
                    noResultsTxt.setVisibility(View.GONE);
                    search_scroll.setVisibility(View.VISIBLE);
                    if (s.getStudent().size() == 0) {
                        studentsHeader.setVisibility(View.GONE);
                        students_list.setVisibility(View.GONE);
                    } else {
                        studentsHeader.setVisibility(View.VISIBLE);
                        students_list.setVisibility(View.VISIBLE);

                        float scale = getResources().getDisplayMetrics().density;
                        // Each list gets a fixed height of 70 dp per row converted to pixels, so
                        // all rows are laid out at full size. For example, 3 students at density
                        // 2.0 give 3 * 70 * 2 = 420 pixels; the int cast drops any fraction.
                        int listHeight = (int) (s.getStudent().size() * 70 * scale);
                        // LinearLayout params are used, so the list's parent must be a
                        // LinearLayout for them to apply.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                listHeight);
                        students_list.setLayoutParams(lp);

                        // A new adapter is built on every search, replacing any earlier results in
                        // the list.
                        StudentsSearchAdapter adapter = new StudentsSearchAdapter(context, s.getStudent(), teacherOrParent, teacher, fromMsgs);
                        students_list.setAdapter(adapter);
                    }

                    if (s.getTeacher().size() == 0) {
                        profsHeader.setVisibility(View.GONE);
                        profs_list.setVisibility(View.GONE);
                    } else {
                        profsHeader.setVisibility(View.VISIBLE);
                        profs_list.setVisibility(View.VISIBLE);

                        float scale = getResources().getDisplayMetrics().density;
                        int listHeight = (int) (s.getTeacher().size() * 70 * scale);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                listHeight);
                        profs_list.setLayoutParams(lp);
                        // The teachers adapter gets no teacher object, unlike the students
                        // adapter.
                        TeachersSearchAdapter adapter = new TeachersSearchAdapter(context, s.getTeacher(), teacherOrParent, fromMsgs);
                        profs_list.setAdapter(adapter);
                    }
                }
            }
        }

    }

}
