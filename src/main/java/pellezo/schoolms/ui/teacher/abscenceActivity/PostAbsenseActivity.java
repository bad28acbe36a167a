package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSAbsence;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

/**
 * Screen where a teacher marks which students of one class are absent on a chosen day and posts
 * absents and presents to the server as two separate requests.
 */
public class PostAbsenseActivity extends BaseActivity {

    TextView dateTxt;
    ListView students_listView;
	CalendarView calendar;
	MSTeacherWithModulesAndClasses teacher;
	List<MSStudent> students;
	MSClassWithEvaluations clickedClass;
	MSServiceManager manager;
	MSService getAbsentsService , postAbsentsService, postPresentsService;
	/**
	 * Rebuilt on every check from the students' absent flags; postPresence and the success branch
	 * read these lists after the server replies.
	 */
	List<String> absentsStudentsIds=new ArrayList<String>();
	List<String> presentsStudentsIds=new ArrayList<String>();
	Context context=this;
	/**
	 * Date that postAbsence and postPresence send; it starts as now and changes only when a day is
	 * picked in the calendar.
	 */
	Date calendarDate =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abscence_post_activity);
		
		/* GET A REFRENCE TO THE CURRENT INTENT */
		Intent intent=getIntent();
	    
	    /* GET THE TECHER ACCOUNT, THE INSIDE ITS ID  */
	    teacher=(MSTeacherWithModulesAndClasses)intent.getSerializableExtra("TEACHER");
	    
	    /* GET THE CLASS WHICH THE USER SELECTED*/
	    clickedClass=(MSClassWithEvaluations)intent.getSerializableExtra("CLASS");

	    /* INITIALIZE THE DATE FIELD FOR NEW ABSENSE ON TODAY, THE USER CAN CHANGE IT AFTERWARDS. */
	    calendarDate=new Date();
	    
		renderUI();
	}

	
	public void renderUI() {
		
		/* SHOW THE CLASS ROOM IN THE TITLE, OR THE CLASS NAME WHEN THERE IS NO CLASS ROOM. */
		TextView textTitle= (TextView) findViewById(R.id.title);
		if(clickedClass.getClass_room()!=null){
			textTitle.setText( getResources().getString(R.string.checkAbsence) +"\n" +"("+clickedClass.getClass_room() +")");
		}else{
			textTitle.setText(getResources().getString(R.string.checkAbsence) +"\n" +"("+clickedClass.getName()+")");
		}

		buttonEffect(findViewById(R.id.changeDateBtn));
		calendar=(CalendarView)findViewById(R.id.calendarView);
		calendar.setVisibility(View.GONE);
		dateTxt=(TextView)findViewById(R.id.dateTxt);
		// This label always starts on today's date, matching the first fetch in renderUI and the
		// initial calendarDate.
		dateTxt.setText(new SimpleDateFormat("EEE, dd MMMM yyyy").format(new Date()));
		
		Button checkAbscenceBtn= (Button) findViewById(R.id.checkAbscenceBtn);
		buttonEffect(checkAbscenceBtn);
		setDrawableBackground(checkAbscenceBtn, R.color.darkGreen, R.color.darkGreen, 10);
		
		/* FETCH THE LIST OF STUDENTS OF THE CLASS AND WHETHER EACH ONE IS ABSENT OR NOT (DURING THAT SPECIFIC DAY).
		   THE DATE NOW IS TODAY BY DEFAULT. PARAMETERS TO PASS: TEACHER ID AND CLASS ID AND THE TODAY'S DATE. */
		
		getAbsentsList(new SimpleDateFormat("yyyy-MM-dd" ,Locale.US).format(new Date()), clickedClass.getId_class()) ;
		
	}// RENDER UI ENDS.
	
	
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++  FUNCTIONS  SECTION  ++++++++++++++++++++++++++++++++++++++++++++++++++
	
	
	/* METHOD WHICH GET CALLED WHEN CLICKING THE CHANGE DATE BUTTON. THIS METHOD SHOWS
		CALENDAR VIEW FOR THE USER TO SELECT A DATE, OR HIDES IT IF IT IS ALREADY SHOWN.
		ALSO, WHEN THE USER CHANGES THE DATE HE SHOULD FETCH (ONCE AGAIN) THE LIST OF ABSENTS/ATTENDERS
		
	 */
	public void changeDate(View v){
		this.hideKeyboard();
		if(calendar.getVisibility() == View.GONE || calendar.getVisibility() == View.INVISIBLE){
			calendar.setVisibility(View.VISIBLE);
			
			// The listener is set again each time the calendar opens; it replaces the earlier one
			// instead of adding to it.
			calendar.setOnDateChangeListener( new CalendarView.OnDateChangeListener() {
				
				@Override
				public void onSelectedDayChange(CalendarView view, int year, int month,
						int day) {
					SimpleDateFormat formatter=new SimpleDateFormat("d MMM yyyy");
					// The month from CalendarView is zero-based, the same as GregorianCalendar
					// expects, so it is passed through unchanged.
					GregorianCalendar gregorianCalendar = new GregorianCalendar(year , month, day);
					// The date is stored before the fetch so that a later post uses the day that
					// was picked and not the initial one.
					calendarDate=gregorianCalendar.getTime();
					String selectedDate=formatter.format(calendarDate);
					dateTxt.setText(selectedDate);
					
					// The server date is formatted with Locale.US so the digits stay ASCII
					// whatever the device locale.
					getAbsentsList(new SimpleDateFormat("yyyy-MM-dd" ,Locale.US).format(calendarDate), clickedClass.getId_class()) ;
					
					calendar.setVisibility(View.GONE);
				}
			});

		} else if(calendar.getVisibility() == View.VISIBLE){
			calendar.setVisibility(View.GONE);
		}
	}// CHANGE DATE METHOD ENDS.
	
	
	/*------------------------------------------------------------------------------------------
	 * ------------------------------------- HTTP REQUESTS --------------------------------------------
	 * -----------------------------------------------------------------------------------------*/
	public void getAbsentsList(String date , String id_class) {

		if (this.isInternetAvailable(context)) {

			manager = MSServiceManager.getInstance();
			getAbsentsService = new MSService();
			getAbsentsService.addParam("id", getTeacherLoginCredential());
			getAbsentsService.addParam("id_class", id_class);
			getAbsentsService.addParam("date", date);
			manager.runGetAbsentsOnSpecificDate(getAbsentsService, this);
		}
	}

	
	/**
	 * Splits the students into absent ids (absent == 1) and present ids (any other value) and then
	 * starts the post chain.
	 */
	public void checkAbscence(View v) {

		/* START FROM EMPTY LISTS SO A PREVIOUS CHECK DOES NOT ADD ITS IDS AGAIN */
		absentsStudentsIds.clear();
		presentsStudentsIds.clear();

		// The count comes from the list view, but ids come from students; both hold the same list
		// after a fetch, and the list view stays null until a fetch succeeds.
		if (students_listView == null) {
			return;
		}
		for (int i = 0; i < students_listView.getCount(); i++) {

			if (students.get(i).getAbsent() == 1) {
				absentsStudentsIds.add(students.get(i).getId_student());
			} else {
				presentsStudentsIds.add(students.get(i).getId_student());
			}
		}

		// With no absent student only the presents are posted.
		if (absentsStudentsIds.size() != 0) {
			/** ABSCENCE WILL BE POSTED AS WELL EVEN IF THERE IS NO PRESENTS ID'S TO POST **/
			postAbsence();
		} else {
			postPresence();
		}
	}

	/**
	 * First request of the chain; its success callback sends the presents if there are any.
	 */
	public void postAbsence() {

		if (this.isInternetAvailable(context)) {

			manager = MSServiceManager.getInstance();
			postAbsentsService = new MSService();
			MSAbsence absence = new MSAbsence();
			absence.setId(getTeacherLoginCredential());
			absence.setId_students(absentsStudentsIds);
			absence.setAbsent(1);
			String date = new SimpleDateFormat("yyyy-MM-dd" ,Locale.US).format(calendarDate);
			absence.setDate(date);
			manager.runPostAbsenceService(postAbsentsService, this, absence);
		}

	}

	public void postPresence() {

		if (this.isInternetAvailable(context)) {

			manager = MSServiceManager.getInstance();
			postPresentsService = new MSService();
			MSAbsence absence = new MSAbsence();
			absence.setId(getTeacherLoginCredential());
			absence.setId_students(presentsStudentsIds);
			absence.setAbsent(0);
			String date = new SimpleDateFormat("yyyy-MM-dd" ,Locale.US).format(calendarDate);
			absence.setDate(date);
			manager.runPostAbsenceService(postPresentsService, this, absence);
		}

	}

	/**
	 * Services are told apart by identity, so each request field must keep pointing at the
	 * MSService instance that was sent until its reply arrives.
	 */
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,	Response response) {

		finishLoading();
		students_listView = (ListView) findViewById(R.id.students_listView);
		
		/*++++++++++++++++++++++++++++++++++++++++
		  ++++++++++ GET ABSENTS/ATTENDERS LIST ++++
		  ++++++++++++++++++++++++++++++++++++++++*/
		if (service == getAbsentsService) {
			
			// Unchecked cast; the data of the absents request is treated as MSStudent objects.
			List<MSStudent> fetchedStudents = (List<MSStudent>) (List<?>) data;
			// An empty or null result leaves the previous adapter and students list in place.
			if (fetchedStudents != null && fetchedStudents.size() != 0) {
				students = fetchedStudents;

				/* SETTING THE LISTVIEW HEIGHT DEPENDING ON THE LIST OF STUDENTS SIZE*/
				float d = getResources().getDisplayMetrics().density;
				// Fixed height so the list shows every row inside the outer ScrollView; with
				// density 2.0 and 10 students it is 10 * 51 * 2 = 1020 px.
				int dpHeightInPx = (int) (students.size() * 51 * d); /* 51dp IS THE HEIGTH OF EACH STUDENT ITEM IN THE LIST */
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						dpHeightInPx);
				// The new layout params replace the old ones, so the rule keeping the list below
				// line1 must be added again here.
				layoutParams.addRule(RelativeLayout.BELOW, R.id.line1);
				students_listView.setLayoutParams(layoutParams);

				PostAbscenceAdapter adapter = new PostAbscenceAdapter(context, students);

				students_listView.setAdapter(adapter);

				ScrollView sc = (ScrollView) findViewById(R.id.scroll);
				sc.smoothScrollTo(0, 0);
			}
		}

		/*++++++++++++++++++++++++++++++++++++++++
		 
		 ++++++++++++  POST ABSCENCE    +++++++++++++
		 ++++++++++++++++++++++++++++++++++++++++*/
		else if (service == postAbsentsService) {

			// Presents are posted only after the absents request succeeds, so the success dialog
			// appears once, after the last request.
			if (presentsStudentsIds.size() != 0) {
				postPresence();
			} else {
				
				/**  NO PRESENCE TO POST: SHOW THE SUCCESS MESSAGE  **/
				Runnable okRunnable = new Runnable() {
					@Override
					public void run() {} };
				
				String msg = getResources().getString(R.string.absenceSuccess);  
				View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
				showOneBtnDialog(dialogView , msg , okRunnable , Constants.SUCCESS_DIALOG);
				
			}

		}

		/*++++++++++++++++++++++++++++++++++++++++
		  
		  ++++++++++++  POST PRESENCE    +++++++++++++
		  ++++++++++++++++++++++++++++++++++++++++*/
		else if (service == postPresentsService) {

			Runnable okRunnable = new Runnable() {
				@Override
				public void run() {} };
				
			String msg = getResources().getString(R.string.absenceSuccess);  
			View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
			showOneBtnDialog(dialogView , msg , okRunnable , Constants.SUCCESS_DIALOG);
		}

	}

	
	public void checkBox(View v, Boolean isChecked) {
		
		TextView checkTxt = (TextView) v;

		if (isChecked) {
			setDrawableBackground(checkTxt, R.color.lightBlue , R.color.lightBlue , 10 );
			checkTxt.setText("\u2714\uFE0E");
		} else {
			setDrawableBackground(checkTxt, R.color.white , R.color.darkGray , 10);
			checkTxt.setText("\uFE0E");
		}
	}

	public void showAbsenceHistory(View v) {
				
		Intent intent = new Intent(context, AbsenceHistoryActivity.class);
		intent.putExtra("CLASS", clickedClass);
		startActivity(intent);
	}
}
