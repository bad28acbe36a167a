/*
 * Shows the signed-in user's notifications in a list. They are fetched through the shared service
 * manager, sorted into category lists by code, and narrowed by a popup filter whose menu depends
 * on the user's role. onCreate starts an admin or a regular fetch when online. The result arrives
 * in onServiceSuccess, which tells a first load from a pull to refresh by comparing the service
 * object it receives with the two stored request objects. The category lists are fields shared by
 * that callback and onMenuItemClick, which only reads them and swaps in a new adapter.
 */
package pellezo.schoolms.ui.common.notificationsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class NotificationsActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener{

	ListView notifications_list;
	SwipeRefreshLayout pullToRefresh;
	NotificationsAdapter adapter;
	TextView noNotifs;
	MSServiceManager manager;
	Context context = this;
	/**
	 * Role string from the launching intent. Only "admin" and "teacher" are checked explicitly;
	 * any other value, including null, gets the regular fetch and the parent filter menu.
	 */
	String teacherOrParent;
	boolean teacherAndSupervisor;
	List<MSNotifParams> notifsList;
	List<MSNotifParams> allNotifs;
	String loginCredential;
	/**
	 * onServiceSuccess compares these two request objects by identity, so each request must be
	 * stored in its matching field before it runs.
	 */
	MSService getNotificationsService;
	MSService pullNotificationsService;
	MSTeacherWithModulesAndClasses teacher;

	// lists of each notif type
	List<MSNotifParams> diaryNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> gradesNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> evalsNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> paymentsNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> discussionsNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> msgsNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> newsNotifs = new ArrayList<MSNotifParams>(); 
	List<MSNotifParams> surveysNotifs = new ArrayList<MSNotifParams>();
	List<MSNotifParams> reservationsNotifs = new ArrayList<MSNotifParams>();
	List<MSNotifParams> activitiesNotifs = new ArrayList<MSNotifParams>();
	List<MSNotifParams> teachersMsgsNotifs = new ArrayList<MSNotifParams>();
	List<MSNotifParams> reportsNotifs = new ArrayList<MSNotifParams>();
	List<MSNotifParams> pdfsNotifs = new ArrayList<MSNotifParams>();
	/**
	 * Holds codes up to 20, on first load and after a pull to refresh.
	 */
	List<MSNotifParams> notifsToDisplay = new ArrayList<MSNotifParams>(); // this list excludes unkown notifications
	/**
	 * Gets codes that match no case of the categorizing switch in onServiceSuccess.
	 */
	List<MSNotifParams> unkownNotifs = new ArrayList<MSNotifParams>();
	List<MSNotifParams> examsAddedByAdminNotifs = new ArrayList<MSNotifParams>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_activity);

		((TextView) findViewById(R.id.title)).setText(R.string.headerText18);
		((TextView) findViewById(R.id.back)).setText(R.string.acceuilText1);

		notifications_list = (ListView)findViewById(R.id.notifications_list);
		noNotifs = (TextView)findViewById(R.id.noNotifs);

		setAllTextsStyle((LinearLayout)findViewById(R.id.notifs_layout), "fonts/Montserrat-Light.otf");

		Intent intent = getIntent();
		teacherOrParent = intent.getStringExtra("teacherOrParent");
		teacherAndSupervisor = intent.getBooleanExtra("teacherAndSupervisor",false);
		// Sent as the "id" parameter of every notification request below.
		loginCredential = getLoginCredential();

		teacher = (MSTeacherWithModulesAndClasses)intent.getSerializableExtra("TEACHER");
		
		// With no connection nothing is requested at start, and the list stays as the layout
		// defines it.
		if(isInternetAvailable(context)){
			if(teacherOrParent != null && teacherOrParent.equals("admin"))
				getAdminNotifications();
			else
				getNotifications();
		}

		pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

		// pull to refresh to refresh the list
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// Offline, the spinner is stopped here at once; otherwise it is stopped when the
				// refresh result reaches onServiceSuccess.
				if(isInternetAvailable(context))
					pullNotifications();
				else
					pullToRefresh.setRefreshing(false);
			}
		});

		// Set the colors of the progress circle to some of our theme colors
		pullToRefresh.setColorSchemeResources(
				android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
	}

	/**
	 * Stored in getNotificationsService so that onServiceSuccess treats the result as a first load
	 * and does not reset the category lists.
	 */
	public void getNotifications(){
		manager = MSServiceManager.getInstance();
		getNotificationsService = new MSService(0);
		getNotificationsService.addParam("id", loginCredential);
		manager.runGetNotifications(getNotificationsService, this);	
	}

	public void getAdminNotifications(){
		manager = MSServiceManager.getInstance();
		getNotificationsService = new MSService(0);
		getNotificationsService.addParam("id", loginCredential);
		manager.runGetAdminNotifications(getNotificationsService, this);	
	}

	/**
	 * Uses its own request field so that onServiceSuccess resets every category list before
	 * refilling it. The admin or regular choice follows the same rule as onCreate.
	 */
	public void pullNotifications(){
		manager = MSServiceManager.getInstance();
		pullNotificationsService = new MSService(0);
		pullNotificationsService.addParam("id", loginCredential);
		if(teacherOrParent != null && teacherOrParent.equals("admin"))
			manager.runGetAdminNotifications(pullNotificationsService, this);	
		else
			manager.runGetNotifications(pullNotificationsService, this);	
	}

	/**
	 * Picks the menu by role: admin, teacher with the supervisor flag, plain teacher, and
	 * otherwise parent. The items of every menu are handled in onMenuItemClick through their ids.
	 */
	public void showFilterMenu(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();

		if(teacherOrParent != null && teacherOrParent.equals("admin"))
			inflater.inflate(R.menu.admin_filter_menu, popup.getMenu());
		else if(teacherOrParent != null && teacherOrParent.equals("teacher")){
			if(teacherAndSupervisor)
				// supervisors
				inflater.inflate(R.menu.supervisor_filter_menu, popup.getMenu());
			else
				// teachers
				inflater.inflate(R.menu.teacher_filter_menu, popup.getMenu());
		} else
			// parents
			inflater.inflate(R.menu.notifs_filter_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

		// Runs for every successful service; the branches below act only on the two notification
		// requests.
		finishLoading();

		// pull to refresh
		if(service == pullNotificationsService){
			pullToRefresh.setRefreshing(false);
			notifications_list.setAdapter(null);
			// New lists are created instead of clearing the old ones, so the refreshed data is
			// categorized from scratch.
			notifsToDisplay = new ArrayList<MSNotifParams>();
			unkownNotifs = new ArrayList<MSNotifParams>();
			diaryNotifs = new ArrayList<MSNotifParams>();
			gradesNotifs = new ArrayList<MSNotifParams>();
			evalsNotifs = new ArrayList<MSNotifParams>();
			paymentsNotifs = new ArrayList<MSNotifParams>();
			discussionsNotifs = new ArrayList<MSNotifParams>();
			msgsNotifs = new ArrayList<MSNotifParams>();
			newsNotifs = new ArrayList<MSNotifParams>();
			surveysNotifs = new ArrayList<MSNotifParams>();
			reservationsNotifs = new ArrayList<MSNotifParams>();
			activitiesNotifs = new ArrayList<MSNotifParams>();
			teachersMsgsNotifs = new ArrayList<MSNotifParams>();
			reportsNotifs = new ArrayList<MSNotifParams>();
			pdfsNotifs = new ArrayList<MSNotifParams>();
		}

		// get notifications
		if(service == getNotificationsService || service == pullNotificationsService){
			// The double cast through List<?> reinterprets the same list without copying it, so an
			// item of another type fails only when it is read as MSNotifParams.
			notifsList = (List<MSNotifParams>)(List<?>)data;
			allNotifs = (List<MSNotifParams>)(List<?>)data;

			// An empty result hides the list and shows the empty message. On a first load the
			// adapter stays unset, and on a refresh it was already cleared above.
			if(notifsList.size() == 0){
				hideListview();

			}
			else{
				// Each code is parsed as a decimal integer, and a code that is not one makes
				// parseInt throw, ending the callback. Codes up to 20, such as "7", are added to
				// notifsToDisplay; a code such as "25" is left out of it but still goes through
				// the switch, so one notification can be in both lists.
				showListview();

				// categorize notifs
				for(MSNotifParams notif : notifsList){

					// eliminate unkown notifs
					if(Integer.parseInt(notif.getCode()) <= 20)
						notifsToDisplay.add(notif);


					// Several codes share one category: NOTIFY_STORE_STATUS_ID, NOTIFY_RESERVATION_ID
					// and NOTIFY_NEW_STORE_ID are reservations, NOTIFY_CHAT_ID and NOTIFY_CLASS_CHAT_ID
					// discussions, NOTIFY_PDF and NOTIFY_CLASS_DOC pdfs, NOTIFY_NOTE_ID and
					// NOTIFY_EXAM_ADDED_BY_ADMIN grades, NOTIFY_EVALUATION_ID and NOTIFY_DAILY_REPORT_ID
					// evals. Codes without a case, such as NOTIFY_ACTIVITY_ID and NOTIFY_ADMIN_MSG, go
					// to default.
					switch(notif.getCode()){

					// The switch on a String compares getCode() with each constant by equals, so a
					// code must match a constant exactly. A null code never gets here, because
					// parseInt fails on it first.
					case Constants.NOTIFY_AGENDA_ID: // diary
						diaryNotifs.add(notif);
						break;
					case Constants.NOTIFY_NOTE_ID: // grades
						gradesNotifs.add(notif);
						break;
					case Constants.NOTIFY_EVALUATION_ID: // evals
						evalsNotifs.add(notif);
						break;
					case Constants.NOTIFY_SURVEY_ID: // surveys
						surveysNotifs.add(notif);
						break;
					case Constants.NOTIFY_NEWS_ID: // news
						newsNotifs.add(notif);
						break;
					case Constants.NOTIFY_CHAT_ID: // discussions
						discussionsNotifs.add(notif);
						break;
					case Constants.NOTIFY_MSG_ID: // msgs
						msgsNotifs.add(notif);
						break;
					case Constants.NOTIFY_PAYMENT_ID: // payment
						paymentsNotifs.add(notif);
						break;
					case Constants.NOTIFY_STORE_STATUS_ID: // store reservations
						reservationsNotifs.add(notif);
						break;
					case Constants.NOTIFY_RESERVATION_ID: // store reservations
						reservationsNotifs.add(notif);
						break;
					case Constants.NOTIFY_NEW_STORE_ID: // store reservations
						reservationsNotifs.add(notif);
						break;
					case Constants.NOTIFY_CLASS_CHAT_ID: // discussions
						discussionsNotifs.add(notif);
						break;
					case Constants.NOTIFY_TEACHER_MSG: // teachers msgs
						teachersMsgsNotifs.add(notif);
						break;
					case Constants.NOTIFY_REPORT: // reports
						reportsNotifs.add(notif);
						break;
					case Constants.NOTIFY_PDF: // pdfs
						pdfsNotifs.add(notif);
						break;
					case Constants.NOTIFY_CLASS_DOC: // pdfs
						pdfsNotifs.add(notif);
						break;
					case Constants.NOTIFY_EXAM_ADDED_BY_ADMIN: // grades
						gradesNotifs.add(notif);
						break;
					case Constants.NOTIFY_DAILY_REPORT_ID: // evals
						evalsNotifs.add(notif);
						break;
					default:
						unkownNotifs.add(notif);
						break;
					}
				}

				// The category lists are filled on first load and rebuilt on every refresh.
				adapter = new NotificationsAdapter(context, notifsToDisplay, teacherOrParent, teacher);
				// The adapter receives notifsToDisplay itself, the same list object that the
				// showAll filter reuses.
				notifications_list.setAdapter(adapter);
			}

		}

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Most filters hand the category list object itself to the adapter, and the item ids come
		// from whichever role menu showFilterMenu inflated.
		switch (item.getItemId()) {
		case R.id.showAll:
			// Showing all leaves out codes above 20.
			notifsList = notifsToDisplay;
			break;
		case R.id.showDiary:
			notifsList = diaryNotifs; 
			break;
		// Grades and reports are copied into a new merged list, so gradesNotifs is not changed.
		// For example, 2 grade and 1 report notification give 3 rows, grades first.
		case R.id.showGrades:
			notifsList = new ArrayList<MSNotifParams>(gradesNotifs);
			notifsList.addAll(reportsNotifs);
			break;
		case R.id.showEvals:
			notifsList = evalsNotifs; 
			break;
		case R.id.showSurveys:
			notifsList = surveysNotifs; 
			break;
		case R.id.showNews:
			notifsList = newsNotifs; 
			break;
		case R.id.showDiscussions:
			notifsList = discussionsNotifs; 
			break;
		case R.id.showMsgs:
			// Teacher messages come first, then the other messages, again in a new list.
			notifsList = new ArrayList<MSNotifParams>(teachersMsgsNotifs);
			notifsList.addAll(msgsNotifs);
			break;
		case R.id.showPdfs:
			notifsList = pdfsNotifs;
			break;
		case R.id.showPayment:
			notifsList = paymentsNotifs; 
			break;
		case R.id.showStoreReservations:
			notifsList = reservationsNotifs; 
			break;
		// Returning false marks the item as not handled and leaves the shown list as it was.
		default:
			return false;
		}

		// notifsList now refers to the filtered list, so it no longer holds the full server result
		// until the next fetch sets it again.
		if(notifsList.size() == 0){
			hideListview();

		}
		else{
			showListview();

			// The old adapter is detached and a new one is built from the chosen list, so all rows
			// are rebuilt on each filter change.
			notifications_list.setAdapter(null);
			adapter = new NotificationsAdapter(context, notifsList, teacherOrParent, teacher);
			notifications_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * The pull-to-refresh container is hidden along with the list, so no pull gesture can reach it
	 * until showListview makes it visible again.
	 */
	public void hideListview(){
		noNotifs.setVisibility(View.VISIBLE);
		pullToRefresh.setVisibility(View.GONE);
		notifications_list.setVisibility(View.GONE);
	}

	public void showListview(){
		noNotifs.setVisibility(View.GONE);
		pullToRefresh.setVisibility(View.VISIBLE);
		notifications_list.setVisibility(View.VISIBLE);
	}

}
