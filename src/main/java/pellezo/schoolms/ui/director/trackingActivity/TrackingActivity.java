/*
 * Shows the last known position of every bus on a Google map and lists the buses below it, with a
 * refresh action. onCreate looks up the views, asks for the map asynchronously and requests the
 * bus list. Replies come back through onServiceStarted, onServiceSuccess and onServiceFailed,
 * which pick the full loading state or a small spinner from the firstMarkers flag. Markers are
 * kept in a map keyed by bus id, so a refresh moves the existing markers instead of adding new
 * ones. The adapter's rows call showBus to center the camera on one bus.
 */
package pellezo.schoolms.ui.director.trackingActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Map screen listing every bus with its last reported position. It draws one marker per bus and
 * moves each bus's marker on later refreshes. A bus list that arrives before the map is ready is
 * requested again once the map is ready.
 */
public class TrackingActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Latest bus list from the server. The adapter wraps this same list, so a row position is also
     * an index here.
     */
    List<MSBus> buses;
    /**
     * Replaced on each getAllBuses call. onServiceSuccess compares replies to it by identity, so
     * only the reply to the newest request updates the map and list.
     */
    MSService busService;

    Button refreshBtn;

    GoogleMap map;
    Context context = this;
    /**
     * Last marker added. Later updates go through markers instead.
     */
    Marker marker;
    /**
     * Bus id to its marker. An empty map in onMapReady means no marker has been drawn yet.
     */
    Map<String, Marker> markers = new HashMap<>();
    ProgressBar marker_progress;

    /**
     * True until the first non-empty bus list has been handled. It decides whether to show the
     * full-screen loading state or only the small spinner beside the refresh button.
     */
    boolean firstMarkers = true;
    MSServiceManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_tracking_activity);

        renderUI();

        // Sent right after the map is requested, so this reply can arrive before the map exists.
        getAllBuses();
    }

    /**
     * Does nothing without a connection, so no callback runs and the screen stays as it is.
     */
    public void getAllBuses() {
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();

            // The server is asked for buses by the logged-in user's credential, sent as the id
            // parameter.
            busService = new MSService(0);
            busService.addParam("id", getTeacherLoginCredential());
            manager.runGetAllBuses(busService, this);
        }
    }

    @Override
    public void onServiceStarted(MSService service) {
        // firstMarkers is only cleared after a non-empty list, so until then every request shows
        // the full loading state.
        if (firstMarkers) {
            beginLoading();
        }
        else {
            marker_progress.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With several buses, the camera ends on the last bus that has a position. A bus gets its
     * marker the first time it has a position; later replies move that bus's marker.
     */
    @Override
    public void onServiceSuccess(final MSService service, final List<MSObject> data, Response response) {
        // Loading UI is restored before the service is checked, so a reply to an older request
        // still clears the spinner.
        if (firstMarkers)
            finishLoading();
        else {
            marker_progress.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
        }

        if (service == busService) {
            // The generic reply list is cast as a whole, and each element is then used as an
            // MSBus.
            buses = (List) data;

            if (buses != null && buses.size() != 0) {

                for (MSBus bus : buses) {

                    // Buses without a position, and any reply that arrives before onMapReady, get
                    // no marker but still appear in the list.
                    if (bus.getPosition() != null && map != null) {
                        LatLng firstMarkerPosition = null;
                        if (markers.get(bus.getId_bus()) == null) {
                            // Latitude and longitude arrive as strings and are parsed with
                            // Double.parseDouble, so both must be numeric text.
                            firstMarkerPosition = new LatLng(Double.parseDouble(bus.getPosition().getLatitude()), Double.parseDouble(bus.getPosition().getLongitude()));

                            int height = 100;
                            int width = 100;
                            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.bus_icon);
                            Bitmap b = bitmapdraw.getBitmap();
                            // The icon is scaled to a fixed 100 by 100 pixels. The false flag
                            // turns off bitmap filtering.
                            Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);

                            // map is only set in onMapReady; a reply that arrives before the map
                            // is ready skips the markers and onMapReady requests the list again.
                            marker = map.addMarker(new MarkerOptions()
                                    .title(bus.getName())
                                    .snippet(bus.getDriver_name())
                                    .position(firstMarkerPosition)
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                            // Keyed by bus id, so the next reply for the same bus takes the else
                            // branch and moves this marker.
                            markers.put(bus.getId_bus(), marker);


                        } else {
                            firstMarkerPosition = new LatLng(Double.parseDouble(bus.getPosition().getLatitude()), Double.parseDouble(bus.getPosition().getLongitude()));
                            markers.get(bus.getId_bus()).setPosition(firstMarkerPosition);
                        }

                        // Zoom level 15 is applied for each positioned bus, so each pass through
                        // the loop recenters the camera.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstMarkerPosition, 15));

                    }
                }

                // A new adapter is built on each reply, so the list always shows the latest buses.
                TrackingAdapter adapter = new TrackingAdapter(context, buses);

                ListView buses_list = (ListView) findViewById(R.id.buses_list);
                buses_list.setAdapter(adapter);

                // Cleared even when map was still null, so the request repeated from onMapReady
                // uses the small spinner.
                firstMarkers = false;

            } else {
                // A null or empty list hides the bus panel and the refresh button and shows the
                // no-buses text. firstMarkers stays true.
                LinearLayout busInfo = (LinearLayout) findViewById(R.id.busInfo);
                TextView noBusesTxt = (TextView) findViewById(R.id.noBusesTxt);

                busInfo.setVisibility(View.GONE);
                refreshBtn.setVisibility(View.GONE);
                noBusesTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {

        // Failures are not matched against busService, so any failed request restores the loading
        // UI and shows a dialog.
        if (firstMarkers)
            finishLoading();
        else {
            marker_progress.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
        }

        RestError e = RestError.of(error);

        // RestError.of gives a parsed server error when it can. Otherwise the Retrofit message is
        // shown. The dialog's OK action does nothing more.
        if (e != null) {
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


    /**
     * The View parameter is the form Android uses for click handlers named in a layout. The view
     * itself is not read.
     */
    public void refreshMap(View v) {
        getAllBuses();
    }

    /**
     * Must run after setContentView, because every lookup here is in that layout.
     */
    public void renderUI() {
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.map));

        MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on this activity once the map exists.
        mapFrag.getMapAsync(this);

        refreshBtn = (Button) findViewById(R.id.refreshBtn);
        buttonEffect(refreshBtn);

        marker_progress = (ProgressBar) findViewById(R.id.marker_progress);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);
        // buses being set while no marker exists means a reply came before the map. An empty list
        // from the server is also non-null, so it triggers another request too.
        if (buses != null && markers.isEmpty()) {
            getAllBuses();
        }
    }

    /**
     * The tag holds the phone number the adapter put on the call button. An empty tag makes no
     * call.
     */
    public void callNumber(View v) {
        Log.d("phone", v.getTag().toString());
        if (v.getTag().toString().isEmpty())
            return;
        callPhone(v.getTag().toString());
    }

    /**
     * Called from a list row click. It assumes the bus at index has a position.
     */
    public void showBus(int index) {
        Log.d("index", "showBus: " + index);
        LatLng position = null;
        // index comes from the adapter, which wraps this same buses list, so it points at the
        // clicked row's bus.
        position = new LatLng(Double.parseDouble(buses.get(index).getPosition().getLatitude()), Double.parseDouble(buses.get(index).getPosition().getLongitude()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

}
