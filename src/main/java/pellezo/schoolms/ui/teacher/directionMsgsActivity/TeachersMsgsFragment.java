/*
 * Loads the logged-in teacher's messages through the service layer and shows them in a list, or
 * shows a placeholder text when there are none. onCreateView inflates the layout, reads the stored
 * teacher credential and calls getMsgs. getMsgs sends the credential as the "id" parameter, but
 * only when the device is online, and passes this fragment as the listener. The manager then calls
 * onServiceSuccess, which checks the service object by identity before it binds a
 * DirectionMsgsAdapter or shows the empty-state text.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.os.Bundle;
import android.util.Log;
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

import java.util.List;

import retrofit.client.Response;

public class TeachersMsgsFragment extends BaseFragment {

    MSServiceManager manager;
    private View rootView;
    String loginCredential;
    String teacherOrParent;
    ListView news_listview ;
    DirectionMsgsAdapter newsAdapter;

    MSService getTeachersMsgsService;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.msgs_fragment, container, false);
        loginCredential = getTeacherLoginCredential(getContext());
        // The fixed role string is passed on to DirectionMsgsAdapter.
        teacherOrParent="teacher";
        getMsgs();

        return rootView;
    }

    public void getMsgs(){
        // When offline, no request is made and no callback follows, so neither the list nor the
        // placeholder text is changed.
        if (isInternetAvailable()) {
            manager = MSServiceManager.getInstance();
            getTeachersMsgsService = new MSService();
            getTeachersMsgsService.addParam("id", loginCredential);
            manager.runGetTeachersMsgs(getTeachersMsgsService, this);
        }

    }

    @Override
    public void onServiceSuccess(final MSService service, final List<MSObject> data, final Response response) {
        finishLoading();
        news_listview = (ListView)  rootView.findViewById(R.id.news_listview);
        TextView noMsgsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);

        // The comparison is by reference, so the code acts only on the response to the service
        // object created in getMsgs.
        if (service == getTeachersMsgsService) {
            // An unchecked double cast: every element of data is assumed to be an MSNew.
            List<MSNew> news = (List<MSNew>) (List<?>) data;
            Log.d("news= ",""+news.size());
            // An empty result hides the list and shows the msgsText6 string instead of binding an
            // adapter.
            if(news.size()==0){
                noMsgsTxt.setText(getResources().getString(R.string.msgsText6));
                noMsgsTxt.setVisibility(View.VISIBLE);
                news_listview.setVisibility(View.GONE);
            }
            else{
                newsAdapter = new DirectionMsgsAdapter(getActivity(),news, teacherOrParent, false);
                news_listview.setAdapter(newsAdapter);
            }
        }

    }


}
