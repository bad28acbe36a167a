/*
 * Shows one news item or direction message. The item either arrives as a serialized extra or, when
 * the screen is opened from a notification, is fetched by id through MSServiceManager; in both
 * cases FillView renders the title, message, formatted date and attachments. onServiceSuccess
 * tells replies apart by comparing the service object with the getOneItemService and
 * serviceDeleteNews fields. As a Picasso Target, the activity receives a downloaded bitmap and
 * saves it to the media store, asking for storage permission first when needed, and keeps the
 * resulting Uri in mImageUri for the email and messaging share intents. Admins viewing news get a
 * delete button; a confirmed delete ends the screen with RESULT_OK.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import pellezo.schoolms.services.MSConfig;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreImg;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.activitiesActivity.FullScreenImagesActivity;
import pellezo.schoolms.ui.parent.reportsActivity.StudentReportActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

public class newsDetailsActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, Target
{
    TextView titleTxt, messageTxt, dateTxt;
    ImageView newsImg;
    /**
     * id_news comes from the extra or from the fetched item and is what runDeleteNews sends.
     * loginCredential is only assigned on the notification path and in runDeleteNews.
     */
    String teacherOrParent, id_news, loginCredential, textToShare;
    /**
     * Kept as fields because onServiceSuccess matches each reply to its request by reference, not
     * by content.
     */
    MSService getOneItemService, serviceDeleteNews;
    MSServiceManager manager;
    Context context = this;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together under REQUEST_EXTERNAL_STORAGE, but
     * onRequestPermissionsResult inspects only the first grant result.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Read by FillView, the share actions, openImg and showPdf. On the notification path it stays
     * null until the fetch succeeds.
     */
    MSNew newsDetails;
    MSNotifParams notifParams;
    /**
     * Selects the header texts and the fetch endpoint, and keeps the delete button hidden for
     * messages.
     */
    boolean isMessage;
    /**
     * mImageUri is set only once a bitmap has been written to the media store. bmp keeps the
     * bitmap so the permission callback can save it later.
     */
    Uri mImageUri;
    Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);

        LinearLayout mainlayout = (LinearLayout) findViewById(R.id.news_details_layout);
        setAllTextsStyle(mainlayout, "fonts/Montserrat-Light.otf");

        Intent intent = getIntent();
        // May be null when the screen is opened from a notification. In that case id_news is set
        // once the item is fetched with notifParams further down.
        newsDetails = (MSNew) intent.getSerializableExtra("newsDetails");
        if(newsDetails != null)
            id_news = newsDetails.getId_news();
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        // Defaults to false, so a missing extra means news mode.
        isMessage = intent.getBooleanExtra("isMessage", false);

        TextView textTitle = (TextView) findViewById(R.id.title);
        TextView textBack = (TextView) findViewById(R.id.back);
        textTitle.setText(isMessage ? R.string.headerText21 : R.string.administrationText32);
        textBack.setText(isMessage ? R.string.headerText20 : R.string.direction);

        titleTxt = (TextView) findViewById(R.id.titleTxt);
        setTextStyle(titleTxt, "fonts/Montserrat-Bold.otf");
        messageTxt = (TextView) findViewById(R.id.messageTxt);
        // Makes links inside the message text clickable.
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
        setTextStyle(messageTxt, "fonts/Montserrat-Regular.otf");
        dateTxt = (TextView) findViewById(R.id.dateTxt);
        newsImg = (ImageView) findViewById(R.id.newsImg);
        newsImg.setVisibility(View.INVISIBLE);


        if(notifParams != null)
        {
            String idItem = notifParams.getId();

            // A parent login takes precedence. The teacher credential is used only when no parent
            // credential is stored.
            String parentLoginID = getParentLoginCredential();
            String teacherLoginID = getTeacherLoginCredential();

            if(parentLoginID != null)
                loginCredential = parentLoginID;
            else
                loginCredential = teacherLoginID;

            // When offline, no request is made and the views stay empty.
            if(isInternetAvailable(context))
            {
                manager = MSServiceManager.getInstance();
                getOneItemService = new MSService(0);
                getOneItemService.addParam("id", loginCredential);
                // Messages send id_message to runGetOneDirectionMsg; news sends id_new to
                // runGetOneNew.
                if(isMessage)
                {
                    getOneItemService.addParam("id_message", idItem);
                    manager.runGetOneDirectionMsg(getOneItemService, this);
                }
                else
                {
                    getOneItemService.addParam("id_new", idItem);
                    manager.runGetOneNew(getOneItemService, this);
                }
            }
        }
        else
        {
            // This path relies on the newsDetails extra being present whenever notifParams is
            // absent.
            FillView(newsDetails);
        }


        if(!isMessage)
        {
            // The delete button appears only for news, and only when the role extra equals
            // "admin".
            if(teacherOrParent != null && teacherOrParent.equals("admin")) {
                Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
                deleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * imgIndex must lie within getPhotos(). Because the target is this activity, Picasso passes
     * the placeholder and error drawables to onPrepareLoad and onBitmapFailed, which do nothing
     * here, and passes the bitmap to onBitmapLoaded.
     */
    public void downloadPictureWithPicasso(int imgIndex)
    {
        Picasso.with(context)
                .load(MSConfig.STATIC_BASE_URL + newsDetails.getPhotos().get(imgIndex).getSrc())
                .placeholder(R.drawable.placeholderimage)
                .error(R.drawable.no_store_image)
                .into(this);
    }

    public void fillImgs()
    {

        GridView gridView = (GridView) findViewById(R.id.photosGrid);
        gridView.setVisibility(View.VISIBLE);

        // The grid gets 80dp of height per photo. For example, 3 photos at density 2.0 give 3*80*2
        // = 480 px.
        float scale = getResources().getDisplayMetrics().density;
        int sizee = newsDetails.getPhotos().size();
        int dpHeightInPx = (int) (sizee * 80 * scale);

        LinearLayout.LayoutParams gridparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpHeightInPx);
        gridView.setLayoutParams(gridparams);
        NewsPhotosAdapter adapter = new NewsPhotosAdapter(this, newsDetails.getPhotos(), newsDetails);
        gridView.setAdapter(adapter);

        final ScrollView news_scroll = (ScrollView) findViewById(R.id.news_scroll);
        // Returns the scroll view to the top after the grid has been resized.
        news_scroll.smoothScrollTo(0, 0);


    }

    /**
     * Only the OK action of the two-button dialog runs runDeleteNews.
     */
    public void deleteNews(View v)
    {
        View dialogView = this.getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
        Runnable ok = new Runnable()
        {
            @Override
            public void run() {
                runDeleteNews();
            }
        };
        String msg = getResources().getString(R.string.deleteNews);
        showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
    }


    public void runDeleteNews()
    {
        // When offline, nothing is sent and no message is shown.
        if(isInternetAvailable(context))
        {
            // Always uses the teacher credential, which is the one the admin role logs in with,
            // and overwrites any value set earlier.
            loginCredential = getTeacherLoginCredential();
            manager = MSServiceManager.getInstance();
            serviceDeleteNews = new MSService(0);

            serviceDeleteNews.addParam("id", loginCredential);
            serviceDeleteNews.addParam("id_news", id_news);
            manager.runDeleteNews(serviceDeleteNews, this);
        }
    }

    public void FillView(MSNew newsDetails)
    {

        titleTxt.setText(newsDetails.getTitle());
        messageTxt.setText(newsDetails.getMessage());
        // The pattern gives day, full month name, year and 24-hour time in the default locale.
        DateFormat df = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        String date = df.format(newsDetails.getDate());
        dateTxt.setText(getResources().getString(R.string.administrationText31) + date);

        // A null or empty photo list shows neither the PDF button nor the grid.
        if (newsDetails.getPhotos() != null && newsDetails.getPhotos().size() != 0)
        {
            int sizePhotos = newsDetails.getPhotos().size();
            String extension = "";
            // The extension is only computed for exactly one attachment, so several attachments
            // always go to the grid. For "report.PDF", lastIndexOf gives the dot position and the
            // lowercase suffix "pdf" selects the PDF button. A source with no dot (-1) or a
            // leading dot (0) leaves the extension empty.
            if(sizePhotos == 1)
            {
                String src = newsDetails.getPhotos().get(0).getSrc();

                int i = src.lastIndexOf('.');
                if (i > 0) {
                    extension = src.substring(i + 1).toLowerCase();
                }
            }
            if(extension.equals("pdf"))
            {
                // Reveals the PDF button, whose showPdf handler opens the first attachment.
                Button deleteBtn = (Button) findViewById(R.id.pdfButton);
                deleteBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                fillImgs();
            }
        }
    }


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        // Runs for every reply before the service is matched.
        finishLoading();
        if(service == getOneItemService)
        {
            // Raw cast: every element is assumed to be an MSNew.
            List<MSNew> oneNew = (List<MSNew>) (List) data;

            // A null or empty reply leaves the screen unchanged.
            if(oneNew != null && oneNew.size() != 0)
            {
                newsDetails = oneNew.get(0);
                // Refreshing id_news here lets the delete action work for items opened from a
                // notification.
                id_news = newsDetails.getId_news();
                FillView(newsDetails);
            }
        }
        else if(service == serviceDeleteNews)
        {
            // Runs after the success dialog is dismissed; it returns RESULT_OK so a caller that
            // started this screen for a result can react.
            Runnable ok = new Runnable()
            {
                @Override
                public void run() {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            };
            String msg = getResources().getString(R.string.newsDeleted);
            final View dialogView = this.getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);


        }

    }

    public void share(View v)
    {
        // Builds the popup from share_menu and routes clicks to onMenuItemClick.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.share_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        Intent i;
        Intent shareIntent;
        // Only the email and wtsp ids are handled; any other item returns false.
        switch (item.getItemId())
        {

            case R.id.email:

                i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail-capable apps.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, newsDetails.getTitle());
                i.putExtra(Intent.EXTRA_TEXT   , newsDetails.getMessage() + "\n\n---------------\nDEV");
                // Attaches mImageUri whenever photos exist, even if no bitmap has been saved yet
                // and the Uri is still null.
                if (newsDetails.getPhotos() != null && newsDetails.getPhotos().size() != 0)
                {
                    i.putExtra(Intent.EXTRA_STREAM, mImageUri);
                }
                try
                {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                }
                catch (ActivityNotFoundException ex)
                {
                    Runnable ok = new Runnable(){
                        @Override
                        public void run() {
                        }
                    };
                    final View dialogView = this.getLayoutInflater().inflate(R.layout.one_button_dialog, null);

                    showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);

                }
                return true;

            case R.id.wtsp:

                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Restricts the intent to one app package, so startActivity throws
                // ActivityNotFoundException when that app is absent; the catch below handles it.
                shareIntent.setPackage("com.whatsapp");

                // Unlike email, where the title goes in the subject, the title is prepended to the
                // text.
                shareIntent.putExtra(Intent.EXTRA_TEXT   , newsDetails.getTitle() + "\n\n" + newsDetails.getMessage() + "\n\n---------------\nDEV");

                if (newsDetails.getPhotos() != null && newsDetails.getPhotos().size() != 0)
                {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);

                    shareIntent.setType("image/*");
                }
                else
                {
                    shareIntent.setType("text/plain");
                }

                // Lets the receiving app read the media store Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(shareIntent);
                }
                catch (ActivityNotFoundException ex)
                {
                    Runnable ok = new Runnable(){
                        @Override
                        public void run() {
                        }
                    };
                    final View dialogView = this.getLayoutInflater().inflate(R.layout.one_button_dialog, null);

                    showOneBtnDialog(dialogView, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);

                }
                return true;
        }


        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
    {
        // Stored so onRequestPermissionsResult can save the same bitmap after the user answers.
        bmp = bitmap;
        Log.d("im here", "onBitmapLoaded: ");
        newsImg.setImageBitmap(bitmap);
        // Only write permission is checked, while both storage permissions are requested.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        else
        {
            // With permission already granted, the bitmap is saved straight away.
            mImageUri = getBitmapUri(bitmap, "name");
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    private Uri getBitmapUri(Bitmap bitmap, String title)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage writes the bitmap into the device image store and returns the new entry's
        // content URI as a string. Every call adds another entry titled by the title argument.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
        Log.d("getBitmapUri", path);
        return Uri.parse(path);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        // Only REQUEST_EXTERNAL_STORAGE is handled, and only when the first result is a grant.
        switch (requestCode)
        {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // If the user denies, mImageUri stays unset and shares carry no usable
                    // attachment.
                    mImageUri = getBitmapUri(bmp, "name");
                }
        }
    }

    public void openImg(View v)
    {
        // loginCredential is only non-null here if the notification path or a delete assigned it
        // earlier.
        Intent intent = new Intent(context, FullScreenImagesActivity.class);
        intent.putExtra("loginCredential", loginCredential) ;
        intent.putExtra("articleItem", newsDetails) ;
        intent.putExtra("newsDetails", true) ;
        intent.putExtra("imageIndex", 1);

        startActivity(intent);
    }

    public void showPdf(View v)
    {
        // Opens the first attachment's source in StudentReportActivity under the "document" extra.
        if (newsDetails.getPhotos() != null && newsDetails.getPhotos().size() != 0)
        {
            String doc = newsDetails.getPhotos().get(0).getSrc();
            Intent intent = new Intent(context, StudentReportActivity.class);
            intent.putExtra("document", doc);
            context.startActivity(intent);
        }
    }
}
