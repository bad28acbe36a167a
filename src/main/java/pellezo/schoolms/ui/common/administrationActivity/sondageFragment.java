/*
 * Shows a list of surveys in a fragment, loading them from the server when the view is created and
 * again on each pull-to-refresh. The login credential comes from the launching activity's intent:
 * notification parameters decide it when present, otherwise the "teacherOrParent" role string
 * does. The stored "admin" flag and the role choose between the admin-surveys and all-surveys
 * requests. Each request kind has its own MSService field, and onServiceSuccess compares the
 * replying service with these fields by reference to tell a first load from a refresh.
 * onServiceSuccess and onServiceFailed dismiss the dialog created in onServiceStarted, so they
 * depend on that callback having run first.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseFragment;
import pellezo.schoolms.ui.Constants;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class sondageFragment extends BaseFragment implements MSServiceListener {

    private View rootView;
    List<MSSurvey> surveys;
    ListView sondage_listView;
    String loginCredential;
    String teacherOrParent;
    /**
     * Each request kind keeps its own service object so that the reply can be matched to it by
     * identity in onServiceSuccess.
     */
    protected MSService serviceGetAllSurveys;
    protected MSService serviceGetAdminSurveys;
    protected MSService serviceLoadMoreSurveys;
    protected MSServiceManager manager;
    ProgressDialog loading;
    SwipeRefreshLayout pullToRefresh;
    protected MSService servicePullAllSurveys;
    protected MSService servicePullAdminSurveys;
    boolean isLoading = false;
    Context context = getContext();

    SondageAdapter sondageAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.sondage_fragment, container, false);

        Intent intent = getActivity().getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        MSNotifParams notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        // A notification launch takes priority over the role extra: for_parent "1" together with a
        // stored "loginCredential" pref gives the parent credential, and anything else gives the
        // teacher one.
        if (notifParams != null) {
            if (notifParams.getFor_parent().equals("1") && getSharedPrefs(context).getString("loginCredential", null) != null) {
                loginCredential = getParentLoginCredential(context);
            } else {
                loginCredential = getTeacherLoginCredential(context);
            }
        } else {
            // Without notification params, "teacher" and "admin" both use the teacher credential
            // and "parent" uses the parent one; a null or other role leaves loginCredential null.
            if (teacherOrParent != null && teacherOrParent.equals("teacher")) {
                loginCredential = getTeacherLoginCredential(context);
            } else if (teacherOrParent != null && teacherOrParent.equals("parent")) {
                loginCredential = getParentLoginCredential(context);
            } else if (teacherOrParent != null && teacherOrParent.equals("admin")) {
                loginCredential = getTeacherLoginCredential(context);
            }
        }

        // The flag defaults to "0", so only an explicit "1" counts. For example, admin "1" with
        // role "teacher" calls getAdminSurveys, while admin "1" with role null or "parent" calls
        // getAllSurveys.
        final String admin = getSharedPrefs(context).getString("admin", "0");

        // When offline, no first request is made and the list is left unfilled.
        if (isInternetAvailable()) {
            if (admin.equals("1") && (teacherOrParent != null && !teacherOrParent.equals("parent"))) {
                getAdminSurveys();
            } else {
                getAllSurveys();
            }
        }

        pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        // Setup refresh listener which triggers new data loading
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This uses the same condition as the first load, so a refresh asks the same
                // endpoint. It goes through the pull services so that the reply reaches the
                // refresh branch.
                if (admin.equals("1") && (teacherOrParent != null && !teacherOrParent.equals("parent"))) {
                    pullAdminSurveys();
                } else {
                    pullAllSurveys();
                }
            }
        });
        // Configure the refreshing colors
        pullToRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);


        return rootView;
    }

    /**
     * This sends the same request as pullAdminSurveys; only the service object differs, and that
     * object decides which branch of onServiceSuccess handles the reply.
     */
    public void getAdminSurveys() {
        manager = MSServiceManager.getInstance();
        serviceGetAdminSurveys = new MSService(0);
        serviceGetAdminSurveys.addParam("id", loginCredential);
        manager.runGetAdminSurveys(serviceGetAdminSurveys, this);
    }

    public void pullAdminSurveys() {
        manager = MSServiceManager.getInstance();
        servicePullAdminSurveys = new MSService(0);
        servicePullAdminSurveys.addParam("id", loginCredential);
        manager.runGetAdminSurveys(servicePullAdminSurveys, this);
    }

    /**
     * This sends the same request as pullAllSurveys, but stores it in serviceGetAllSurveys so that
     * the reply is treated as a first load.
     */
    public void getAllSurveys() {
        manager = MSServiceManager.getInstance();
        serviceGetAllSurveys = new MSService(0);
        serviceGetAllSurveys.addParam("id", loginCredential);
        manager.runGetAllSurveys(serviceGetAllSurveys, this);
    }

    public void pullAllSurveys() {
        manager = MSServiceManager.getInstance();
        servicePullAllSurveys = new MSService(0);
        servicePullAllSurveys.addParam("id", loginCredential);
        manager.runGetAllSurveys(servicePullAllSurveys, this);
    }

    @Override
    public void onServiceStarted(MSService service) {
        // A new dialog is created on every start, replacing the previous reference. Being
        // cancelable, it can be closed with the back key.
        loading = new ProgressDialog(getActivity());
        loading.setCancelable(true);
        loading.setMessage("Loading.. Please wait");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        loading.dismiss();

        // The first load finds the list view and sets up the empty-state text; the refresh branch
        // below finds the list view again, so it works even if no first load has succeeded.
        if (service == serviceGetAllSurveys || service == serviceGetAdminSurveys) {
            // The raw cast assumes that every element is an MSSurvey. Any other element type fails
            // with a ClassCastException in the loop below.
            surveys = (List) data;
            sondage_listView = (ListView) rootView.findViewById(R.id.sondage_listView);
            sondageAdapter = new SondageAdapter(rootView.getContext(), teacherOrParent);
            // The empty message is shown here and shown or hidden again by each later refresh.
            if (surveys.size() == 0) {
                TextView noSurveysTxt = (TextView) rootView.findViewById(R.id.noSurveysTxt);
                noSurveysTxt.setVisibility(View.VISIBLE);
                sondage_listView.setVisibility(View.GONE);
            }
            // Each survey is stamped with the credential and its zero-based position before it is
            // added; for example, the third survey gets row index 2.
            int i = 0;
            for (MSSurvey survey : surveys) {
                survey.setId(loginCredential);
                survey.setRowIndex(i);
                sondageAdapter.addItem(survey);
                i++;
            }
            sondage_listView.setAdapter(sondageAdapter);
        } else if (service == servicePullAdminSurveys || service == servicePullAllSurveys) {
            surveys = (List) data;
            sondage_listView = (ListView) rootView.findViewById(R.id.sondage_listView);
            // The old adapter is detached before the replacement is built.
            sondage_listView.setAdapter(null);
            // This stops the swipe spinner that the refresh gesture started.
            pullToRefresh.setRefreshing(false);
            boolean noSurveys = surveys.size() == 0;
            rootView.findViewById(R.id.noSurveysTxt).setVisibility(noSurveys ? View.VISIBLE : View.GONE);
            sondage_listView.setVisibility(noSurveys ? View.GONE : View.VISIBLE);
            sondageAdapter = new SondageAdapter(rootView.getContext(), teacherOrParent);
            int i = 0;
            for (MSSurvey survey : surveys) {
                survey.setId(loginCredential);
                survey.setRowIndex(i);
                sondageAdapter.addItem(survey);
                i++;
            }
            sondage_listView.setAdapter(sondageAdapter);
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {

        // On failure, the dialog is closed and Retrofit's error message is shown in a one-button
        // error dialog. The empty runnable means pressing the button only closes it.
        loading.dismiss();
        Runnable ok = new Runnable() {
            @Override
            public void run() {
            }
        };
        String msg = error.getMessage();
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.one_button_dialog, null);
        showOneBtnDialog(v, msg, ok, Constants.ERROR_DIALOG);

    }

    /**
     * This requests another batch for the same credential through runLoadMoreSurveys, sending only
     * the "id" parameter.
     */
    public void loadMore() {
        surveys.size();
        manager = MSServiceManager.getInstance();
        serviceLoadMoreSurveys = new MSService(0);
        serviceLoadMoreSurveys.addParam("id", loginCredential);
        manager.runLoadMoreSurveys(serviceLoadMoreSurveys, this);

    }

}
