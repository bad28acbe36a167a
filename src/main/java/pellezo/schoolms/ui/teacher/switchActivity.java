/*
 * Lets a user who holds a second role choose how to continue, as teacher or in that other role.
 * Two boolean extras decide the second button's label, and each button handler opens
 * HomeTeacherActivity with the same teacher object and a "teacherOrParent" extra naming the chosen
 * role.
 */
package pellezo.schoolms.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;

public class switchActivity extends BaseActivity {

    MSTeacherWithModulesAndClasses teacher;
    /**
     * Both flags default to false and are replaced from the extras in onCreate.
     */
    Boolean teacherAndSupervisor = false;
    Boolean teacherAndCoo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_screen);

        TextView textTitle = (TextView)findViewById(R.id.title);
        textTitle.setText(R.string.continueAs);

        Intent getIntent = getIntent();
        teacher = (MSTeacherWithModulesAndClasses) getIntent.getSerializableExtra("TEACHER");
        teacherAndSupervisor = getIntent.getBooleanExtra("teacherAndSupervisor", false);
        teacherAndCoo = getIntent.getBooleanExtra("teacherAndCoo", false);

        Button teacherBtn = (Button) findViewById(R.id.teacherBtn);
        buttonEffect(teacherBtn);
        // Both buttons get the same effect and background style.
        setDrawableBackground(teacherBtn, R.color.darkGreen, R.color.darkGreen, 10);

        Button supervisorBtn = (Button) findViewById(R.id.supervisorBtn);
        buttonEffect(supervisorBtn);
        setDrawableBackground(supervisorBtn, R.color.darkGreen, R.color.darkGreen, 10);

        // The supervisor flag is checked first, so if both are set the label and the role sent in
        // goToSupervisor are supervisor; with neither set the button keeps its layout text.
        if(teacherAndSupervisor) {
            supervisorBtn.setText(getResources().getString(R.string.continueAsSupervisor));
        } else if(teacherAndCoo) {
            supervisorBtn.setText(getResources().getString(R.string.continueAsCoordinator));
        }
    }

    public void goToTeacher(View v) {

        Intent myIntent = new Intent(this, HomeTeacherActivity.class);
        myIntent.putExtra("TEACHER", teacher);
        // The teacher path always sends "teacher" as the role.
        myIntent.putExtra("teacherOrParent", "teacher");
        this.startActivity(myIntent);
    }

    public void goToSupervisor(View v) {

        Intent myIntent = new Intent(this, HomeTeacherActivity.class);
        // If neither flag is true, no "teacherOrParent" extra is added and the home screen
        // receives only the teacher.
        if(teacherAndSupervisor) {
            myIntent.putExtra("teacherOrParent", "supervisor");
        } else if(teacherAndCoo) {
            myIntent.putExtra("teacherOrParent", "coordinator");
        }
        myIntent.putExtra("TEACHER", teacher);
        this.startActivity(myIntent);
    }
}
