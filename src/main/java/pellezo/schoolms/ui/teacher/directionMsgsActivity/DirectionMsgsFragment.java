/*
 * Lists direction messages for the signed-in teacher inside a fragment. onCreateView inflates the
 * layout and starts the fetch, and onServiceSuccess builds the adapter. addNewMsgToList lets a
 * host add a freshly sent message. rootView is kept so both later callbacks can find the list and
 * the empty-state text.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class DirectionMsgsFragment extends BaseFragment {
	
	ListView news_listview;
	MSServiceManager manager;
	MSService getDirectionMsgsService;
	DirectionMsgsAdapter newsAdapter;
	
	String loginCredential;
	String teacherOrParent;
	
	private View rootView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.msgs_fragment, container, false);
		// The fragment always runs in teacher mode, and that teacherOrParent value is passed to
		// every adapter it builds.
		loginCredential = getTeacherLoginCredential(getContext());
		teacherOrParent = "teacher";
		getMsgs();
		
		return rootView;
	}

	public void getMsgs(){
		// Without a connection no request is sent, so news_listview and newsAdapter stay null
		// until addNewMsgToList sets them.
		if(isInternetAvailable()){
			manager = MSServiceManager.getInstance();
			getDirectionMsgsService = new MSService();
			getDirectionMsgsService.addParam("id",loginCredential);
			manager.runGetDirectionMsgs(getDirectionMsgsService, this);
		}
	}
	
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		finishLoading();
		news_listview = (ListView) rootView.findViewById(R.id.news_listview);
		TextView noNewsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);
		
		if(service == getDirectionMsgsService){
			// The double cast through Object is needed because List<MSObject> cannot be cast to
			// List<MSNew> directly; elements are not checked here.
			List<MSNew> news = (List<MSNew>)(Object)data;
			newsAdapter = new DirectionMsgsAdapter(getActivity(), news, teacherOrParent, true);
			news_listview.setAdapter(newsAdapter);
			
			// An empty result still gets an empty adapter; then the list is hidden and the
			// msgsText1 text shown. addNewMsgToList later reverses both visibilities.
			if(news.size()==0){
				noNewsTxt.setText(getResources().getString(R.string.msgsText1));
				noNewsTxt.setVisibility(View.VISIBLE);
				news_listview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * newsAdapter and news_listview are set in onServiceSuccess, or here with an empty adapter
	 * when no list has loaded yet.
	 */
	public void addNewMsgToList(MSNew newMsg){
		if(news_listview == null){
			news_listview = (ListView) rootView.findViewById(R.id.news_listview);
		}
		if(newMsg != null){
			if(newsAdapter == null){
				newsAdapter = new DirectionMsgsAdapter(getActivity(), new ArrayList<MSNew>(), teacherOrParent, true);
				news_listview.setAdapter(newsAdapter);
			}
			newsAdapter.add(newMsg);
			news_listview.setVisibility(View.VISIBLE);
			TextView noMsgsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);
			if(noMsgsTxt != null){
				noMsgsTxt.setVisibility(View.GONE);
			}
		}
		// Scrolling to the top runs even when newMsg is null.
		news_listview.setSelection(0);
		news_listview.smoothScrollToPosition(0);
	}
}
