/*
 * Collects a new store item's title, description, price and quantity, plus an optional photo, and
 * submits it. post checks that all four text fields are filled and asks the user to confirm. It
 * then either uploads the chosen photo first or calls postData directly. postData sends the item,
 * using the first uploaded photo path when a photo was added. The photo is chosen through the base
 * class and arrives in onActivityResult into slot 0 of images, and photoAdded records whether it
 * is used. When the insert succeeds, the returned item is passed back to the launching screen as
 * the activity result.
 */
package pellezo.schoolms.ui.common.storeActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreImg;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.PhotoUploaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class StoreNewItemActivity extends PhotoUploaderActivity{
    String loginCredential,title,content,priceTxt,quantityTxt;
    EditText itemTitle,itemContent,price,quantity;
    Context context = this;
    MSServiceManager manager;
    MSService serviceUpload,serviceInsertItem;
    Button clearBtn;
    /**
     * Holds one entry per photo slot; onCreate adds the single slot that onActivityResult fills at
     * index 0.
     */
    List<File> images = new ArrayList<>();
    ImageView image;
    /**
     * In post it decides whether to upload before postData, and in postData whether src_photos is
     * read.
     */
    boolean photoAdded = false;
    Activity activity = this;




    //***Layout Designer*** main Attributes layout + texts , those attributes are defined in xml.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_new_activity);
        // addedPhotos is a base-class field; this screen sets it to 1 before any photo is chosen.
        addedPhotos = 1;
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.addItem);
        TextView back = (TextView) findViewById(R.id.back);
        back.setText(R.string.acceuilText4);
        Intent intent = getIntent();
        loginCredential = intent.getStringExtra("loginCredential");
        // Index 0 has to exist before onActivityResult passes it to changeProfileImage1.
        images.add(null);
        renderUI();
    }
    public void addPhoto(View v){
        switch (v.getId()){
            case R.id.img:
                // Kept so that onActivityResult and clearImg update the same view.
                image = (ImageView)findViewById(R.id.img);
                changePhotoFromLibrary(activity, context);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled: if its first permission is granted, the library
            // picker opens again. A denial, or any other code, does nothing.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changePhotoFromLibrary(activity, context);
                }
                return;
            }
        }
    }

    //create an item UI
    public void post(View v){
        // The text is copied into fields here because postData may run later, after the upload,
        // and reads these fields.
        title = itemTitle.getText().toString();
        content = itemContent.getText().toString();
        priceTxt = price.getText().toString();
        quantityTxt = quantity.getText().toString();
        if ((!itemTitle.getText().toString().isEmpty()) && (!itemContent.getText().toString().isEmpty()) && (!price.getText().toString().isEmpty()) && (!quantity.getText().toString().isEmpty())) {
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                    // With a photo, postData runs after the upload through the base class; without
                    // one it runs at once.
                    if (photoAdded) {
                        uploadPhoto();
                    } else postData();
                 }
            };
            String msg = getResources().getString(R.string.insertStoreItem);
            View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
            showTwoBtnsDialog(dialogView,msg,ok,Constants.INFO_DIALOG);
        }
        else{
            // Does nothing; the error dialog only needs to be closed.
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };
            View dialogView;
            String msg;
            // The title is checked first, then the description; an empty price or quantity gets
            // the general message.
            if (itemTitle.getText().toString().isEmpty()) {
                msg = getResources().getString(R.string.beeforumText13);
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg,ok,Constants.INFO_DIALOG);
            }
            else if (itemContent.getText().toString().isEmpty()) {
                msg = getResources().getString(R.string.beeforumText14);
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg,ok,Constants.INFO_DIALOG);
            } else{
                msg = getResources().getString(R.string.PleaseFillAllFields);
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg,ok,Constants.INFO_DIALOG);
            }
        }
    }

    public void uploadPhoto(){
        uploadPhotos(context,images,loginCredential,this);

    }
    // callback method from PhotoUploaderActivity
    @Override
    protected void postData() {
        // With no connection, the item is not sent.
        if(isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            serviceInsertItem = new MSService(0);
            MSStoreItem storeItem = new MSStoreItem();
            storeItem.setId(loginCredential);
            storeItem.setTitle(title);
            storeItem.setDescription(content);
            // Quantity and price are sent as the entered text, with no numeric check here.
            storeItem.setNumber_items(quantityTxt);
            storeItem.setPrice(priceTxt);
            // Only the first uploaded path is used; with no photo, or none uploaded, src is an
            // empty string.
            if (photoAdded && src_photos.size() != 0)
                storeItem.setSrc(src_photos.get(0));
            else
                storeItem.setSrc("");
            manager.runInsertStoreItem(serviceInsertItem,this,storeItem);
        }

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        if(service == serviceUpload){
            Log.d("im here","onServiceSuccess: ");

        }
        else if(service == serviceInsertItem){
            // A null or empty result shows no dialog, and the screen stays open.
            List <MSStoreItem> items  = (List<MSStoreItem>) (List) data;
            if (items != null && items.size() != 0){
                final MSStoreItem newItem = items.get(0);
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        // The returned item carries only src, so a one-element photos list is
                        // built from it, the form that fillItemDetails reads through
                        // getPhotos().get(0).
                        MSStoreImg img = new MSStoreImg();
                        img.setSrc(newItem.getSrc());
                        List<MSStoreImg> photos = new ArrayList<>();
                        photos.add(img);
                        newItem.setPhotos(photos);
                        Intent intent = new Intent();
                        intent.putExtra("newItem",newItem);
                        // RESULT_OK returns the item under "newItem" to the launching screen.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                };
                String msg = getResources().getString(R.string.itemAdded);
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView,msg,ok,Constants.SUCCESS_DIALOG);
            }

        }
    }

    //Logic
    public void renderUI(){

        itemTitle = (EditText) findViewById(R.id.itemTitle);
        itemContent = (EditText) findViewById(R.id.content);
        price = (EditText) findViewById(R.id.price);
        quantity = (EditText) findViewById(R.id.quantity);
        clearBtn = (Button) findViewById(R.id.clearBtn);
        // Returning false leaves the touch unconsumed, so scrolling and taps still work after the
        // keyboard is hidden.
        findViewById(R.id.newItemLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        Button sendBtn = (Button)findViewById(R.id.sendBtn);
        buttonEffect(sendBtn);
        setDrawableBackground(sendBtn,R.color.darkGreen,R.color.darkGreen,10);

    }

    // callback method after taking photo ou choosing from library
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing; a successful one shows the clear button and marks the
        // photo for upload.
        if (resultCode == RESULT_OK) {
            changeProfileImage1(requestCode,resultCode,data,image,this.images,0);
            clearBtn.setVisibility(View.VISIBLE);
            photoAdded = true;
        }
    }
    public void clearImg(View v){
        // Clearing resets only the flag and the view, so post skips the upload and postData sends
        // an empty src.
        photoAdded = false;
        image.setImageResource(R.drawable.addimage);
        clearBtn.setVisibility(View.GONE);
    }




}
