/*
 * Shows the parent messages for the logged-in user. onCreateView inflates msgs_fragment and reads
 * the stored login credential. Only when the internet is available does it ask MSServiceManager
 * for the admin parent messages, with that credential as the id parameter. The reply arrives in
 * onServiceSuccess, which either shows the no-news text or binds the messages through MsgsAdapter
 * in parent mode.
 */
package pellezo.schoolms.ui.director.messagesActivity;

import android.content.Context;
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

public class parentsMsgsFragment extends BaseFragment {


    private View rootView;
    MSService getMsgsService;
    protected MSServiceManager manager;
    List<MSNew> msgs;
    String loginCredential;
    ListView news_listview;
    MsgsAdapter adapter;
    /**
     * getContext() returns null before the fragment is attached, so this value is set again in
     * onCreateView.
     */
    Context context = getContext();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.msgs_fragment, container, false);

        context = getContext();
        loginCredential = getTeacherLoginCredential(context);

        // Without a connection no request is made, so neither the list nor the empty-state text
        // gets filled.
        if (isInternetAvailable()) {
            getMsgs();
        }

        return rootView;
    }

    public void getMsgs() {
        manager = MSServiceManager.getInstance();
        getMsgsService = new MSService(0);
        getMsgsService.addParam("id", loginCredential);
        manager.runGetAdminParentsMsgs(getMsgsService, this);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        news_listview = (ListView) rootView.findViewById(R.id.news_listview);

        // Only the reply to the request built in getMsgs is handled; the identity check ignores
        // other services.
        if (service == getMsgsService) {
            // The cast through List<?> is unchecked, so an item of another type would only fail
            // when the adapter reads it.
            msgs = (List<MSNew>) (List<?>) data;
            if (msgs.size() == 0) {

                TextView noNewsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);
                noNewsTxt.setVisibility(View.VISIBLE);
                news_listview.setVisibility(View.GONE);
            } else {
                adapter = new MsgsAdapter(getActivity(), msgs, false);
                news_listview.setAdapter(adapter);
            }
        }
    }

}
