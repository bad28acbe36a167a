/*
 * Lists the school's activities fetched from the server and opens a detail screen for the tapped
 * one. onCreate wires the list and, only when the device is online, starts one request with this
 * screen as its listener. onServiceSuccess then either fills the list or shows the empty message.
 * The fetched list is shared by the adapter and the click listener, so a row's position in one
 * matches the other.
 */
package pellezo.schoolms.ui.common.activitiesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSArticle;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

/**
 * The school's activities, newest first as the server sends them; a tap opens the activity's
 * details. Reachable before registration, so no login is sent.
 */
public class ActivitiesActivity extends BaseActivity {

    /**
     * Kept so the anonymous listener and the adapter can reach the activity, where this would mean
     * the inner object.
     */
    Context context = this;
    /**
     * The request started in onCreate; the success callback compares against it by identity so it
     * ignores other services' answers.
     */
    MSService getActivitiesService;
    /**
     * Null until the server answers; the click listener reads it, and only rows built from this
     * same list can trigger that.
     */
    List<MSArticle> activities;
    ListView activities_listview;
    TextView noActivitiesTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_activity);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.activitiesTitle));

        activities_listview = (ListView) findViewById(R.id.activities_listview);
        noActivitiesTxt = (TextView) findViewById(R.id.noActivitiesTxt);

        activities_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
                // The MSArticle goes in as a Serializable extra under the key that
                // ActivitiesDetailsActivity reads first.
                intent.putExtra("articleItem", activities.get(position));
                startActivity(intent);
            }
        });

        // Offline, no request starts: the list gets no adapter and neither view's visibility is
        // changed here.
        if (isInternetAvailable(context)) {
            MSServiceManager manager = MSServiceManager.getInstance();
            getActivitiesService = new MSService(0);
            manager.runGetActivities(getActivitiesService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        if (service == getActivitiesService) {
            // Unchecked cast through the raw List: the items must really be MSArticle, or reading
            // a row fails.
            activities = (List<MSArticle>) (List) data;

            if (activities != null && activities.size() != 0) {
                noActivitiesTxt.setVisibility(View.GONE);
                activities_listview.setVisibility(View.VISIBLE);
                activities_listview.setAdapter(new ArticlesAdapter(activities));
            } else {
                noActivitiesTxt.setVisibility(View.VISIBLE);
                activities_listview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One row per activity: its title over its date.
     */
    private class ArticlesAdapter extends ArrayAdapter<MSArticle> {

        ArticlesAdapter(List<MSArticle> articles) {
            // text1 is where the base adapter writes each item's toString; getView then overwrites
            // it with the title.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, articles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter may reuse convertView, so both texts are set on every call to
            // replace a recycled row's old values.
            View row = super.getView(position, convertView, parent);
            MSArticle article = getItem(position);
            TextView title = (TextView) row.findViewById(android.R.id.text1);
            TextView date = (TextView) row.findViewById(android.R.id.text2);
            title.setText(article.getTitle());
            setTextStyle(title, "fonts/Montserrat-Bold.otf");
            // An activity whose date does not parse shows no date.
            date.setText(article.getDate() != null ? new SimpleDateFormat("d MMM yyyy").format(article.getDate()) : "");
            setTextStyle(date, "fonts/Montserrat-Light.otf");
            return row;
        }
    }
}
