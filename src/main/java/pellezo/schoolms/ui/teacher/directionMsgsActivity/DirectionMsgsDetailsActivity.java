/*
 * Shows the title, body and date of one direction message. The message comes either from an MSNew
 * passed in the intent or, when notification parameters are passed instead, from a server fetch.
 * In the fetch case, onCreate picks a login credential and starts the request, and
 * onServiceSuccess later fills the same three text views. The direct case fills those views at
 * once.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

public class DirectionMsgsDetailsActivity extends BaseActivity {
	
	Context context = this;
	TextView titleTxt,messageTxt,dateTxt;
	MSServiceManager manager;
	MSService getOneMsgService;
	String loginCredential,teacherOrParent;
	MSNotifParams notifParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_details);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.headerText21);
		TextView textBack = (TextView)findViewById(R.id.back);
		textBack.setText(getResources().getString(R.string.headerText20));
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.news_details_layout);
		setAllTextsStyle(linearLayout, "fonts/Montserrat-Light.otf");
		
		Intent intent = getIntent();
		MSNew newsDetails = (MSNew)intent.getSerializableExtra("newsDetails");
		notifParams = (MSNotifParams)intent.getSerializableExtra("notifParams");
		teacherOrParent = intent.getStringExtra("teacherOrParent");
		titleTxt = (TextView)findViewById(R.id.titleTxt);
		setTextStyle(titleTxt, "fonts/Montserrat-Bold.otf");
		messageTxt = (TextView)findViewById(R.id.messageTxt);
		setTextStyle(messageTxt, "fonts/Montserrat-Regular.otf");
		dateTxt = (TextView)findViewById(R.id.dateTxt);
		Button shareBtn = (Button)findViewById(R.id.shareBtn);
		shareBtn.setVisibility(View.GONE);
		
		if(notifParams!=null){
			String id_msg = notifParams.getId();
			// The credential is chosen in order. A for_parent of "1" uses the parent credential
			// only if one is stored, and "0" uses the teacher credential. Anything else falls back
			// on the teacherOrParent extra. For example, for_parent "1" with no stored parent
			// credential skips the first branch and fails the "0" test, so teacherOrParent
			// decides. If that extra matches neither value, loginCredential stays null.
			if(notifParams.getFor_parent()!=null && notifParams.getFor_parent().equals("1") && getParentLoginCredential()!=null){
				loginCredential = getParentLoginCredential();
			}
			else if(notifParams.getFor_parent()!=null && notifParams.getFor_parent().equals("0")){
				loginCredential = getTeacherLoginCredential();
			}
			else if(teacherOrParent!=null && teacherOrParent.equals("teacher")){
				loginCredential = getTeacherLoginCredential();
			}
			else if(teacherOrParent!=null && teacherOrParent.equals("parent")){
				loginCredential = getParentLoginCredential();
			}
			
			// Without a connection no request is made, and the three text views keep whatever the
			// layout gave them.
			if(isInternetAvailable(context)){
    			manager = MSServiceManager.getInstance();
    			getOneMsgService = new MSService(0);
    			getOneMsgService.addParam("id",loginCredential);
    			getOneMsgService.addParam("id_message",id_msg);
    			manager.runGetOneDirectionMsg(getOneMsgService, this);
    		}
		}
		else{
			titleTxt.setText(newsDetails.getTitle());
			messageTxt.setText(newsDetails.getMessage());
			// The pattern gives the day, the full month name in the device's default locale, the
			// year and a 24-hour time; the result is appended after the administrationText31
			// label.
			String date = new SimpleDateFormat("dd MMMM yyyy HH:mm").format(newsDetails.getDate());
			dateTxt.setText(getResources().getString(R.string.administrationText31)+date);
		}
	}
	
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		finishLoading();
		// The identity check ties this callback to the request started in onCreate, so results for
		// any other service are ignored.
		if(service == getOneMsgService){
			// Going through Object is needed because a List<MSObject> cannot be cast to
			// List<MSNew> directly; the cast is unchecked.
			List<MSNew> oneNew = (List<MSNew>)(Object)data;
			// Only the first message is shown; a null or empty result leaves the views unchanged.
			if(oneNew!=null && oneNew.size()!=0){
				MSNew newsDetails = oneNew.get(0);
				titleTxt.setText(newsDetails.getTitle());
				messageTxt.setText(newsDetails.getMessage());
				String date = new SimpleDateFormat("dd MMMM yyyy HH:mm").format(newsDetails.getDate());
				dateTxt.setText(getResources().getString(R.string.administrationText31)+date);
			}
		}
	}
}
