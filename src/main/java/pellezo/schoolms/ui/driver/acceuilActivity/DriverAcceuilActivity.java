/*
 * Home screen for a driver. It loads the driver's profile, opens the other screens, and sends the
 * device's position to the server every two minutes once location permission is granted. onCreate
 * requests the profile either directly or after an info dialog when permission is denied. A
 * successful reply stores the driver and, when the firstOpenDriver preference is set, starts the
 * timer through scheduleService. Each timer tick reads a fresh GPS fix on the UI thread and calls
 * sendLocation, which needs both the driver and its bus id. The timer is replaced on each
 * scheduleService call and cancelled in onDestroy.
 */
package pellezo.schoolms.ui.driver.acceuilActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.bus_tracking.MSLocation;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesActivity;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.driver.profileActivity.DriverProfileActivity;
import pellezo.schoolms.ui.driver.trackingActivity.GPSTracker;
import pellezo.schoolms.ui.driver.trackingActivity.TrackerException;
import pellezo.schoolms.ui.driver.trackingActivity.TrackingActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DriverAcceuilActivity extends BaseActivity {

    MSServiceManager manager;
    /**
     * Set from the profile reply. Until then it is null, so sendLocation does nothing and
     * openTracking passes null.
     */
    MSTeacher driver;
    /**
     * Kept so the callbacks can tell the profile request from a location send by identity.
     */
    MSService getDriverInfosService, sendLocationService;
    GPSTracker gps;
    /**
     * Last fix from the timer, read by sendLocation.
     */
    double latitude, longitude;
    String teacherOrParent;
    String loginCredential;
    Activity activity = this;
    Context context = this;
    /**
     * Set on the first GPS error dialog and never cleared here, so that dialog appears at most
     * once per activity instance.
     */
    boolean isErrorDisplayed = false;
    /**
     * The current timer, kept so that scheduleService and onDestroy can cancel it.
     */
    Timer locationTimer;

    // Location permission
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.driver_acceuil_activity);

        // KEEP SCREEN ALWAYS ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ** PERMISSION CHECK **
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // When permission is denied, the profile request waits for the dialog's OK, which only
        // needs a connection. The permission itself is asked for later by scheduleService.
        if (permission == PackageManager.PERMISSION_DENIED)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {
                            if (isInternetAvailable(activity))
                                getDriverService();
                        }
                    };
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogLayout, getResources().getString(R.string.allowGpsLoc), ok, Constants.INFO_DIALOG);
                }
            });

        // ** TEXT **
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.acceuilText1));

        // teacherOrParent is only passed on to the screens opened below.
        teacherOrParent = getIntent().getStringExtra("teacherOrParent");
        // Read before the direct getDriverService call below, which sends it as id_prof.
        loginCredential = getTeacherLoginCredential();
        fetchDeviceTokenAsyncAndSendToServer();

        // Only one path sends the profile request: this one when permission is not denied, the
        // dialog otherwise.
        if (permission != PackageManager.PERMISSION_DENIED && isInternetAvailable(this))
            getDriverService();
    }

    /**
     * Each call makes a new service object and replaces the one the callbacks match against.
     */
    public void getDriverService() {
        manager = MSServiceManager.getInstance();

        getDriverInfosService = new MSService();
        getDriverInfosService.addParam("id_prof", loginCredential);
        manager.runGetProfService(getDriverInfosService, this);
    }

    public void openTracking(View v) {
        Intent intent = new Intent(this, TrackingActivity.class);
        intent.putExtra("loginCredential", loginCredential);
        // driver is null if the profile reply has not arrived yet.
        intent.putExtra("driver", driver);
        startActivity(intent);
    }

    public void openActivities(View v) {
        Intent intent = new Intent(this, ActivitiesActivity.class);
        startActivity(intent);
    }

    public void openNotifications(View v) {
        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openStore(View v) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openNewsSurveys(View v) {
        Intent intent = new Intent(this, AdministrationActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openBeeforum(View v) {
        Intent intent = new Intent(this, BeeforumActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openProfile(View v) {
        Intent intent = new Intent(this, DriverProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onServiceStarted(MSService service) {
        // Location sends do not show the loading state.
        if (service == getDriverInfosService) {
            beginLoading();
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        if (service == getDriverInfosService) {
            finishLoading();

            List<MSTeacher> teachers = (List) data;
            if (teachers != null && teachers.size() != 0) {
                // Only the first profile in the reply is used.
                driver = teachers.get(0);

                SharedPreferences mPrefs = getSharedPrefs();
                // Defaults to false. Without the stored flag the timer is not started here, and it
                // waits for onRestart or a permission result.
                boolean firstOpenDriver = mPrefs.getBoolean("firstOpenDriver", false);
                if (firstOpenDriver) {
                    scheduleService();
                }
            }
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // Failed location sends are ignored.
        if (service == getDriverInfosService) {
            finishLoading();

            RestError e = RestError.of(error);

            // A 400 reply sets both first-open flags and goes back to FirstActivity once the
            // dialog is confirmed. finish removes this screen from the back stack.
            if (e != null && e.code == 400) {

                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences mPrefs = getSharedPrefs();
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putBoolean("firstOpenDriver", true);
                        editor.putBoolean("firstOpenTeacher", true);
                        editor.commit();
                        Intent intent = new Intent(context, FirstActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogLayout, e.error_str, ok, Constants.ERROR_DIALOG);

            } else if (e != null) {
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogLayout, e.error_str, ok, Constants.ERROR_DIALOG);
            } else {
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                String errorString = error.getMessage();
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogLayout, errorString, ok, Constants.ERROR_DIALOG);
            }
        }
    }

    /**
     * Each call cancels the previous Timer and starts a new one. It is called from onRestart and
     * from the permission result.
     */
    public void scheduleService() {

        // ** PERMISSION CHECK **
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // scheduleService is also reached from onServiceSuccess. Without permission it only asks,
        // and onRequestPermissionsResult calls scheduleService again once permission is granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, Constants.ACCESS_FINE_LOCATION);
            Log.d("permission", "no: ");
        } else {
            Log.d("permission", "yes: ");

            SharedPreferences mPrefs = getSharedPrefs();
            SharedPreferences.Editor editor = mPrefs.edit();
            // Cleared as soon as the timer starts, so later profile replies do not start it again.
            editor.putBoolean("firstOpenDriver", false);
            editor.commit();

            // Cancelling first keeps only one timer sending positions at a time.
            if (locationTimer != null)
                locationTimer.cancel();
            Timer timer = new Timer();
            locationTimer = timer;
            // A delay of 0 and a period of 2 * 60 * 1000 ms: the first tick runs at once, then one
            // every 120000 ms, which is two minutes. Timer ticks run on the timer's own thread, so
            // the work is posted back with runOnUiThread.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // A new GPSTracker is built on every tick.
                                gps = new GPSTracker(context, activity);
                                // check if GPS enabled
                                if (gps.canGetLocation()) {

                                    // ** PERMISSION CHECK **
                                    int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                                    // Permission is checked again on each tick because it can be
                                    // revoked while the timer runs.
                                    if (permission != PackageManager.PERMISSION_GRANTED) {
                                        // We don't have permission so prompt the user
                                        ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, Constants.ACCESS_FINE_LOCATION);
                                        Log.d("permission", "no: ");
                                    } else {
                                        latitude = gps.getLatitude();
                                        longitude = gps.getLongitude();

                                        ConnectivityManager cm =
                                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                        // With no active network this tick sends nothing. The fix
                                        // is kept and overwritten on the next tick.
                                        if (activeNetwork != null)
                                            sendLocation();
                                    }
                                } else {
                                    // Shown on every tick for as long as the location cannot be
                                    // read.
                                    gps.showSettingsAlert();
                                }
                            } catch (TrackerException e) {
                                if (!isErrorDisplayed) {
                                    isErrorDisplayed = true;
                                    Runnable ok = new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    };
                                    String errorString = getResources().getString(R.string.errorInGPS);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogLayout = inflater.inflate(R.layout.one_button_dialog, null);
                                    showOneBtnDialog(dialogLayout, errorString, ok, Constants.ERROR_DIALOG);
                                    // Cancels the timer this tick belongs to, so a GPS error stops
                                    // the sends until scheduleService runs again.
                                    if (timer != null)
                                        timer.cancel();
                                }
                            }

                        }
                    });

                    // Runs on the timer thread on each tick, apart from the posted work.
                    System.out.println("beep");
                }
            }, 0, 2 * 60 * 1000);
        }

    }

    /**
     * Does nothing before the profile has loaded.
     */
    public void sendLocation() {
        if (driver != null) {
            manager = MSServiceManager.getInstance();

            sendLocationService = new MSService();
            MSLocation location = new MSLocation();
            // The location carries the login credential as its id and the driver's bus id, with
            // the coordinates as strings from Double.toString.
            location.setId(loginCredential);
            location.setLatitude(Double.toString(latitude));
            location.setLongitude(Double.toString(longitude));
            location.setBus_id(driver.getId_bus());
            // Checked after the location is built. Without a bus id nothing is sent.
            if (driver.getId_bus() != null)
                manager.runSendLocationService(sendLocationService, this, location);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code Constants.ACCESS_FINE_LOCATION matches the requestPermissions calls above.
            case Constants.ACCESS_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scheduleService();
                }
                return;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on every return to this activity and replaces the timer each time.
        scheduleService();
    }

    @Override
    protected void onDestroy() {
        // Without this the timer thread would keep ticking and posting work after the activity is
        // destroyed.
        if (locationTimer != null)
            locationTimer.cancel();
        super.onDestroy();
    }

}
