/*
 * Shows one MSComment, received as the "comment" extra: its content, its creation date and its
 * photo. It reuses the news details layout with the share button hidden. openImg opens the
 * full-screen image view by forwarding the same comment to FullScreenImagesActivity.
 */
package pellezo.schoolms.ui.director.commentsActivity;

import pellezo.schoolms.services.MSConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSComment;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.RoundedTransformation;
import pellezo.schoolms.ui.common.activitiesActivity.FullScreenImagesActivity;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class CommentsDetailsActivity extends BaseActivity {

    Context context = this;
    MSComment comment;
    TextView titleTxt, dateTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(R.string.comment);
        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(getResources().getString(R.string.headerText1));
        Button shareBtn = (Button) findViewById(R.id.shareBtn);
        // INVISIBLE hides the button but keeps its space in the shared layout.
        shareBtn.setVisibility(View.INVISIBLE);
        comment = (MSComment) getIntent().getSerializableExtra("comment");
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(comment.getContent());
        setTextStyle(titleTxt, "fonts/Montserrat-Bold.otf");
        dateTxt = (TextView) findViewById(R.id.dateTxt);
        // The pattern gives a two-digit day, the full month name in the default locale and 24-hour
        // time. The result is appended after the administrationText31 string.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        String date = dateFormatter.format(comment.getCreationDate());
        dateTxt.setText(getResources().getString(R.string.administrationText31) + date);

        ImageView newsImg = (ImageView) findViewById(R.id.newsImg);
        // The photo path is joined to STATIC_BASE_URL. Picasso shows the placeholder while loading
        // and falls back to no_store_image on failure. The image is rounded, resized to a square
        // of store_image_size and center-cropped.
        if (comment.getPhoto() != null){
            Picasso.with(context).load(MSConfig.STATIC_BASE_URL + comment.getPhoto()).
                    placeholder(R.drawable.placeholderimage).
                    error(R.drawable.no_store_image).
                    transform(new RoundedTransformation(6, 3)).
                    resizeDimen(R.dimen.store_image_size, R.dimen.store_image_size).
                    centerCrop().
                    into(newsImg);
        }else{
            // Without a photo the same fallback image is set directly, and no load is started.
            newsImg.setImageResource(R.drawable.no_store_image);
        }
    }

    /**
     * Forwards the comment as articleItem, along with the teacher login credential, a
     * commentDetails flag set to true and imageIndex 1.
     */
    public void openImg(View v){
        Intent intent = new Intent(context, FullScreenImagesActivity.class);
        intent.putExtra("loginCredential", getTeacherLoginCredential());
        intent.putExtra("articleItem", comment);
        intent.putExtra("commentDetails", true);
        intent.putExtra("imageIndex", 1);
        startActivity(intent);
    }
}
