/*
 * Shows one article from its intent, or fetches it first when only a notification's id came. With
 * "articleItem" present, onCreate calls fillView directly. Otherwise, when online, it requests the
 * article by id, and onServiceSuccess calls fillView with the first result. fillView writes the
 * texts and rebuilds the photo column, and each photo opens FullScreenImagesActivity at its own
 * index.
 */
package pellezo.schoolms.ui.common.activitiesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSArticle;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSConfig;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

/**
 * One school activity, or a class document shown the same way: its title, date, text and photos.
 * It comes in "articleItem", or from a notification, where it is fetched by the id in
 * "notifParams". A tap on a photo shows the photos full screen from that one.
 */
public class ActivitiesDetailsActivity extends BaseActivity {

    /**
     * Outer-activity reference used inside the photo click listeners.
     */
    Context context = this;
    /**
     * Set from the intent or by the fetch; fillView and every photo's click read it, so it must be
     * set before fillView runs.
     */
    MSArticle article;
    MSNotifParams notifParams;
    /**
     * Only set on the notification path; the callback matches it by identity.
     */
    MSService getOneActivityService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_details_activity);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.activitiesDetailsTitle));

        Intent intent = getIntent();
        article = (MSArticle) intent.getSerializableExtra("articleItem");
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");

        if (article != null) {
            fillView();
        } else if (notifParams != null && isInternetAvailable(context)) {
            MSServiceManager manager = MSServiceManager.getInstance();
            getOneActivityService = new MSService(0);
            // The server looks the article up by the notification's id, sent as id_activity.
            getOneActivityService.addParam("id_activity", notifParams.getId());
            manager.runGetOneActivity(getOneActivityService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        if (service == getOneActivityService) {
            List<MSArticle> articles = (List<MSArticle>) (List) data;
            // A null or empty answer leaves the screen unfilled; when several articles come, only
            // the first is used.
            if (articles != null && articles.size() != 0) {
                article = articles.get(0);
                fillView();
            }
        }
    }

    public void fillView() {
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(article.getTitle());
        setTextStyle(titleTxt, "fonts/Montserrat-Bold.otf");

        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        // An article whose date does not parse shows no date.
        dateTxt.setText(article.getDate() != null ? new SimpleDateFormat("dd MMMM yyyy HH:mm").format(article.getDate()) : "");
        setTextStyle(dateTxt, "fonts/Montserrat-Light.otf");

        TextView contentTxt = (TextView) findViewById(R.id.contentTxt);
        contentTxt.setText(article.getContent());
        setTextStyle(contentTxt, "fonts/Montserrat-Regular.otf");

        LinearLayout photosLayout = (LinearLayout) findViewById(R.id.photosLayout);
        // Clearing first keeps a second fillView from duplicating the photos.
        photosLayout.removeAllViews();
        if (article.getPhotos() == null)
            return;

        // 200 dp in pixels, truncated: at density 1.5 this is 300 px, and the 8 dp margin below is
        // 12 px.
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < article.getPhotos().size(); i++) {
            // Final copy of i for the click listener, so each photo keeps its own position.
            final int imageIndex = i;
            ImageView photo = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.setMargins(0, margin, 0, 0);
            photo.setLayoutParams(params);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photosLayout.addView(photo);

            // Picasso loads asynchronously, showing the placeholder meanwhile and the no-image
            // drawable if loading fails; src is appended to the static base URL.
            Picasso.with(context)
                    .load(MSConfig.STATIC_BASE_URL + article.getPhotos().get(i).getSrc())
                    .placeholder(R.drawable.placeholderimage)
                    .error(R.drawable.no_store_image)
                    .into(photo);

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullScreenImagesActivity.class);
                    // Neither the news flag nor the comment flag is set, so the full-screen screen
                    // reads this extra as an MSArticle.
                    intent.putExtra("articleItem", article);
                    intent.putExtra("imageIndex", imageIndex);
                    startActivity(intent);
                }
            });
        }
    }
}
