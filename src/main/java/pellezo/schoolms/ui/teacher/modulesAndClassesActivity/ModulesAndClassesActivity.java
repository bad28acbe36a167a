/*
 * Shows a teacher's modules, each followed by its classes, in one ListView, using data taken from
 * the launching intent. Before a class goes into the list it is tagged with its module name and
 * id, and it is marked if it is the last class of its module, which the adapter uses to hide the
 * row divider. When notification parameters arrive, onCreate looks for the matching class and
 * opens ExamsListActivity straight away. The public methods that take a View handle row buttons:
 * each reads the class from the button's tag and then opens a dialog or another screen. Sending a
 * message runs through MSServiceManager, and the reply ends in onServiceSuccess.
 */
package pellezo.schoolms.ui.teacher.modulesAndClassesActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSModuleWithClasses;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.introActivities.PdfsActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.PostAbsenseActivity;
import pellezo.schoolms.ui.teacher.notesActivity.ExamsListActivity;

import java.util.List;

import retrofit.client.Response;

public class ModulesAndClassesActivity extends BaseActivity {

	/**
	 * The Activity itself, kept so that Runnables and other inner code can start intents and show
	 * dialogs.
	 */
	Context context = this;
	Class activityToOpenLater;
	ListView modules_classes_list;
	List<MSModuleWithClasses> modulesList;
	MSNotifParams notifParams;
	MSServiceManager manager;
	MSService getProfInfosService,sendMsgService;
	ModulesAndClassesAdapter modulesAndClassesAdapter;
	int gridPosition;
	MSTeacherWithModulesAndClasses teacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_classes_activity);
		
		FrameLayout modules_classe_layout = (FrameLayout) findViewById(R.id.modules_classes_layout);
		setAllTextsStyle(modules_classe_layout, "fonts/Montserrat-Light.otf");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.headerText6);
		TextView text = (TextView) findViewById(R.id.back);
		text.setText(R.string.headerText15);

		Intent intent = getIntent();
		// May be null; the adapter then falls back to ExamsListActivity for row clicks.
		activityToOpenLater = (Class) intent
				.getSerializableExtra("ACTIVITY");
		
		SharedPreferences pref = getSharedPreferences("ActivityPREF", 0);
		// The credential's value is never logged, only whether it is present.
		String loginCredential = pref.getString("loginCredentialTeacher",null);


		Log.d("login", loginCredential != null ? "credential present" : "no credential");
		
		notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
		// Required: a missing TEACHER extra makes teacher.getModules() below throw
		// NullPointerException.
		teacher = (MSTeacherWithModulesAndClasses) intent.getSerializableExtra("TEACHER");
		// Defaults to 0; the adapter shows the send-message button only when this is 4.
		gridPosition = intent.getIntExtra("position", 0);
		
		findViewById(R.id.calendarView).setVisibility(View.GONE);
		
		modulesList = teacher.getModules();
		modules_classes_list = (ListView) findViewById(R.id.modules_classes_list);
		modulesAndClassesAdapter = new ModulesAndClassesAdapter(this, activityToOpenLater,teacher,gridPosition);
		String module = "";
		for(MSModuleWithClasses moduleWithClasses : modulesList){
			module = moduleWithClasses.getModule();
			// The header goes in before its classes, so the flat list reads module, its classes,
			// next module, its classes, and so on.
			modulesAndClassesAdapter.addItem(moduleWithClasses);
			int i = 0;
			for(MSClassWithEvaluations classWithEvaluations : moduleWithClasses.getClasses()){
				classWithEvaluations.setModuleTag(module);
				classWithEvaluations.setModuleId(moduleWithClasses.getId_module());
				// With 3 classes, i runs 0, 1, 2 and only index 2 is marked last; the explicit
				// false clears any flag left over from an earlier pass.
				if(i == moduleWithClasses.getClasses().size() - 1)
					classWithEvaluations.setIsLastItem(true);
				else
					classWithEvaluations.setIsLastItem(false);
				modulesAndClassesAdapter.addItem(classWithEvaluations);
				i++;
			}
			
		}

		modules_classes_list.setAdapter(modulesAndClassesAdapter);
		
		// Opens a class's exam list directly when the screen was started from a notification.
		if(notifParams != null){
			int counter = 0;
			String class_id = notifParams.getId_class();
			String idEntity = notifParams.getId_entity();
			MSClassWithEvaluations classWithEvaluationsSending = null; 
			// When an entity id is given, a class matches only if both its class id and its entity
			// id are equal.
			if(idEntity != null){
			for(MSModuleWithClasses moduleWithClasses : modulesList){
				for(MSClassWithEvaluations classWithEvaluationsNew : moduleWithClasses.getClasses()){
					if(class_id.equals(classWithEvaluationsNew.getId_class())  && idEntity.equals(classWithEvaluationsNew.getId_entity())){
							classWithEvaluationsSending = classWithEvaluationsNew;
							break ;
						}
					}
				}
			}
			else{
				// Without an entity id, counts how many classes in any module share the class id,
				// keeping the last one found.
				for(MSModuleWithClasses moduleWithClasses : modulesList){
					for(MSClassWithEvaluations classWithEvaluationsNew : moduleWithClasses.getClasses()){
						if(class_id.equals(classWithEvaluationsNew.getId_class())){
								counter++;
								classWithEvaluationsSending = classWithEvaluationsNew;
							}
						}
					}
			}
				// With no entity id, the screen jumps only on a single match; for example, the
				// same class id under two modules gives counter 2, and the list stays shown.
				if(idEntity != null || counter == 1){
					Intent intent1 = new Intent(context, ExamsListActivity.class);
					intent1.putExtra("CLASS", classWithEvaluationsSending);
					intent1.putExtra("TEACHER", teacher);
					context.startActivity(intent1);
				}
			}
	}
	
	/**
	 * v is the clicked button, whose tag the adapter sets to its class when gridPosition is 4.
	 */
	public void sendMsg(View v){
		final MSClassWithEvaluations  classWithEvaluations =  (MSClassWithEvaluations) v.getTag();
		View dialogView = getLayoutInflater().inflate(R.layout.comment_dialog, null);
		final EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);

		// Runs when the dialog is confirmed: non-empty text is sent only when the network is
		// available, and empty text shows an error dialog instead.
		Runnable ok = new Runnable() {

			@Override
			public void run() {
				hideKeyboard();
				if (!commentEdittext.getText().toString().isEmpty()) {
					if( isInternetAvailable(context)){
						sendMessageToParents(commentEdittext.getText().toString(),classWithEvaluations.getId_class());
					}
				}
				
				else {
					// Does nothing, so the error dialog's single button only closes it.
					Runnable ok2 = new Runnable() {
						public void run() {
						}
					};
					String msg = getResources().getString(R.string.addMsg);
					View dialogView = getLayoutInflater().inflate(
							R.layout.one_button_dialog, null);
					showOneBtnDialog(dialogView, msg, ok2, Constants.ERROR_DIALOG);
				}
				
			}
		};
		
		String msg = getResources().getString(R.string.sendMsgToParents);
		showCustomDialog(dialogView, msg, ok);
		
	}
	
public void sendMessageToParents(String message,String classId) {

		// The teacher's login credential is used as the message id; the class id sets which
		// class's parents receive it.
		String loginCredential = getTeacherLoginCredential();
		
		

		// Shared service manager; the result comes back through this activity's onServiceSuccess.
		manager = MSServiceManager.getInstance();
	
		sendMsgService = new MSService();
		MSNew msg = new MSNew();
		msg.setId(loginCredential);
		msg.setMessage(message);
		msg.setId_class(classId);
		manager.runAddMsgToParentsService(sendMsgService, this, msg);
	}
	
	/**
	 * Passes only the class, not the teacher, to the absence screen.
	 */
	public void checkAbscence(View v){
		final MSClassWithEvaluations  classWithEvaluations =  (MSClassWithEvaluations) v.getTag();
		Intent intent = new Intent(context, PostAbsenseActivity.class);
		intent.putExtra("CLASS", classWithEvaluations);
		startActivity(intent);
	}

	/**
	 * Opens the uploaded files screen for the class stored in the button's tag.
	 */
	public void goToUploadedFiles(View v){
		final MSClassWithEvaluations  classWithEvaluations =  (MSClassWithEvaluations) v.getTag();
		Intent intent = new Intent(context, PdfsActivity.class);
		intent.putExtra("CLASS", classWithEvaluations);
		startActivity(intent);
	}
	
	/**
	 * Any successful service call only ends the loading state; the returned data is not read here.
	 */
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		finishLoading();
	}
	
}
