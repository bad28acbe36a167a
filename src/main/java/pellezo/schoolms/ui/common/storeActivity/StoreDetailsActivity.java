/*
 * Shows one store item and lets the user pick a quantity and reserve it. The item either comes in
 * the launching intent and is drawn at once by fillItemDetails, or getItemDetails fetches it and
 * onServiceSuccess draws it when it arrives. setCount keeps the counter between zero and the
 * item's stock, and shows the reserve button only when the count is above zero. book asks the user
 * to confirm, then runBookService sends the counter value. Both network calls report to
 * onServiceSuccess, which tells them apart by comparing the service it receives with the
 * serviceReserveItem and getItemDetailsService fields.
 */
package pellezo.schoolms.ui.common.storeActivity;

import pellezo.schoolms.services.MSConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

public class StoreDetailsActivity extends BaseActivity{
    MSStoreItem storeItem;
    /**
     * outOfStock becomes true in fillItemDetails when the stock text is "0". remoteNotif comes
     * from the intent, defaults to false, and decides where the credential is read from.
     */
    Boolean outOfStock = false,remoteNotif;
    TextView countTxt;
    Context context = this;
    String loginCredential,teacherOrParent;
    MSServiceManager manager;
    /**
     * Both are kept as fields so onServiceSuccess can match a response to its request by
     * reference.
     */
    MSService serviceReserveItem,getItemDetailsService;
    MSNotifParams notifParams;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_details);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(R.string.acceuilText4);
        LinearLayout group = (LinearLayout) findViewById(R.id.store_details_layout);
        setAllTextsStyle(group,"fonts/Montserrat-Regular.otf");

        Intent intent = getIntent();
        // With a null item here, the screen stays empty until getItemDetails returns, and the
        // counter and reserve buttons do nothing before then, since setCount and runBookService
        // read storeItem.
        storeItem = (MSStoreItem) intent.getSerializableExtra("storeItem");
        loginCredential = intent.getStringExtra("loginCredential");
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        remoteNotif = intent.getBooleanExtra("remoteNotif",false);



        // An item passed in the intent is drawn at once; otherwise a credential is chosen and the
        // item is fetched.
        if (storeItem != null) {
            TextView textBack = (TextView) findViewById(R.id.back);
            textBack.setText(R.string.acceuilText4);
            fillItemDetails(storeItem);
        }
        else{
            if (remoteNotif){
                // For a remote notification the parent credential is used, and the teacher
                // credential only when no parent credential exists.
                if (getParentLoginCredential() == null){
                    loginCredential = getTeacherLoginCredential();
                }
                else
                    loginCredential = getParentLoginCredential();
                getItemDetails();
            }
            else {
                loginCredential = getLoginCredential();
                getItemDetails();
            }
        }
    }

    //layout designer //change here fonts/colors
    public void fillItemDetails(MSStoreItem storeItem){
        // Stock is compared as text, so only the exact string "0" counts as out of stock. In that
        // case the counter and its line are hidden, and setColors is skipped, so the reserve
        // button keeps its default background.
        if(storeItem.getNumber_items().equals("0")){
            outOfStock = true;
            TextView outOfstockTxt = (TextView)findViewById(R.id.outOfstockTxt);
            outOfstockTxt.setVisibility(View.VISIBLE);
            LinearLayout counter = (LinearLayout) findViewById(R.id.counter);
            counter.setVisibility(View.INVISIBLE);
            View line =  findViewById(R.id.line);
            line.setVisibility(View.INVISIBLE);
        }
        else setColors();
        ImageView itemImg = (ImageView) findViewById(R.id.itemImg);
        Picasso.with(this).load(MSConfig.STATIC_BASE_URL+storeItem.getPhotos().get(0).getSrc())
                .placeholder(R.drawable.placeholderimage)
                .error(R.drawable.no_store_image)
                .into(itemImg);

        TextView titleTxt = (TextView)findViewById(R.id.titleTxt);
        titleTxt.setText(storeItem.getTitle());

        TextView priceTxt = (TextView)findViewById(R.id.priceTxt);
        priceTxt.setText(storeItem.getPrice() + " " +storeItem.getCurrency());

        TextView dateTxt = (TextView)findViewById(R.id.dateTxt);
        // The pattern gives the day without padding, the short month name and a four-digit year;
        // the result is appended after the storeText13 label.
        String date = new SimpleDateFormat("d MMM yyyy").format(storeItem.getDate_creation());
        dateTxt.setText(getResources().getString(R.string.storeText13)+date);

        TextView descriptionTxt = (TextView)findViewById(R.id.descriptionTxt);
        descriptionTxt.setText(storeItem.getDescription());


        // countTxt is set only here, so setCount returns early until an item has been drawn.
        countTxt = (TextView)findViewById(R.id.countTxt);
        setTextStyle(countTxt,"fonts/Montserrat-Bold.otf");
    }
    public void setColors(){
        Button bookBtn = (Button)findViewById(R.id.bookBtn);
        setDrawableBackground(bookBtn,R.color.darkGreen,R.color.darkGreen,10);
    }

    //logic
    public void setCount(View v){
        if (storeItem == null || countTxt == null)
            return;
        Button minusBtn = (Button)findViewById(R.id.minusBtn);
        Button plusBtn = (Button)findViewById(R.id.plusBtn);
        Button bookBtn = (Button)findViewById(R.id.bookBtn);
        // Both the stock and the current count are parsed from text, and the counter view itself
        // holds the count between taps.
        int maxCount = Integer.parseInt(storeItem.getNumber_items()),count = Integer.parseInt(countTxt.getText().toString());
        switch (v.getId()){
            case R.id.minusBtn:
                // A minus tap always brings the plus button back to white, since the count is then
                // below stock.
                plusBtn.setTextColor(ContextCompat.getColor(this,R.color.white));
                if (count > 0){
                    count--;
                    countTxt.setText(Integer.toString(count));
                    // When the count reaches zero, minus turns grey and the reserve button is
                    // hidden, so zero items cannot be booked.
                    if (count == 0){
                        minusBtn.setTextColor(ContextCompat.getColor(this,R.color.darkGray));
                        bookBtn.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.plusBtn:
                Log.d("plus",count+"");
                minusBtn.setTextColor(ContextCompat.getColor(this,R.color.white));
                // With stock 3, a plus tap from 2 gives 3 and greys the plus button; a further tap
                // leaves the count at 3, because 3 <= 2 is false.
                if (count <= maxCount - 1){
                    count++;
                    countTxt.setText(Integer.toString(count));
                }
                if (count == maxCount)
                    plusBtn.setTextColor(ContextCompat.getColor(this,R.color.darkGray));
                break;
        }
        // This shows the button again for any positive count, for example after a plus tap from
        // zero.
        if (count > 0)
            bookBtn.setVisibility(View.VISIBLE);
    }
    public void getItemDetails(){
        if(isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            // Each call creates a new service and stores it, which the identity check in
            // onServiceSuccess relies on. id_item is added only when notification parameters were
            // passed.
            getItemDetailsService = new MSService(0);
            if (notifParams != null)
                getItemDetailsService.addParam("id_item",notifParams.getId());
            getItemDetailsService.addParam("id",loginCredential);
            manager.runGetItemDetails(getItemDetailsService,this);
        }
    }
    public void book(View v){
        // Without an item or a connection the tap does nothing; otherwise the reservation runs
        // only after the user confirms.
        if(storeItem != null && isInternetAvailable(context)) {
            View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                    runBookService();
                }
            };
            String msg = getResources().getString(R.string.storeText10);
            showTwoBtnsDialog(dialogView,msg,ok,Constants.INFO_DIALOG);
        }
    }
    public void runBookService(){
        MSStoreItem reservItem = new MSStoreItem();
        // The login credential goes in the id field and the counter's text in number, so one
        // MSStoreItem carries the whole reservation request.
        reservItem.setId(loginCredential);
        reservItem.setId_item(storeItem.getId_store_item());
        reservItem.setNumber(countTxt.getText().toString());
        MSServiceManager manager = MSServiceManager.getInstance();
        serviceReserveItem = new MSService(0);
        manager.runReserveItem(serviceReserveItem,this,reservItem);
    }
    @Override
    public void onServiceStarted(MSService service) {
        beginLoading();
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        // After a successful reservation, the dialog's button closes this screen.
        if(service == serviceReserveItem){
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            String msg = getResources().getString(R.string.storeText11);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView,msg,ok,Constants.SUCCESS_DIALOG);

        }
        else if(service == getItemDetailsService){
            // The raw list is recast to store items; a null or empty result leaves the screen
            // unchanged.
            List<MSStoreItem> storeItems = (List<MSStoreItem>) (List) data;
            if(storeItems != null && storeItems.size() != 0 ){
                storeItem = storeItems.get(0);
                fillItemDetails(storeItem);
            }
        }
    }
}
