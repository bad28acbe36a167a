/*
 * Fetches all teachers for the signed-in teacher and shows them in a list, passing the
 * isAdminTeacherMsg intent flag through to the adapter. onCreate reads the flag and starts the
 * request; onServiceSuccess fills the list when that request's response arrives.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;

import retrofit.client.Response;

public class ListOfTeachersActivity extends BaseActivity {
	
	Context context = this;
	MSService getAllTeachersService;
	MSServiceManager manager;
	String loginCredential;
	ListView teachers_listview;
	teachersListAdapter adapter;
	boolean isAdminTeacherMsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teachers_list_activity);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.headerText23);
		
		loginCredential = getTeacherLoginCredential();
		
		// The flag defaults to false when the extra is absent.
		isAdminTeacherMsg = getIntent().getBooleanExtra("isAdminTeacherMsg", false);
		Log.d("isAdminTeacherMsg",""+isAdminTeacherMsg);
		
		getListOfTeachers();
		
	}
	
	public void getListOfTeachers(){
		if(isInternetAvailable(context)){
			manager = MSServiceManager.getInstance();
			getAllTeachersService = new MSService();
			getAllTeachersService.addParam("id",loginCredential);
			manager.runGetAllTeachers(getAllTeachersService, this);
		}
	}
	
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		finishLoading();
		teachers_listview = (ListView) findViewById(R.id.teachers_listview);
		
		// Only the response to the request started here is handled.
		if(service == getAllTeachersService){
			List<MSTeacher> teachers = (List<MSTeacher>)(Object)data;
			// An empty result sets no adapter, so the list stays blank with no empty-state text.
			if(teachers.size()!=0){
				adapter = new teachersListAdapter(ListOfTeachersActivity.this, teachers,isAdminTeacherMsg);
				teachers_listview.setAdapter(adapter);
			}
		}
	}
}
