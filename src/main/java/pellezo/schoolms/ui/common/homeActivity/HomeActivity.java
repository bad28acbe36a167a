/*
 * Builds the home screen as a grid of six option tiles, each linked to a target activity class
 * held in a field. Because onCreate reads those class fields while building the items, subclasses
 * must assign them before super.onCreate runs or the tiles get null targets. The fourth tile
 * depends on the concrete activity's class name. Tile height is computed from the screen height so
 * three rows fill the space left by the fixed parts, and renderUI runs last for subclass-specific
 * setup.
 */
package pellezo.schoolms.ui.common.homeActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the home screens; subclasses set the target classes and render the UI.
 */

public abstract class HomeActivity extends BaseActivity {

    protected Context context;

    protected HomeListAdapter homeListAdapter;

    protected GridView gvItems = null;

    protected List<OptionItem> items;

    public Class agendaClass;
    protected Class programClass;
    protected Class notesClass;
    protected Class paymentClass;
    protected Class chatClass;
    protected Class evaluationClass;
    protected Class reportsClass;
    protected Class absenceClass;
    protected Class docsClass;
    protected Class dailyEvaluationClass;

    protected Intent intent;

    protected String teacherOrParent;

    public HomeActivity() {
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_student_activity);

        items = new ArrayList<OptionItem>();
        items.add(new OptionItem(context.getResources().getString(R.string.homeText1), R.drawable.agenda, agendaClass));
        items.add(new OptionItem(context.getResources().getString(R.string.homeText2), R.drawable.programme, programClass));
        items.add(new OptionItem(context.getResources().getString(R.string.homeText3), R.drawable.notes, notesClass));
        getLocalClassName();
        // getLocalClassName is relative to the app package; only the parent student home matches
        // and gets the payment tile, while other subclasses get a video stream tile that opens
        // paymentClass.
        if (getLocalClassName().contains("ui.parent.homeStudentActivity.HomeStudentActivity")) {
            items.add(new OptionItem(context.getResources().getString(R.string.homeText4), R.drawable.payment, paymentClass));
        } else {
            items.add(new OptionItem( "Video stream", R.drawable.message, paymentClass));
        }
        items.add(new OptionItem(context.getResources().getString(R.string.homeText5), R.drawable.beechat, chatClass));
        items.add(new OptionItem(context.getResources().getString(R.string.homeText6), R.drawable.evaluation, evaluationClass));



        intent = getIntent();
        // May be null when the launching intent has no such extra; it is passed to the adapter as
        // it is.
        teacherOrParent = intent.getStringExtra("teacherOrParent");

        if (teacherOrParent != null) Log.d("teacherOrParentHome", teacherOrParent);

        TextView view = (TextView) findViewById(R.id.studentName);
        setDrawableBackground(findViewById(R.id.studentHeader),R.color.darkGreen,R.color.darkGreen,10);
        gvItems = (GridView) findViewById(R.id.grid_home_student);

        // A total of 202 dp is reserved for the fixed parts of the screen; the rest is split
        // across three rows.
        int otherItems = 202;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpi = metrics.density;
        float dpHeight = metrics.heightPixels  / dpi;

        // The cast binds before the division, so integer division applies: at density 2.0 and 1920
        // px, dpHeight is 960, (960 - 202) / 3 = 252 dp, and 252 × 2 = 504 px.
        int imageHeight = (int)(dpHeight - otherItems) / 3 ;

        imageHeight = (int)(imageHeight*dpi);

        homeListAdapter = new HomeListAdapter(this, items, imageHeight,teacherOrParent);

        gvItems.setAdapter(homeListAdapter);


        LinearLayout home_layout = (LinearLayout) findViewById(R.id.home_layout);
        setAllTextsStyle(home_layout, "fonts/Montserrat-Regular.otf");
        // Runs after the grid and fonts are set, so subclasses can change what is already built.
        renderUI();

    }

    public abstract void renderUI();

    public abstract String getBackText();
}
