/*
 * Lists news for the current user in a ListView with pull-to-refresh and paging on scroll.
 * onCreateView picks a login credential from the notification params or the role extra, then
 * getNews requests the first batch: admins go through runGetAdminNews, everyone else through
 * runGetNews. Separate service fields for the initial, load-more and pull requests let
 * onServiceSuccess route each reply by reference. The initial reply builds the adapter and
 * installs the scroll listener, a pull rebuilds the adapter, and a load-more reply appends to it.
 * isLoading keeps load-more requests from overlapping.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

public class newsFragment extends BaseFragment
{
    /**
     * Each request gets its own field so onServiceSuccess can tell initial, paged and refreshed
     * replies apart.
     */
    protected MSService serviceGetNews, serviceLoadMoreNews, servicePullNews;
    protected MSServiceManager manager;
    List<MSNew> news;
    newsAdapter newsAdapter;
    String teacherOrParent, loginCredential;
    ListView news_listview;
    private View rootView;
    /**
     * Set by the scroll listener and cleared only in the load-more branch of onServiceSuccess.
     */
    boolean isLoading = false;
    ProgressDialog loading;
    Context context = getContext();
    SwipeRefreshLayout pullToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.news_fragment, container, false);


        // Extras are read from the host activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        MSNotifParams notifParams =  (MSNotifParams) intent.getSerializableExtra("notifParams");
        if(notifParams != null)
        {
            // A notification addressed to parents ("1") uses the parent login when one exists;
            // otherwise the teacher login is used. The admin role also uses the teacher login, and
            // a null or unknown role leaves loginCredential null.
            if(notifParams.getFor_parent().equals("1") && getParentLoginCredential(context) != null)
                loginCredential = getParentLoginCredential(context);
            else
                loginCredential = getTeacherLoginCredential(context);
        }
        else if(teacherOrParent != null && teacherOrParent.equals("teacher"))
            loginCredential = getTeacherLoginCredential(context);
        else if(teacherOrParent != null && teacherOrParent.equals("parent"))
            loginCredential = getParentLoginCredential(context);
        else if(teacherOrParent != null && teacherOrParent.equals("admin"))
            loginCredential = getTeacherLoginCredential(context);



        // Lookup the swipe container view
        pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Setup refresh listener which triggers new data loading
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Uses its own service field so the reply replaces the list instead of appending
                // to it.
                pullNews();
            }
        });
        // Configure the refreshing colors
        pullToRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // When offline, no request is made and the list is never populated.
        if(isInternetAvailable())
            getNews();


        return rootView;
    }

    public void pullNews()
    {
        manager = MSServiceManager.getInstance();
        servicePullNews = new MSService(0);
        servicePullNews.addParam("id", loginCredential);
        // Same endpoint choice as getNews; the two differ only in which field holds the service,
        // and so in how the reply is handled.
        if(teacherOrParent != null && teacherOrParent.equals("admin"))
            manager.runGetAdminNews(servicePullNews, this);
        else
            manager.runGetNews(servicePullNews, this);
    }

    public void getNews()
    {
        manager = MSServiceManager.getInstance();
        serviceGetNews = new MSService(0);
        serviceGetNews.addParam("id", loginCredential);
        if(teacherOrParent != null && teacherOrParent.equals("admin"))
            manager.runGetAdminNews(serviceGetNews, this);
        else
            manager.runGetNews(serviceGetNews, this);
    }


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        finishLoading();
        news_listview = (ListView) rootView.findViewById(R.id.news_listview);

        if(service == serviceGetNews)
        {
            news = (List<MSNew>) (List) data;
            // An empty first reply shows the empty-state text and hides the list, but the adapter
            // is still attached.
            if(news.size() == 0)
            {
                TextView noNewsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);
                noNewsTxt.setVisibility(View.VISIBLE);
                news_listview.setVisibility(View.GONE);
            }
            newsAdapter = new newsAdapter(getActivity(), news, teacherOrParent);
            news_listview.setAdapter(newsAdapter);

            news_listview.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // For example, firstVisibleItem 3 with 7 visible rows gives 10 and triggers a
                    // load; 4 + 7 = 11 does not.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Fires when the last visible row is a multiple of 10. The flag stays true
                    // until the requested page arrives.
                    if ((lastInScreen != 0) && (lastInScreen % 10 == 0) && !isLoading)
                    {
                        isLoading = true;
                        loadMore();
                    }

                }
            });

        }
        else if(service == serviceLoadMoreNews)
        {
            finishLoading();
            List<MSNew> moreNewsList = (List<MSNew>) (List) data;
            // The flag is cleared before appending, so the next multiple of ten can trigger
            // another page.
            isLoading = false;
            Log.i("moreNewsList size",""+moreNewsList.size());

            for(MSNew msNew: moreNewsList)
            {
                newsAdapter.loadMore(msNew);
                // Runs after every appended item, leaving the list scrolled to its last row.
                news_listview.setSelection(news_listview.getCount() - 1);
            }
        }
        else if(service == servicePullNews)
        {
            news = (List<MSNew>) (List) data;
            // Detaches the old adapter and stops the refresh spinner before rebuilding.
            news_listview.setAdapter(null);
            pullToRefresh.setRefreshing(false);
            TextView noNewsTxt = (TextView) rootView.findViewById(R.id.noNewsTxt);
            // Unlike the initial load, a pull toggles the empty text and the list in both
            // directions.
            noNewsTxt.setVisibility(news.size() == 0 ? View.VISIBLE : View.GONE);
            news_listview.setVisibility(news.size() == 0 ? View.GONE : View.VISIBLE);
            newsAdapter = new newsAdapter(getActivity(), news, teacherOrParent);
            news_listview.setAdapter(newsAdapter);

        }

    }

    public void loadMore()
    {
        // Needs at least one loaded item; with an empty list, size-1 is -1 and get throws. The
        // scroll trigger only fires once at least ten rows are on screen.
        int size = news.size();

        manager = MSServiceManager.getInstance();
        serviceLoadMoreNews = new MSService(0);
        serviceLoadMoreNews.addParam("id", loginCredential);

        // The paging date is sent with seconds in 24-hour form, unlike the display format.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(news.get(size-1).getDate());
        serviceLoadMoreNews.addParam("date", date);

        manager.runLoadMoreNews(serviceLoadMoreNews, this);
    }

}
