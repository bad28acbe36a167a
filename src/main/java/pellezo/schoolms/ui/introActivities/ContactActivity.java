/*
 * Loads the school's contact record from the server and fills the screen's text views with it; the
 * phone, email, website and social fields get button effects. Each tap handler acts only after the
 * record has arrived, because it first checks schoolInfos and the field it needs for null. share
 * builds one text from all fields and stores it in textToShare. A popup menu then sends that text
 * by email or through a messaging app.
 */
package pellezo.schoolms.ui.introActivities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSSchool;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.util.List;

import retrofit.client.Response;

public class ContactActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener{

    Context context = this;
    MSService getSchoolContactService;
    MSSchool schoolInfos;
    /**
     * Built by share and read later by onMenuItemClick, so share must run before any menu item is
     * handled.
     */
    String textToShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.school_contact_activity);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.schoolContact));

        // get school info
        if (isInternetAvailable(context)) {

            MSServiceManager manager = MSServiceManager.getInstance();

            // With no connection no request is made and schoolInfos stays null, so every tap
            // handler does nothing.
            getSchoolContactService = new MSService(0);
            manager.runGetSchoolContact(getSchoolContactService, this);

        }


        // set effect to share Btn

        buttonEffect(findViewById(R.id.shareBtn));

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        finishLoading();

        // Matched by identity with the request started in onCreate. Only the first school in the
        // reply is shown, and a null or empty reply leaves the screen unfilled.
        if (service == getSchoolContactService) {

            List<MSSchool> schools = (List<MSSchool>) (Object) data;

            if(schools != null && schools.size() != 0) {

                schoolInfos = schools.get(0);

                TextView comment = (TextView) findViewById(R.id.comment);
                comment.setText(schoolInfos.getComments());

                TextView schoolNameTxt = (TextView) findViewById(R.id.schoolNameTxt);
                schoolNameTxt.setText(schoolInfos.getSchool_name());

                TextView schoolPhoneTxt = (TextView) findViewById(R.id.schoolPhoneTxt);
                schoolPhoneTxt.setText(schoolInfos.getPhone_number());

                buttonEffect(schoolPhoneTxt);

                TextView schoolEmailTxt = (TextView) findViewById(R.id.schoolEmailTxt);
                schoolEmailTxt.setText(schoolInfos.getEmail());

                buttonEffect(schoolEmailTxt);

                TextView schoolWebsiteTxt = (TextView) findViewById(R.id.schoolWebsiteTxt);
                schoolWebsiteTxt.setText(schoolInfos.getWeb());

                buttonEffect(schoolWebsiteTxt);

                TextView facebookTxt = (TextView) findViewById(R.id.facebookTxt);
                facebookTxt.setText(schoolInfos.getFacebook());

                buttonEffect(facebookTxt);

                TextView twitterTxt = (TextView) findViewById(R.id.twitterTxt);
                twitterTxt.setText(schoolInfos.getTwitter());

                buttonEffect(twitterTxt);

                // The address gets no button effect and has no tap handler in this class.
                TextView schoolAddressTxt = (TextView) findViewById(R.id.schoolAddressTxt);
                schoolAddressTxt.setText(schoolInfos.getAddress());

            }
        }
    }



    public void sendEmail(View v){

        if(schoolInfos != null && schoolInfos.getEmail() != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser toward email apps. The school address
            // goes into EXTRA_EMAIL as a one-element array.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{schoolInfos.getEmail()});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.introText23));

            // When no app can handle the intent, an error dialog is shown instead of letting the
            // exception escape.
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {

                Runnable ok = new Runnable(){
                    @Override
                    public void run() {

                    }
                };

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);

            }

        }

    }


    public void callNumber(View v){

        if(schoolInfos != null && schoolInfos.getPhone_number() != null) {

            // The dial intent runs only if the user confirms the two-button dialog.
            final Runnable ok = new Runnable() {
                @Override
                public void run() {

                    // call phone number
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", schoolInfos.getPhone_number(), null));
                    startActivity(intent);

                }
            };

            String msg = getResources().getString(R.string.callPhone);
            View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
            showTwoBtnsDialog(dialogView, msg, ok ,Constants.INFO_DIALOG);
        }

    }


    public void openWebsite(View v){

        if(schoolInfos != null && schoolInfos.getWeb() != null) {
            openIntent(v, schoolInfos.getWeb());
        }

    }


    public void openTwitter(View v){

        if(schoolInfos != null && schoolInfos.getTwitter() != null) {
            openIntent(v, schoolInfos.getTwitter());
        }

    }



    public void openFacebook(View v){

        if(schoolInfos != null && schoolInfos.getFacebook() != null) {
            openIntent(v, schoolInfos.getFacebook());
        }

    }



    /**
     * Opens the url with ACTION_VIEW. When no installed app can handle it, the exception is caught
     * and nothing happens.
     */
    private void openIntent(View v,String url) {

        // open the url in a browser
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }catch(ActivityNotFoundException e){
            // no app can open the url
        }

    }


    // share school contacts
    public void share(View v){

        if(schoolInfos == null) {
            return;
        }

        // Each line is a label, ": " and a field value; a null field is concatenated as the text
        // "null". The text ends with a fixed footer after a "----" line.
        textToShare = getResources().getString(R.string.schoolName)+": "+schoolInfos.getSchool_name()+"\n"+
                      getResources().getString(R.string.schoolPhone)+": "+schoolInfos.getPhone_number()+"\n"+
                      getResources().getString(R.string.schoolEmail)+": "+schoolInfos.getEmail()+"\n"+
                      getResources().getString(R.string.schoolWebsite)+": "+schoolInfos.getWeb()+"\n"+
                      getResources().getString(R.string.schoolAddress)+": "+schoolInfos.getAddress()+"\n"+
                      getResources().getString(R.string.facebook)+": "+schoolInfos.getFacebook()+"\n"+
                      getResources().getString(R.string.twitter)+": "+schoolInfos.getTwitter()+"\n"+
                      "----\nS.SMS By Acme Soft";

        Log.d("textToShare",textToShare);

        // The popup is anchored to the tapped view, and its item clicks go to onMenuItemClick.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.share_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.email:

                // Sends the built text as the mail body with no recipient set, so the user picks
                // the recipient in the mail app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.schoolContact));
                i.putExtra(Intent.EXTRA_TEXT, textToShare);

                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {

                    Runnable ok = new Runnable(){
                        @Override
                        public void run() {

                        }
                    };

                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);

                }

                return true;

            case R.id.wtsp:

                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                // setPackage limits the intent to that one app. If the app is not installed,
                // startActivity throws ActivityNotFoundException and the dialog below is shown.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

                try {
                    startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {

                    Runnable ok = new Runnable(){
                        @Override
                        public void run() {

                        }
                    };

                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);

                }

                return true;



            // Returning false leaves any other menu item unhandled by this listener.
            default:
                return false;

        }

    }

}
