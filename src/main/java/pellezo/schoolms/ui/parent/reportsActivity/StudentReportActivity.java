package pellezo.schoolms.ui.parent.reportsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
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
 * This activity shows the student reports to the parents or to the admin.
 * This class is also used by the admin to see the class reports.
 **/

public class StudentReportActivity extends BaseActivity {

	String studentId, reportId, file, loginCredential;
	MSReport report;
	MSService getReportService;
	MSServiceManager manager;
	MSStudent student;
	Context context = this;
	MSClassWithEvaluations clickedClass;
	MSNotifParams notifParams;
	boolean fromNotifCenter, remoteNotif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.student_report_activity);

		Intent intent = getIntent();

		// get the clicked class
		clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");

		String document = intent.getStringExtra("document");

		// A "document" extra skips all the lookups and opens the file directly.
		if (document != null && !document.isEmpty()) {

			// open the PDF
			openPdfFile(document);

		} else {

			// Boolean that checks if the activity was opened from the admin
			// side.
			Boolean fromAdmin = intent.getBooleanExtra("fromAdmin", false);

			// get loginCredential of the parent or teacher, instructor or admin
			// depending on from where this activity was opened
			if (fromAdmin || clickedClass != null) {
				// Class reports always use the teacher credential, even when fromAdmin is false.
				loginCredential = getTeacherLoginCredential();
			} else {
				loginCredential = getParentLoginCredential();
			}

			student = (MSStudent) intent.getSerializableExtra("STUDENT");

			if (student != null) {
				studentId = student.getId_student();
			}

			// set the boolean that indicates if this activity was started from
			// the notif center
			fromNotifCenter = intent.getBooleanExtra("fromNotifCenter", false);

			// a boolean that determines if the activity was started from a
			// remote notification
			remoteNotif = intent.getBooleanExtra("remoteNotif", false);

			// get the notifparams object, we will need the id of the report
			notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");

			// Each launch path stores the report id in a different place: getId for the
			// notification center, getId_report for a remote notification, and "reportDetails"
			// otherwise. The extra for that path must be present.
			if (fromNotifCenter) {
				reportId = notifParams.getId();
			} else if (remoteNotif) {
				reportId = notifParams.getId_report();
			} else {
				// get the report details passed by the previous activity
				report = (MSReport) intent.getSerializableExtra("reportDetails");
				reportId = report.getId_report();
			}

			// get this student's report
			getReport();

		}
	}

	// run the service to get the report
	public void getReport() {

		// check if the user has an internet connection
		if (isInternetAvailable(context)) {

			// If a student is present, the student branch wins even when a class is also set; if
			// neither is present, no request is sent.
			if (student != null) {

				// run the service to get the student's report of this id
				manager = MSServiceManager.getInstance();
				getReportService = new MSService();
				getReportService.addParam("id", loginCredential);
				getReportService.addParam("id_student", studentId);
				getReportService.addParam("id_report", reportId);
				manager.runGetStudentReport(getReportService, this);

			} else if (clickedClass != null) {

				// run the service to get the class's report of this id
				manager = MSServiceManager.getInstance();
				getReportService = new MSService();
				getReportService.addParam("id", loginCredential);
				getReportService.addParam("id_class", clickedClass.getId_class());
				getReportService.addParam("id_report", reportId);
				manager.runGetClassReport(getReportService, this);
			}
		}
	}

	// on service success, finish the loading image and open the file of the
	// received report
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> list, Response arg2) {

		// make the loading image disappear
		finishLoading();

		if (service == getReportService) {

			// A class report response is read as a list of file strings, while a student report
			// response is read as MSReport objects. The branches must match the request that was
			// sent.
			if (clickedClass != null) {

				// retrieve the report
				List<String> listReport = (List<String>) (List<?>) list;

				if (listReport.size() != 0) {
					openPdfFile(listReport.get(0));
				}

			} else {

				// retrieve the report
				List<MSReport> listReport = (List<MSReport>) (List<?>) list;

				if (listReport.size() != 0) {

					// retrieve the file of the report (file.pdf)
					MSReport report = listReport.get(0);
					file = report.getFile();

					// open the report's file
					openPdfFile(file);
				}
			}
		}
	}
}
