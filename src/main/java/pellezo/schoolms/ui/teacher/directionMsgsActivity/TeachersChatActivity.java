/*
 * Shows one message thread and lets the user reply. The thread can be a teacher-to-teacher chat,
 * an admin thread with one teacher, or an admin thread with a parent identified by a student.
 * onCreate resolves the mode, title and id from intent extras, then getListOfMsgs calls the
 * matching endpoint. Once the thread loads, an unread opening message is reported by
 * setMsgChecked, and its success sets msgCheckedAsRead, which back turns into RESULT_OK. Replies
 * go through the compose screen and return in onActivityResult.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class TeachersChatActivity extends BaseActivity {
	
	Context context = this;
	MSService getTeachersChat,checkMsgService;
	MSServiceManager manager;
	TeachersChatAdapter adapter;
	ListView messagesContainer;
	MSTeacher teacher;
	String teacherId;
	String loginCredential;
	/**
	 * Only msgCheckedAsRead gets an initial value; the other Booleans are assigned in onCreate.
	 */
	Boolean isAdminTeacherMsg,isAdminParentMsg,fromNotifCenter,msgCheckedAsRead = false;
	TextView noMsgsTxt;
	MSNew msg;
	Boolean adminRemoteNotif,remoteNotif;
	MSNotifParams notifParams;
	String id_message;
	MSStudent student;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teachers_chat_activity);
		
		Intent intent = getIntent();
		teacher = (MSTeacher)intent.getSerializableExtra("TEACHER");
		student = (MSStudent)intent.getSerializableExtra("STUDENT");
		isAdminTeacherMsg = intent.getBooleanExtra("isAdminTeacherMsg", false);
		isAdminParentMsg = intent.getBooleanExtra("isAdminParentMsg", false);
		fromNotifCenter = intent.getBooleanExtra("fromNotifCenter", false);
		notifParams = (MSNotifParams)intent.getSerializableExtra("notifParams");
		remoteNotif = intent.getBooleanExtra("remoteNotif", false);
		adminRemoteNotif = intent.getBooleanExtra("adminRemoteNotif", false);
		Log.d("isAdminTeacherMsg"," "+isAdminTeacherMsg);
		Log.d("isAdminParentMsg"," "+isAdminParentMsg);
		msg = (MSNew)intent.getSerializableExtra("msg");
		loginCredential = getTeacherLoginCredential();
		
		TextView textTitle = (TextView) findViewById(R.id.title);
		TextView textBack = (TextView) findViewById(R.id.back);
		textBack.setText(getResources().getString(R.string.headerText1));
		// The notification case wins over all others. If fromNotifCenter or remoteNotif is true,
		// the title and teacher come from notifParams and the admin flags stay as passed.
		if(!fromNotifCenter && !remoteNotif){
			// For an admin remote notification, from_parent "0" builds a teacher and switches to
			// the admin-teacher thread. A value of "1" builds a student and switches to the
			// admin-parent thread. Any other value changes no flag and leaves teacherId unset.
			if(adminRemoteNotif){
				textTitle.setText(getResources().getString(R.string.headerText7)+"\n("+notifParams.getName()+")");
				if(notifParams.getFrom_parent().equals("0")){
					isAdminTeacherMsg = true;
					teacherId = notifParams.getId();
					teacher = new MSTeacher();
					teacher.setId_prof(teacherId);
					teacher.setTeacher_name(notifParams.getName());
				}
				else if(notifParams.getFrom_parent().equals("1")){
					student = new MSStudent();
					student.setId_student(notifParams.getId());
					student.setStudent_name(notifParams.getName());
					isAdminParentMsg = true;
				}
			}
			else if(teacher != null){
				// A teacher with a first name gets the headerText7 title with the full name;
				// otherwise teacher_name is shown under headerText20.
				if(teacher.getFirst_name() != null){
					textTitle.setText(getResources().getString(R.string.headerText7)+"\n("+this.teacher.getFirstPlusLastName()+")");
				}
				else{
					textTitle.setText(getResources().getString(R.string.headerText20)+"\n("+this.teacher.getTeacher_name()+")");
					textBack.setText(getResources().getString(R.string.headerText20));
				}
				teacherId = teacher.getId_prof();
			}
			else if(isAdminParentMsg){
				if(student.getStudent_name() != null){
					textTitle.setText(getResources().getString(R.string.headerText20)+"\n("+student.getStudent_name()+")");
				}
				else{
					textTitle.setText(getResources().getString(R.string.headerText20)+"\n("+student.getFirstPlusLastName()+")");
					// The built name is stored back on the student object, which addNewMsg later
					// passes to the compose screen.
					student.setStudent_name(student.getFirstPlusLastName());
				}
				textBack.setText(getResources().getString(R.string.headerText20));
			}
		}
		else{
			//case where coming from notification center or a remote notification.
			textTitle.setText(getResources().getString(R.string.headerText7)+"\n("+notifParams.getTeacher_name()+")");
			teacherId = notifParams.getId_prof();
			teacher = new MSTeacher();
			teacher.setId_prof(teacherId);
			teacher.setTeacher_name(notifParams.getTeacher_name());
		}
			
		getListOfMsgs();
	}
	
	/**
	 * Builds an MSNew carrying the message id and login credential for the manager call. If
	 * neither admin flag is set, no request is sent and msgCheckedAsRead stays false.
	 */
	public void setMsgChecked(){
		if(isInternetAvailable(context)){
			manager = MSServiceManager.getInstance();
			checkMsgService = new MSService();
			MSNew msNew = new MSNew();
			msNew.setId_message(msg.getId_message());
			msNew.setId(loginCredential);
			checkMsgService.addParam("id_message", msg.getId_message());
			if(isAdminParentMsg){
				manager.runCheckParentMsg(checkMsgService, this, msNew);
			}
			else if(isAdminTeacherMsg){
				manager.runCheckTeacherMsg(checkMsgService, this, msNew);
			}
		}
	}
	
	public void getListOfMsgs(){
		if(isInternetAvailable(context)){
			// Admin-parent threads are keyed by student id. Every other mode sends teacherId, to
			// the admin endpoint when isAdminTeacherMsg is set and to the teacher chat endpoint
			// otherwise.
			if(!isAdminParentMsg){
				manager = MSServiceManager.getInstance();
				getTeachersChat = new MSService();
				getTeachersChat.addParam("id",loginCredential);
				getTeachersChat.addParam("id_teacher",teacherId);
				if(isAdminTeacherMsg){
					manager.runGetAdminOneTeacherMsgs(getTeachersChat, this);
				}
				else{
					manager.runGetTeachersChat(getTeachersChat, this);
				}
			}
			else{
				manager = MSServiceManager.getInstance();
				getTeachersChat = new MSService();
				getTeachersChat.addParam("id",loginCredential);
				getTeachersChat.addParam("id_student", student.getId_student());
				manager.runGetAdminOneParentMsgs(getTeachersChat, this);
			}
		}
	}
	
	@Override
	public void onServiceStarted(MSService service) {
		// Only the thread fetch calls beginLoading; the read-mark request does not, though
		// finishLoading runs for both responses.
		if(service == getTeachersChat)
			beginLoading();
	}
	
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		finishLoading();
		Log.d("im here", "onServiceSuccess: ");
		
		messagesContainer = (ListView) findViewById(R.id.messagesContainer);
		noMsgsTxt = (TextView) findViewById(R.id.noMsgsTxt);
		
		if(service == getTeachersChat){
			// The read mark is sent only after the thread has loaded, and only when the opening
			// message still has checked "0".
			if(msg != null && msg.getChecked().equals("0")){
				setMsgChecked();
			}
			List<MSNew> msgs = (List<MSNew>)(Object)data;
			adapter = new TeachersChatAdapter(TeachersChatActivity.this, msgs, isAdminParentMsg);
			messagesContainer.setAdapter(adapter);
			if(msgs.size()==0){
				noMsgsTxt.setVisibility(View.VISIBLE);
				messagesContainer.setVisibility(View.GONE);
			}
			else{
				noMsgsTxt.setVisibility(View.GONE);
				messagesContainer.setVisibility(View.VISIBLE);
			}
		}
		else if(service == checkMsgService){
			msgCheckedAsRead = true;
		}
	}
	
	public void addNewMsg(View v){
		Intent addNewMsgIntent = new Intent(context,BeeforumNewThreadActivity.class);
		// The mode flag and the matching TEACHER or STUDENT extra are what the compose screen
		// receives. Request code 0 must match onActivityResult.
		if(isAdminTeacherMsg)
			addNewMsgIntent.putExtra("isAdminTeacherMsg", true);
		else if(isAdminParentMsg)
			addNewMsgIntent.putExtra("isAdminParentMsg", true);
		else
			addNewMsgIntent.putExtra("isTeacherMsg", true);
		if(isAdminParentMsg)
			addNewMsgIntent.putExtra("STUDENT", student);
		else
			addNewMsgIntent.putExtra("TEACHER", teacher);
		startActivityForResult(addNewMsgIntent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			MSNew newMsg = (MSNew) data.getSerializableExtra("newMsg");
			if(adapter == null){
				messagesContainer = (ListView) findViewById(R.id.messagesContainer);
				noMsgsTxt = (TextView) findViewById(R.id.noMsgsTxt);
				adapter = new TeachersChatAdapter(TeachersChatActivity.this, new ArrayList<MSNew>(), isAdminParentMsg);
				messagesContainer.setAdapter(adapter);
			}
			if(newMsg != null){
				// The returned message gets its sent field set to "1" before it joins the list.
				newMsg.setSent("1");
				adapter.add(newMsg);
			}
			// noMsgsTxt and messagesContainer are set in onServiceSuccess, or above with an empty
			// adapter when no thread has loaded yet.
			messagesContainer.setSelection(0);
			messagesContainer.smoothScrollToPosition(0);
			noMsgsTxt.setVisibility(View.GONE);
			messagesContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void back(View v) {
		// A result is set only after the read mark succeeded, and admin-parent threads add a
		// parentsFrag flag. Otherwise finish runs with no result, so the caller gets Android's
		// default RESULT_CANCELED.
		if(msgCheckedAsRead){
			Intent intent = new Intent();
			if (isAdminParentMsg) {
				intent.putExtra("parentsFrag", true);
			}
    		setResult(RESULT_OK,intent);
    		finish();
		}
		else{
			finish();
		}
	}
}
