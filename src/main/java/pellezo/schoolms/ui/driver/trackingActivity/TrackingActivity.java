/*
 * Driver map screen. Once fine location permission is held, at creation or when the user grants
 * it, a timer polls the device position every 10 seconds on the UI thread and moves a single map
 * marker and the camera. In parallel, a server request loads the driver's bus so its students can
 * be opened in BusStudentsActivity. A check-in tap takes a fresh fix and sends it to the server
 * with the bus id. The coordinates written by getLocation are shared with checkIn and
 * sendLocation, and the timer runs until onDestroy cancels it.
 */
package pellezo.schoolms.ui.driver.trackingActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.bus_tracking.MSBus;
import pellezo.schoolms.model.bus_tracking.MSLocation;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class TrackingActivity extends BaseActivity implements android.location.LocationListener,OnMapReadyCallback{

    Context context = this;
    Activity activity = this;
    /**
     * Both location permissions are requested together; request code Constants.ACCESS_FINE_LOCATION
     * here must match the case in onRequestPermissionsResult.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    double latitude;
    double longitude;
    GoogleMap map;
    Marker marker;
    LatLng position;
    /**
     * True until the first fix after the map is ready adds the marker. Later fixes reuse that
     * marker, so marker is non-null whenever this flag is false.
     */
    boolean firstMarker = true;
    double oldLat;
    double oldLong;
    MSServiceManager manager;
    MSService sendLocationService;
    MSService getBusInfoService;
    String loginCredential;
    MSTeacher driver;
    MSBus bus;
    /**
     * Set on the first GPS error and never cleared, so the error dialog appears at most once per
     * activity instance.
     */
    boolean isErrorDisplayed = false;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking_activity);

        loginCredential = getTeacherLoginCredential();

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.map));
        driver = (MSTeacher) getIntent().getSerializableExtra("driver");

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // check location permissions
        int permission = ActivityCompat.checkSelfPermission(TrackingActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Without the fine location permission no timer is started and the button effects are
        // skipped; a grant later starts the timer.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission yet. Request it from the user.
            ActivityCompat.requestPermissions(this,PERMISSIONS_LOCATION, Constants.ACCESS_FINE_LOCATION);

        }else{

            startPolling();

            // set effect to buttons

            buttonEffect(findViewById(R.id.trackingBtn));
            buttonEffect(findViewById(R.id.busBtn));
        }

        // get bus of the driver

        if(driver != null && driver.getId_bus() != null)
            getBusInfo();
        else{

            // Pressing OK finishes the activity when the driver has no bus id. With no driver
            // extra at all, no dialog is shown and the activity stays open.
            Runnable ok = new Runnable(){
                @Override
                public void run() {
                    finish();
                }
            };

            if(driver != null) {
                String msg = getResources().getString(R.string.noDriverbus);
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
            }

        }

    }


    /**
     * Calls getLocation at once (delay 0) and then every 10000 ms, so fixes come at 0 s, 10 s, 20
     * s and so on. A TimerTask runs on the timer's own thread, so the call is posted to the UI
     * thread, because getLocation touches views and the map.
     */
    private void startPolling(){

        timer = new Timer();

        timer.scheduleAtFixedRate(

                new TimerTask()
                {
                    public void run()
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLocation();
                            }
                        });
                    }
                },

                //Set how long before to start calling the TimerTask (in milliseconds)
                0,

                //Set the amount of time between each execution (in milliseconds)
                10000);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Until this runs, map is null and getLocation skips the marker step, so early fixes only
        // update the coordinate fields.
        map = googleMap;

        int permission = ActivityCompat.checkSelfPermission(TrackingActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // The map's own location layer is turned on here when permission is already granted when
        // the map becomes ready, else on the grant.
        if(permission == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

    }



    /**
     * request the info of the driver's bus from the server
     */
    public void getBusInfo(){

        // With no connection nothing is requested and bus stays null, so BusStudentsActivity later
        // shows its no-students text.
        if (isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();

            getBusInfoService = new MSService();

            // The request carries the login credential as "id" plus the driver's bus id. The reply
            // is matched in onServiceSuccess by object identity with getBusInfoService.
            getBusInfoService.addParam("id", getTeacherLoginCredential());
            getBusInfoService.addParam("id_bus", driver.getId_bus());

            manager.runGetBusInfo(getBusInfoService, this);

        }

    }



    /**
     * Reads one fix from a new GPSTracker into latitude, longitude and position. The first fix
     * with a ready map adds the marker at zoom 15; later fixes move the marker and the camera. If
     * the tracker cannot get a location, its settings alert is shown and the fields keep their
     * last values.
     */
    private void getLocation(){

        try {
            GPSTracker gps = new GPSTracker(context,activity);

            // check if GPS enabled
            if(gps.canGetLocation()){

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                oldLat = latitude;
                oldLong = longitude;

                findViewById(R.id.map).setVisibility(View.VISIBLE);


                position = new LatLng(latitude, longitude);

                if(map == null){
                    // map is set in onMapReady; until then the marker is added on a later fix.
                }else if(firstMarker){
                    marker = map.addMarker(new MarkerOptions()
                            .position(position));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));

                    firstMarker = false;
                }else {
                    marker.setPosition(position);
                    // newLatLng keeps the user's current zoom, unlike the zoom-15 jump made on the
                    // first fix.
                    map.moveCamera(CameraUpdateFactory.newLatLng(position));
                }

            }else{

                gps.showSettingsAlert();

            }

        } catch (TrackerException e) {

            if(!isErrorDisplayed) {
                isErrorDisplayed = true;

                Runnable ok = new Runnable() {
                    @Override
                    public void run() {

                    }
                };

                // Display dialog with error
                String msg = getResources().getString(R.string.errorInGPS);
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                // Any exception thrown while showing the dialog is caught and dropped, so it
                // cannot propagate out of the timer-posted call.
                try {
                    showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
                } catch (Exception e1) {

                }

            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only the request code sent from onCreate is handled. A denial or a cancelled request
        // leaves polling off and the buttons without effects.
        switch (requestCode) {

            case Constants.ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The same polling and location layer that a start with the permission gets.
                    startPolling();
                    if (map != null) {
                        map.setMyLocationEnabled(true);
                    }

                }
            }
            break;
        }
    }



    /**
     * Passes the current bus, which is null until getBusInfo succeeds; BusStudentsActivity treats
     * null as having no students.
     */
    public void showBusStudents(View v){

        Intent intent = new Intent(this,BusStudentsActivity.class);
        intent.putExtra("bus",bus);
        startActivity(intent);

    }


    public void checkIn(View v){

        // Only a fix read by this tap is sent for the driver's bus: getLocation sets position
        // again only when it reads one.
        position = null;
        getLocation();
        if (position != null)
            sendLocation();

    }


    // send driver location to the server
    public void sendLocation(){

        // Sends the latitude and longitude fields, not position, as text via Double.toString, so
        // 34.5 becomes "34.5". driver must be non-null here, because its bus id is read.
        manager = MSServiceManager.getInstance();

        sendLocationService = new MSService();

        MSLocation location = new MSLocation();

        location.setId(loginCredential);
        location.setLatitude(Double.toString(latitude));
        location.setLongitude(Double.toString(longitude));
        location.setBus_id(driver.getId_bus());

        manager.runSendLocationService(sendLocationService,this,location);

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // Only the reply matching getBusInfoService is read; any other service reply passing
        // through here is ignored.
        finishLoading();

        if(service == getBusInfoService){

            // The generic list is cast to buses and only the first is kept. A null or empty list
            // leaves any earlier bus in place.
            List<MSBus> buses = (List<MSBus>) (Object) data;

            if(buses != null && buses.size() != 0){
                bus = buses.get(0);
            }

        }

    }


    /**
     * Logs the straight-line distance in meters, from Location.distanceTo, between the last fix
     * and a fixed coordinate.
     */
    public void updateLocation(){

        Location loc1 = new Location("");
        loc1.setLatitude(latitude);
        loc1.setLongitude(longitude);

        Location loc2 = new Location("");
        loc2.setLatitude(34.4284951);
        loc2.setLongitude(35.8335669);

        float distanceInMeters = loc1.distanceTo(loc2);

        Log.d("distanceInMeters",""+distanceInMeters);

    }


    @Override
    protected void onDestroy() {
        // Cancelling stops further posts to getLocation once the activity is gone. timer is null
        // when permission was never granted.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Takes a fix right away on return, instead of waiting up to 10 s for the next timer tick.
        getLocation();

    }

}
