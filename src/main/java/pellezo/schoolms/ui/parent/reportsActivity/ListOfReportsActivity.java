package pellezo.schoolms.ui.parent.reportsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSReport;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;

import retrofit.client.Response;

/**
 * This class has an adapter and handles the display of all the available
 * reports of a particular student or class, used by the parent and the admin
 **/

public class ListOfReportsActivity extends BaseActivity {

	ListView reports_listview;
	ReportsAdapter adapter;
	MSService getAllReportsService;
	MSServiceManager manager;
	MSStudent student;
	String loginCredential;
	String studentId;
	Boolean fromAdmin, classReports;
	MSClassWithEvaluations clickedClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.student_all_reports_activity);

		// get the loginCredential
		loginCredential = getTeacherLoginCredential();

		Intent intent = getIntent();

		// get the passed class and student
		clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
		student = (MSStudent) intent.getSerializableExtra("STUDENT");

		if (student != null) {
			studentId = student.getId_student();
		}

		TextView textTitle = (TextView) findViewById(R.id.title);

		// A class title uses class_room when it is present and falls back to the class name
		// otherwise.
		if ((clickedClass != null) && (clickedClass.getClass_room() != null)) {
			textTitle.setText(getResources().getString(R.string.headerText26) + "\n" + "("
					+ clickedClass.getClass_room() + ")");
		} else if ((clickedClass != null) && (clickedClass.getClass_room() == null)) {
			textTitle.setText(getResources().getString(R.string.headerText26) + "\n" + "("
					+ clickedClass.getName() + ")");
		} else {
			textTitle.setText(getResources().getString(R.string.headerText26));
		}

		// if the admin sent the value true, it means that this activity was
		// called form an admin (school administration)
		fromAdmin = intent.getBooleanExtra("fromAdmin", false);

		// if classReports is true, we call the getClassReports instead of
		// getStudentReports
		classReports = intent.getBooleanExtra("classReports", false);

		// Only the plain parent case, with neither flag set, uses the parent credential; admin
		// lists and class lists use the teacher credential.
		if (!fromAdmin && !classReports) {
			loginCredential = getParentLoginCredential();
		} else {
			loginCredential = getTeacherLoginCredential();
		}

		Button uploadFileBtn = (Button) findViewById(R.id.uploadFileBtn);
		uploadFileBtn.setVisibility(View.GONE);

		// get the list of all the reports
		getAllReports();
	}

	public void getAllReports() {

		// check if the user has an internet connection
		if (isInternetAvailable(this)) {

			// A class list needs the "CLASS" extra and a student list needs the "STUDENT" extra,
			// otherwise the id sent is null or the call fails.
			if (classReports) {

				// get all the reports for a particular class
				manager = MSServiceManager.getInstance();
				getAllReportsService = new MSService();
				getAllReportsService.addParam("id", loginCredential);
				getAllReportsService.addParam("id_class", clickedClass.getId_class());
				manager.runGetClassReports(getAllReportsService, this);

			} else {

				// get all reports for a particular student
				manager = MSServiceManager.getInstance();
				getAllReportsService = new MSService();
				getAllReportsService.addParam("id", loginCredential);
				getAllReportsService.addParam("id_student", studentId);
				manager.runGetStudentAllReports(getAllReportsService, this);
			}
		}
	}

	// on service success, finish the loading image and display the received
	// reports
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> list, Response response) {

		// make the loading image disappear
		finishLoading();

		// check if the user has a list of reports
		TextView noReportsTxt = (TextView) findViewById(R.id.noReportsTxt);
		reports_listview = (ListView) findViewById(R.id.reports_listview);

		// Results from other services are ignored, because this screen only owns this one request.
		if (service == getAllReportsService) {

			List<MSReport> list_reports = (List<MSReport>) (List<?>) list;

			// The list is assumed to be non-null; an empty list shows the no-reports text instead
			// of the list.
			if (list_reports.size() == 0) {

				noReportsTxt.setVisibility(View.VISIBLE);
				reports_listview.setVisibility(View.GONE);

			} else {

				noReportsTxt.setVisibility(View.GONE);
				reports_listview.setVisibility(View.VISIBLE);

				// instantiate the adapter
				adapter = new ReportsAdapter(ListOfReportsActivity.this, list_reports, student,
						clickedClass, fromAdmin, classReports);
				reports_listview.setAdapter(adapter);
			}
		}
	}
}
