package pellezo.schoolms.ui.driver.trackingActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import pellezo.schoolms.R;

/**
 * The device's position for the driver screens, read once from Android's LocationManager when
 * the tracker is made. Each tracker also asks for one fresh fix, so the next one made finds a
 * newer position.
 */
public class GPSTracker implements LocationListener {

    private final Context context;
    private final Activity activity;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    /**
     * Throws TrackerException when a location provider is on but no position can be read: the
     * permission is missing, or no fix has been made yet. With every provider off it does not
     * throw; canGetLocation is then false.
     */
    public GPSTracker(Context context, Activity activity) throws TrackerException {
        this.context = context;
        this.activity = activity;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With every provider off, location stays null and canGetLocation false; getLatitude and
        // getLongitude must not be called then.
        if (!gpsEnabled && !networkEnabled)
            return;

        canGetLocation = true;
        // GPS is preferred when both providers are on.
        String provider = gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // A null looper delivers the fix on the calling thread's looper, so this must run on a
            // thread that has one; the fix arrives later in onLocationChanged.
            locationManager.requestSingleUpdate(provider, this, null);
            location = locationManager.getLastKnownLocation(provider);
            // The network's last fix is tried only when GPS is the provider used and had none.
            if (location == null && gpsEnabled && networkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            throw new TrackerException("Location permission not granted", e);
        }
        // A provider is on but no fix is cached yet.
        if (location == null)
            throw new TrackerException("No position found yet", null);
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Valid only on a tracker whose constructor returned with canGetLocation true; location is
     * non-null then.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Tells the user location is off and offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.gpsSettingsTitle);
        alertDialog.setMessage(R.string.gpsSettingsMsg);
        alertDialog.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started from the context; the dialog itself is built on
                // the activity.
                context.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(R.string.studentsText7, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix asked for in the constructor lands here and replaces the one read there.
        this.location = location;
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
}
