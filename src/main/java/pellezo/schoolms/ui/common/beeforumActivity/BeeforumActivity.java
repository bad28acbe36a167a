/*
 * Lists forum threads, loads more of them while the user scrolls, and opens a thread's comments or
 * the new-thread screen. The adapter is built on the same list object that
 * msThreadWithCommentsList refers to, so threads added through the adapter also change that list,
 * which loadMore reads for its paging cursor. Paging sends the date of the last loaded thread, and
 * isLoading keeps the scroll listener from sending a new page request while one is pending.
 * Results from the comments screen (request 0) restart the activity, and results from the
 * new-thread screen (request 1) put the new thread at the top.
 */
package pellezo.schoolms.ui.common.beeforumActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.forum.MSThreadWithComments;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BeeforumActivity extends BaseActivity {

    String loginCredential;
    List<MSThreadWithComments> msThreadWithCommentsList;
    /**
     * This is the thread count taken just before a page request, which is also the index of the
     * first row of the new page.
     */
    int size;
    boolean isLoading = false;
    ListView beeforum_list;
    BeeforumAdapter beeforumAdapter;
    MSServiceManager manager;
    /**
     * The activity itself serves as the context for intents and connectivity checks made from
     * listeners.
     */
    Context context = this;
    MSService serviceGetThreads;
    MSService serviceLoadMoreThreads;
    String teacherOrParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beeforum_activity);

        LinearLayout beeforum_layout = (LinearLayout) findViewById(R.id.beeforum_layout);
        setAllTextsStyle(beeforum_layout, "fonts/Montserrat-Light.otf");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.acceuilText5);
        TextView back = (TextView) findViewById(R.id.back);
        back.setText(R.string.acceuilText1);

        teacherOrParent = getIntent().getStringExtra("teacherOrParent");
        // In the admin role, the button for creating a thread is hidden.
        if (teacherOrParent != null && teacherOrParent.equals("admin")) {
            Button addNewBtn = (Button) findViewById(R.id.addNewBtn);
            addNewBtn.setVisibility(View.GONE);
        }

        loginCredential = getLoginCredential();

        // When offline, no request is made and the list is not set up, so scrolling and clicking
        // do nothing.
        if (isInternetAvailable(context)) {
            getThreads();
        }
    }

    public void getThreads() {
        manager = MSServiceManager.getInstance();
        serviceGetThreads = new MSService(0);
        serviceGetThreads.addParam("id", loginCredential);
        manager.runGetForumthreads(serviceGetThreads, this);
    }

    @Override
    public void onServiceStarted(MSService service) {
        beginLoading();

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        if (service == serviceGetThreads) {
            // The raw cast assumes that the elements are MSThreadWithComments. The adapter keeps
            // this same list, so its later additions show up here too.
            msThreadWithCommentsList = (List) data;
            beeforum_list = (ListView) findViewById(R.id.beeforum_list);

            beeforumAdapter = new BeeforumAdapter(this, msThreadWithCommentsList);

            beeforum_list.setAdapter(beeforumAdapter);
            beeforum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    MSThreadWithComments clickedThread = (MSThreadWithComments) beeforum_list.getItemAtPosition(position);
                    Intent intent = new Intent(context, BeeforumCommentsActivity.class);
                    intent.putExtra("teacherOrParent", teacherOrParent);
                    intent.putExtra("clickedThread", clickedThread);
                    intent.putExtra("position", position);
                    // Request code 0 sends the comments screen's result to the first branch of
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }
            });

            beeforum_list.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Fires when the last visible row index is a multiple of 10, e.g. rows 1–10 on
                    // screen gives 10. isLoading is set back to false once a page arrives, fails or
                    // cannot be asked for offline.
                    if ((lastInScreen != 0) && (lastInScreen % 10 == 0) && !isLoading) {
                        isLoading = true;
                        loadMore();
                    }
                }

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });
        } else if (service == serviceLoadMoreThreads) {
            isLoading = false;
            // The new threads are appended in arrival order, and the selection moves to index
            // size, the first new row. For example, with 10 threads already loaded, row 10 is
            // selected.
            List<MSThreadWithComments> newThreads = (List) data;
            Log.i("newThreads size", newThreads.size() + "");
            for (MSThreadWithComments msThreadWithComments : newThreads) {
                beeforumAdapter.loadMore(msThreadWithComments);
                beeforum_list.setSelection(size);
            }
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        if (service == serviceLoadMoreThreads) {
            isLoading = false;
        }
        // Only a failed page request clears isLoading, so scrolling can try again. Handling of the
        // error itself is left to BaseActivity.
        super.onServiceFailed(service, error);
    }

    public void loadMore() {
        // The list must not be empty, because get(size - 1) reads the last thread. From the scroll
        // listener, this always holds: a nonzero multiple of 10 for first-visible plus visible
        // count means at least 10 rows exist.
        size = msThreadWithCommentsList.size();
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            serviceLoadMoreThreads = new MSService(0);
            serviceLoadMoreThreads.addParam("id", loginCredential);
            // The date is formatted with Locale.ENGLISH, so the cursor keeps the fixed "yyyy-MM-dd
            // HH:mm:ss" form whatever the device locale is.
            String threadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(msThreadWithCommentsList.get(size - 1).getThread().getDate());
            serviceLoadMoreThreads.addParam("date", threadDate);
            manager.runLoadMoreForumthreads(serviceLoadMoreThreads, this);
        } else {
            isLoading = false;
        }
    }

    public void addNewThread(View v) {
        Intent intent = new Intent(context, BeeforumNewThreadActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the comments screen closes this activity and starts a new copy,
        // which reloads every thread from the first page.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
            Intent intent = new Intent(context, BeeforumActivity.class);
            intent.putExtra("teacherOrParent", teacherOrParent);
            startActivity(intent);
        }
        // A new thread from the "newThread" extra is shown at the top when the list already
        // exists. Otherwise, while online, the whole list is fetched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            MSThreadWithComments newThread = (MSThreadWithComments) data.getSerializableExtra("newThread");
            if (beeforumAdapter != null) {
                beeforumAdapter.add(newThread);
                beeforum_list.setSelection(0);
                beeforum_list.smoothScrollToPosition(0);
            } else if (isInternetAvailable(context)) {
                getThreads();
            }
        }
    }

}
