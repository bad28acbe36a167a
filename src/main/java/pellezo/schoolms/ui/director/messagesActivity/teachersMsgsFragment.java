/*
 * Shows the teacher messages for the logged-in user. onCreateView inflates the shared
 * msgs_fragment layout and reads the stored login credential. When the internet is available, it
 * requests the admin teacher messages from MSServiceManager with that credential as the id
 * parameter. onServiceSuccess then shows the no-news text for an empty reply or binds the list
 * through MsgsAdapter in teacher mode.
 */
package pellezo.schoolms.ui.director.messagesActivity;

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

import java.util.List;

import retrofit.client.Response;

public class teachersMsgsFragment extends BaseFragment {


    private View rootView;
    MSService getMsgsService;
    protected MSServiceManager manager;
    List<MSNew> msgs;
    String loginCredential;
    ListView news_listview;
    MsgsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.msgs_fragment, container, false);

        loginCredential = getTeacherLoginCredential(getContext());

        // No request is made offline, leaving both the list and the empty-state text untouched.
        if (isInternetAvailable()) {
            getMsgs();
        }

        return rootView;
    }

    public void getMsgs() {
        manager = MSServiceManager.getInstance();
        getMsgsService = new MSService(0);
        getMsgsService.addParam("id", loginCredential);
        manager.runGetAdminTeachersMsgs(getMsgsService, this);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        // The list view is looked up here rather than in onCreateView, so it is only set once a
        // reply arrives.
        news_listview = (ListView) rootView.findViewById(R.id.news_listview);

        // The identity check keeps only the reply to the service object created in getMsgs.
        if (service == getMsgsService) {
            msgs = (List<MSNew>) (List<?>) data;
            if (msgs.size() == 0) {

                TextView noNewsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);
                noNewsTxt.setVisibility(View.VISIBLE);
                news_listview.setVisibility(View.GONE);
            } else {
                // True puts the adapter in teacher mode, so rows show teacher names and open the
                // chat with a TEACHER extra.
                adapter = new MsgsAdapter(getActivity(), msgs, true);
                news_listview.setAdapter(adapter);
            }
        }
    }

}
