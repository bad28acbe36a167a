/*
 * Shows the bus returned for one student on a Google map, fetches its position through
 * MSServiceManager, and lets the parent refresh it or dial the driver. onCreate asks for fine
 * location permission, requests the map asynchronously and starts the first fetch. onMapReady
 * stores the map. The three service callbacks each switch either the full loading state or the
 * small marker spinner, depending on firstMarker. A successful reply places or moves the marker,
 * centres the camera at zoom 15 and shows the age of the position from getRelativeDate. callNumber
 * reads the phone number that the first successful reply wrote into phoneTxt.
 */
package pellezo.schoolms.ui.parent.busTrackingActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.bus_tracking.MSBus;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows one student's bus on a map and polls its position on demand. firstMarker is true until the
 * bus marker has been created. Before that, a success creates the marker and fills the bus
 * info panel. After it, a success only moves that marker.
 */
public class BusTrackingActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set only by the first successful reply that creates the marker. callNumber treats a null
     * field or empty text as no number to dial.
     */
    TextView phoneTxt;
    /**
     * Created once in onServiceSuccess and moved by later replies. Its existence is what clears
     * firstMarker.
     */
    Marker marker;
    /**
     * Null until onMapReady runs, so replies that arrive earlier skip all marker and camera work.
     */
    GoogleMap map;
    ProgressBar marker_progress;
    Button refreshBtn;
    String studentId, loginCredential;
    MSStudent student;
    MSServiceManager manager;
    /**
     * Replaced on every getStudentLocation call. onServiceSuccess compares by reference, so a
     * reply to an older request is ignored once a newer one has been sent.
     */
    MSService busService;
    /**
     * Also selects which loading indicator the callbacks switch: the full loading state while
     * true, and the small spinner in place of the refresh button afterwards.
     */
    boolean firstMarker = true;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_tracking_activity);
        loginCredential = getParentLoginCredential();

        // The launching intent must carry an MSStudent under "STUDENT", otherwise the next line
        // throws. Its id is sent with every location request.
        student = (MSStudent)getIntent().getSerializableExtra("STUDENT");
        studentId = student.getId_student();

        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Without a grant, the answer comes back in onRequestPermissionsResult. The map and the
        // first fetch go ahead either way.
        if(permission != PackageManager.PERMISSION_GRANTED){
            String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, Constants.ACCESS_FINE_LOCATION);
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady receives the map later, and map stays null until then.
        mapFragment.getMapAsync(this);


        refreshBtn = (Button) findViewById(R.id.refreshBtn);
        buttonEffect(refreshBtn);
        marker_progress = (ProgressBar) findViewById(R.id.marker_progress);
        buttonEffect(findViewById(R.id.callBtn));

        TextView textTitle = (TextView)findViewById(R.id.title);
        String title = getResources().getString(R.string.map);
        // The title has two lines: the map string, then the student's first name in parentheses.
        textTitle.setText(title + "\n" + "(" + student.getFirst_name() + ")");

        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(R.string.headerText1);

        // The first fetch runs before the map may be ready; onServiceSuccess skips the marker
        // until onMapReady has stored the map.
        getStudentLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code Constants.ACCESS_FINE_LOCATION is handled here. The bus position is
            // fetched again only when the first result is a grant. Cancelled requests arrive with
            // empty arrays.
            case Constants.ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getStudentLocation();
                }
                // Guarded because the permission answer can arrive before onMapReady has stored
                // the map.
                if (map != null)
                    map.setMyLocationEnabled(true);
                return;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Enables the my-location layer here only when permission already exists. Otherwise
        // onRequestPermissionsResult does it once the user answers.
        if(permission == PackageManager.PERMISSION_GRANTED){
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Requests nothing and shows no error when there is no connection. Each call builds a fresh
     * MSService carrying the parent credential as "id" and the student id, and passes this
     * activity as the listener whose callbacks below handle the reply.
     */
    public void getStudentLocation(){
        if (isInternetAvailable(this)) {
            manager = MSServiceManager.getInstance();

            busService = new MSService(0);
            busService.addParam("id", loginCredential);
            busService.addParam("id_student", studentId);
            manager.runGetChildLocation(busService, this);
        }
    }


    @Override
    public void onServiceStarted(MSService service) {
        // Before the marker exists the whole screen shows loading. Afterwards only the refresh
        // button is swapped for the small spinner.
        if(firstMarker){
            beginLoading();
        }else {
            marker_progress.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // Undoes whichever loading state onServiceStarted showed, using the same firstMarker test.
        if(firstMarker)
            finishLoading();
        else {
            marker_progress.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
        }


        if (service == busService) {
            // The double cast reinterprets the generic list without checking its elements. A
            // non-MSBus element would throw ClassCastException when it is read below.
            List<MSBus> buses = (List<MSBus>)(List<?>)data;
            if(buses != null && buses.size()!=0) {

                // Only the first bus in the reply is shown.
                MSBus bus = buses.get(0);

                if (bus.getPosition() != null && map != null) {
                    LatLng coord;
                    if(firstMarker) {
                        Log.d("getLatitude()", bus.getPosition().getLatitude());
                        // Latitude and longitude arrive as strings, and a non-numeric value throws
                        // NumberFormatException out of this callback.
                        coord = new LatLng(Double.parseDouble(bus.getPosition().getLatitude()),
                                Double.parseDouble(bus.getPosition().getLongitude()));

                        // The bus icon is scaled to 100 by 100 pixels without filtering before it
                        // becomes the marker icon.
                        int height = 100;
                        int width = 100;
                        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_icon)).getBitmap();
                        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);

                        marker = map.addMarker(new MarkerOptions()
                                .title(bus.getName())
                                .snippet(bus.getDriver_name())
                                .position(coord)
                                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                        // The info panel is filled only on this first pass. Later replies leave
                        // name, number, driver and phone as they were.
                        TextView nameTxt = (TextView) findViewById(R.id.nameTxt);
                        nameTxt.setText(bus.getName() + "(" + bus.getNumber() + ")");

                        TextView driverName = (TextView) findViewById(R.id.driverName);
                        driverName.setText(bus.getDriver_name());

                        phoneTxt = (TextView) findViewById(R.id.phoneTxt);
                        phoneTxt.setText(bus.getTel_number());
                    }else{
                        // Later replies only move the existing marker, so its title and snippet
                        // keep the values from the first reply.
                        coord = new LatLng(Double.parseDouble(bus.getPosition().getLatitude()),
                                Double.parseDouble(bus.getPosition().getLongitude()));
                        marker.setPosition(coord);
                    }

                    // Every reply with a position recentres the camera on the bus at zoom 15,
                    // replacing any pan or zoom the user made.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(coord, 15));
                }

                // The age label is updated even when the position was null or the map was not
                // ready.
                TextView lastUpdateTxt = (TextView) findViewById(R.id.lastUpdateTxt);
                // Any failure while formatting the elapsed time is printed and leaves the label
                // unchanged.
                try{
                    String dateString = getRelativeDate(bus.getEllapsedSinceNow());
                    lastUpdateTxt.setText(dateString);
                    lastUpdateTxt.setTextColor(ContextCompat.getColor(context, R.color.darkGreen));
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Cleared only once the marker exists, so a later reply with a position creates it.
                if (marker != null)
                    firstMarker = false;
            }
            else {
                // A null or empty bus list hides the bus panel and the refresh button and shows
                // the no-bus message instead.
                LinearLayout busInfo = (LinearLayout) findViewById(R.id.busInfo);
                TextView noBusesTxt = (TextView) findViewById(R.id.noBusesTxt);
                busInfo.setVisibility(View.GONE);
                refreshBtn.setVisibility(View.GONE);
                noBusesTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns a count of seconds into one localized phrase based on days, hours or minutes. Example:
     * 93784 gives 1 day, 2 hours, 3 minutes and 4 seconds, so the result is the since string, 1
     * and the days string. 7260 gives since 2 hours. 59 gives the now string, because minutes is
     * 0.
     */
    public String getRelativeDate(int input){

        int days;
        int hours;
        int minutes;
        int seconds;
        String output;

        // Each unit is taken from the remainder left by the larger units: 86400 seconds per day,
        // 3600 per hour, 60 per minute.
        days = input/(24*60*60);
        Log.d("days==", days + "");
        hours = (input%(24*60*60))/(60*60);
        Log.d("hours==", hours + "");
        minutes = ((input%(24*60*60))%(60*60))/(60);
        seconds = ((input%(24*60*60))%(60*60))%60;

        if(days > 0){
            output = context.getResources().getString(R.string.since)+ " " + String.valueOf(days)+ " "
                    + context.getResources().getString(R.string.days);
        }else{
            if(hours > 0 ){
                if(hours < 24){
                    output =  context.getResources().getString(R.string.since)+ " " + String.valueOf(hours)+ " "
                            + context.getResources().getString(R.string.hours);
                }else{
                    output =  context.getResources().getString(R.string.since)+ " " + String.valueOf(days)+ " "
                            + context.getResources().getString(R.string.days);
                }
            }else{
                if(minutes == 0 ){
                    output = context.getResources().getString(R.string.now);
                }else{
                    output = context.getResources().getString(R.string.since)+ " " + String.valueOf(minutes)+ " "
                            + context.getResources().getString(R.string.minutes);
                }

            }
        }
        return output;
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // Resets the loading indicator the same way a success does, then reports the error in a
        // one-button dialog.
        if(firstMarker)
            finishLoading();
        else {
            marker_progress.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
        }

        RestError restError = RestError.of(error);
        // An empty action is passed, so confirming the dialog runs no code.
        Runnable r = new Runnable() {
            @Override
            public void run() {

            }
        };

        // Prefers the error text that RestError parses from the reply, and otherwise falls back to
        // the Retrofit error message.
        if (restError != null) {
            View one_button_dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(one_button_dialog, restError.error_str , r,Constants.ERROR_DIALOG);
        } else{
            String errorStr = error.getMessage();
            View one_button_dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(one_button_dialog,errorStr, r,Constants.ERROR_DIALOG);
        }
    }


    /**
     * Does nothing until a successful reply has filled phoneTxt with a non-empty number. The
     * dialer opens only after the parent confirms in the two-button dialog, and ACTION_DIAL
     * prefills the number without placing the call.
     */
    public void callNumber(View v) {
        if(phoneTxt != null && !phoneTxt.getText().toString().isEmpty()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneTxt.getText().toString(), null));
                    startActivity(intent);
                }
            };

            String callDriverMsg = getResources().getString(R.string.callPhone) +"\n"+ phoneTxt.getText().toString();

            View two_buttons_dialog = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
            showTwoBtnsDialog(two_buttons_dialog, callDriverMsg, r, Constants.INFO_DIALOG);
        }
    }

    /**
     * Click handler that repeats the fetch from onCreate. Once the marker exists, the reply only
     * moves it.
     */
    public void refreshMap(View v){
        getStudentLocation();
    }


}
