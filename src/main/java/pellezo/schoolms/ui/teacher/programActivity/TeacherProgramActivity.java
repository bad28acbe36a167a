/*
 * Shows the program list for a teacher, or for a supervisor looking at one class, and sends item
 * taps on to TeacherProgramDetailsActivity. onCreate reads the teacher credential and the
 * "teacherOrParent" and "CLASS" extras into fields, sets the title and then calls runService.
 * runService reads those fields to choose which program request the shared manager runs, with this
 * activity as the callback.
 */
package pellezo.schoolms.ui.teacher.programActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.ui.common.programActivity.ProgramActivity;

public class TeacherProgramActivity extends ProgramActivity {

    String loginCredential;
    String teacherOrParent;
    MSClassWithEvaluations clickedClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the request is made, so the inherited flow opens the teacher details screen
        // rather than a generic one.
        this.nextClassActivity = TeacherProgramDetailsActivity.class;

        loginCredential = getTeacherLoginCredential();

        Intent intent = getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");

        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");

        TextView textTitle = (TextView) findViewById(R.id.title);
        TextView textBack = (TextView) findViewById(R.id.back);

        // Without a class the plain title is shown and the back label is replaced; with one, the
        // class name goes on a second line, e.g. "<title>\n(<class name>)".
        if(clickedClass == null){
            textTitle.setText(R.string.homeText2);
            textBack.setText(R.string.headerText15);
        }
        else{
            textTitle.setText(getResources().getString(R.string.homeText2) + "\n("+clickedClass.getName()+")");
        }

        // When offline no request is sent and the list stays empty.
        if (isInternetAvailable(context))
            runService();
    }

    @Override
    public void runService() {

        // Only the exact value "supervisor" requests a class program; null or any other value,
        // such as "teacher", falls through to the teacher's own program.
        if(teacherOrParent != null && teacherOrParent.equals("supervisor")) {
            Log.d("ifff", "runService: ");

            serviceProgram.addParam("id", loginCredential);
            // id_class is sent only when a class was passed in, so a supervisor without one gets
            // the request with just "id".
            if(clickedClass != null)
                serviceProgram.addParam("id_class", clickedClass.getId_class());
            manager.runGetClassProgram(serviceProgram, this);
        }
        else {

            Log.d("elseee", "runService: ");
            serviceProgram.addParam("id", loginCredential);

            manager.runGetTeacherProgram(serviceProgram, this);
        }

    }


}
