/*
 * Lists direction messages in one of two modes, chosen by whether a STUDENT extra is present.
 * Parent mode loads that student's messages with the parent credential, and teacher mode loads the
 * teacher's own messages. Both fetches store their request in getDirectionMsgsService, so one
 * callback handles either. addNewMsg opens the compose screen in the same mode, and
 * onActivityResult inserts the message it returns without a reload.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class ParentsDirectionMsgsActivity extends BaseActivity {
	
	Context context = this;
	MSStudent student;
	MSService getDirectionMsgsService;
	MSServiceManager manager;
	String loginCredential;
	String teacherOrParent;
	ListView news_listview;
	DirectionMsgsAdapter newsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_direction_msgs_activity);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.headerText19);
		
		student = (MSStudent)getIntent().getSerializableExtra("STUDENT");
		// The teacherOrParent value set here is also passed to the adapter and to the compose
		// screen, so both follow the mode chosen by the STUDENT extra.
		if(student != null){
			loginCredential = getParentLoginCredential();
			teacherOrParent = "parent";
			getParentMsgs();
		}
		else{
			loginCredential = getTeacherLoginCredential();
			teacherOrParent = "teacher";
			getMsgs();
		}
	}
	
	public void getMsgs(){
		if(isInternetAvailable(context)){
			manager = MSServiceManager.getInstance();
			getDirectionMsgsService = new MSService();
			getDirectionMsgsService.addParam("id",loginCredential);
			manager.runGetDirectionMsgs(getDirectionMsgsService, this);
		}
	}
	
	public void getParentMsgs(){
		if(isInternetAvailable(context)){
			manager = MSServiceManager.getInstance();
			getDirectionMsgsService = new MSService();
			getDirectionMsgsService.addParam("id",loginCredential);
			// Parent mode sends the student id alongside the parent credential and uses a separate
			// manager call.
			getDirectionMsgsService.addParam("id_student",student.getId_student());
			manager.runGetParentDirectionMsgs(getDirectionMsgsService, this);
		}
	}
	
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		finishLoading();
		news_listview = (ListView) findViewById(R.id.news_listview);
		TextView noMsgsTxt = (TextView) findViewById(R.id.noMsgsTxt);
		
		// A response for any other service is ignored.
		if(service == getDirectionMsgsService){
			List<MSNew> news = (List<MSNew>)(Object)data;
			newsAdapter = new DirectionMsgsAdapter(ParentsDirectionMsgsActivity.this, news, teacherOrParent, true);
			news_listview.setAdapter(newsAdapter);
			
			// An empty result hides the list and shows noMsgsTxt; onActivityResult reverses both
			// when a message is added.
			if(news.size()==0){
				noMsgsTxt.setVisibility(View.VISIBLE);
				news_listview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The View parameter fits Android's click-handler signature. In teacher mode student is null
	 * and is passed on as such. Request code 0 must match the check in onActivityResult.
	 */
	public void addNewMsg(View v){
		Intent addNewMsgIntent = new Intent(context,BeeforumNewThreadActivity.class);
		addNewMsgIntent.putExtra("isDirectionMsg", true);
		addNewMsgIntent.putExtra("STUDENT", student);
		addNewMsgIntent.putExtra("teacherOrParent", teacherOrParent);
		startActivityForResult(addNewMsgIntent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			MSNew newMsg = (MSNew) data.getSerializableExtra("newMsg");
			// The list is looked up here if the result arrives before any fetch response, or if no
			// fetch was sent for lack of a connection.
			if(news_listview == null){
				news_listview = (ListView) findViewById(R.id.news_listview);
			}
			if(newMsg != null){
				// A missing adapter is created with an empty list so the new message can still be
				// shown.
				if(newsAdapter == null){
					newsAdapter = new DirectionMsgsAdapter(ParentsDirectionMsgsActivity.this, new ArrayList<MSNew>(), teacherOrParent, true);
					news_listview.setAdapter(newsAdapter);
				}
				newsAdapter.add(newMsg);
				news_listview.setVisibility(View.VISIBLE);
				TextView noMsgsTxt = (TextView) findViewById(R.id.noMsgsTxt);
				if(noMsgsTxt != null){
					noMsgsTxt.setVisibility(View.GONE);
				}
			}
			// Scrolling to the top runs even when no message came back.
			news_listview.setSelection(0);
			news_listview.smoothScrollToPosition(0);
		}
	}

}
