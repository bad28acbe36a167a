/*
 * Collects photo paths from the intent's item into srcs, then pages through them in a ViewPager.
 * onCreate must fill srcs before setting the adapter, because ImagesAdapter reads that list for
 * its count and for each page. Each page is a plain ImageView that also serves as its own pager
 * key.
 */
package pellezo.schoolms.ui.common.activitiesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSArticle;
import pellezo.schoolms.model.MSComment;
import pellezo.schoolms.model.store.MSStoreImg;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSConfig;
import pellezo.schoolms.ui.BaseActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of "articleItem" full screen, one per page, starting at "imageIndex" (the pager
 * keeps an index past the last photo on the last one). The item is an MSNew when "newsDetails"
 * is set, an MSComment with its single photo when "commentDetails" is set, else an MSArticle.
 */
public class FullScreenImagesActivity extends BaseActivity {

    Context context = this;
    /**
     * Relative paths that are appended to the static base URL on each page; if the list stays
     * empty, the pager has no pages.
     */
    List<String> srcs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_images_activity);

        Intent intent = getIntent();
        int imageIndex = intent.getIntExtra("imageIndex", 0);

        // A raw List lets news and article photo lists share one loop; each element is cast to
        // MSStoreImg there.
        List photos = null;
        if (intent.getBooleanExtra("newsDetails", false)) {
            photos = ((MSNew) intent.getSerializableExtra("articleItem")).getPhotos();
        } else if (intent.getBooleanExtra("commentDetails", false)) {
            String photo = ((MSComment) intent.getSerializableExtra("articleItem")).getPhoto();
            // A comment without a photo adds nothing, which leaves zero pages.
            if (photo != null)
                srcs.add(photo);
        } else {
            photos = ((MSArticle) intent.getSerializableExtra("articleItem")).getPhotos();
        }
        if (photos != null) {
            for (Object photo : photos) {
                srcs.add(((MSStoreImg) photo).getSrc());
            }
        }

        ViewPager imagesPager = (ViewPager) findViewById(R.id.imagesPager);
        imagesPager.setAdapter(new ImagesAdapter());
        // Called after setAdapter so the pager knows the count when it moves to the index.
        imagesPager.setCurrentItem(imageIndex);
    }

    /**
     * One full-screen image per photo, loaded from the server's assets.
     */
    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return srcs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(context);
            // FIT_CENTER shows the whole picture within the page, unlike the cropped photos on the
            // details screen.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(context)
                    .load(MSConfig.STATIC_BASE_URL + srcs.get(position))
                    .placeholder(R.drawable.placeholderimage)
                    .error(R.drawable.no_store_image)
                    .into(image);
            // The page must be added to the container here; the pager keeps only the returned key.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, which the pager hands back as its
            // key.
            container.removeView((View) object);
        }
    }
}
