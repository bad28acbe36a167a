package pellezo.schoolms.ui.parent.programActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.ui.common.programActivity.ProgramActivity;

/**
 * This is the Activity that's open when the parent chooses his appropriate
 * student, it loads the student's agenda and program.
 **/

public class ParentProgramActivity extends ProgramActivity {

	String loginCredential;
	String studentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// set the class that will be opened when the button in the layout of
		// this class is clicked
		nextClassActivity = ParentProgramDetailsActivity.class;

		// get the selected student as extra
		MSStudent student = (MSStudent) getIntent().getSerializableExtra("STUDENT");
		// The extra is not checked for null, so this activity must always be started with a
		// "STUDENT" extra or it fails here.
		studentId = student.getId_student();

		// save the student name to shared prefs so we can obtain it form
		// wherever we want in the activity
		SharedPreferences.Editor editor = getSharedPrefs().edit();
		// ParentProgramDetailsActivity reads this key to build its title, so the name has to be
		// stored before that screen can open.
		editor.putString("studentName", student.getFirst_name());
		// commit() writes synchronously, so the name is already saved when the next activity reads
		// it.
		editor.commit();

		// display the student's name in the title
		TextView textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(getResources().getString(R.string.homeText2) + "\n" + "("
				+ student.getFirst_name() + ")");

		// get the loginCredential of the parent
		loginCredential = getParentLoginCredential();

		// check if the user has an internet connection
		if (isInternetAvailable(context)) {

			// run the service to get the agenda
			runAgendaService();

			// run the service to get the program
			runService();
		}
	}

	private void runAgendaService() {

		// run the service to get the agenda
		agendaService.addParam("id", loginCredential);
		agendaService.addParam("id_student", studentId);
		manager.runGetStudentAgendaService(agendaService, this);
		// The loading indicator is cleared straight after the request is queued, not when its
		// result arrives.
		finishLoading();
	}

	// run the service to get the program
	@Override
	public void runService() {

		serviceProgram.addParam("id", loginCredential);
		serviceProgram.addParam("id_student", studentId);
		manager.runGetStudentProgramService(serviceProgram, this);
		// Both requests send the same "id" and "id_student" pair, so they stay consistent for one
		// student.
		finishLoading();
	}
}
