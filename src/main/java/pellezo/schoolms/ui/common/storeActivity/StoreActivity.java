/*
 * Shows the store's item list and sends the user on to reservations, item details or item
 * creation. onCreate reads the role from the intent, hides the reservations button and shows the
 * add button for "admin", and then getStoreItems fetches the list. A swipe refresh runs
 * pullStoreItems instead, and onServiceSuccess tells the two apart by which MSService field
 * matches. storeItems and storeAdapter are shared with onActivityResult, which removes an item for
 * request 0 or inserts a new one at the top for request 1.
 */
package pellezo.schoolms.ui.common.storeActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class StoreActivity extends BaseActivity {

	Context context = this;
	
	String teacherOrParent;
	String admin;
	MSNotifParams notifParams;
	String loginCredential;
	MSServiceManager manager;
	MSService serviceGetStoreItems;
	MSService servicePullStoreItems;
	StoreAdapter storeAdapter;
	SwipeRefreshLayout pullToRefresh;
	/**
	 * The list the current adapter wraps. onActivityResult edits it in place, so it must be the
	 * same object that was handed to storeAdapter.
	 */
	List<MSStoreItem> storeItems;
	
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity);

		//Get Title
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.acceuilText4);
		
		TextView back = (TextView) findViewById(R.id.back);
		back.setText(R.string.acceuilText1);
		
		Intent intent = getIntent();
		// This extra must be present, because a null value makes the equals call below throw.
		teacherOrParent = intent.getStringExtra("teacherOrParent");
		
		// If this is the admin, then we can't see reservations and we should have a 'AddNew' button available
		if (teacherOrParent.equals("admin")) {
			Button reservationsBtn = (Button) findViewById(R.id.reservationsBtn);
			reservationsBtn.setVisibility(View.GONE);
			Button addNewBtn = (Button) findViewById(R.id.addNewBtn);
			addNewBtn.setVisibility(View.VISIBLE);
		}
		notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");

		admin = getSharedPrefs().getString("admin", "0");
		loginCredential = getLoginCredential();

		// set pull to refresh
		pullToRefresh = (SwipeRefreshLayout)findViewById(R.id.pullToRefresh);
		// For the admin role the spinner is stopped at once and nothing is fetched, so the admin
		// list changes only through onActivityResult.
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// if this is the parent or the teacher, get the items
				if (!teacherOrParent.equals("admin")) {	
					pullStoreItems();
				} else {
					pullToRefresh.setRefreshing(false);
				}
				
			}
		});
		pullToRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		
		// The first load does not show the refresh spinner, and its reply comes through the
		// serviceGetStoreItems branch.
		getStoreItems();
		
	}
	
	/**
	 * Sends the same request as getStoreItems but stores it in its own field. Its reply then
	 * replaces the adapter and stops the spinner.
	 */
	public void pullStoreItems() {
		if (isInternetAvailable(context)) {
			manager = MSServiceManager.getInstance();
			servicePullStoreItems = new MSService(0);	
			servicePullStoreItems.addParam("id", loginCredential);
			manager.runGetStoreItems(servicePullStoreItems, this);
		}		
	}
	
	public void getStoreItems() {
		if (isInternetAvailable(context)) {
			manager = MSServiceManager.getInstance();
			serviceGetStoreItems = new MSService(0);	
			serviceGetStoreItems.addParam("id", loginCredential);
			manager.runGetStoreItems(serviceGetStoreItems, this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
		
		// Called for both request kinds.
		finishLoading();
		
		ListView store_list = (ListView) findViewById(R.id.store_list);
		
		if (service == serviceGetStoreItems) {
			// Reinterprets the MSObject list without copying. This same object is then shared with
			// the adapter and with onActivityResult.
			storeItems = (List<MSStoreItem>) (List<?>) data;
			storeAdapter = new StoreAdapter(this, storeItems, loginCredential, teacherOrParent);
			store_list.setAdapter(storeAdapter);
			if (storeItems.size() == 0) {
				TextView noItemsTxt = (TextView) findViewById(R.id.noItemsTxt);
				noItemsTxt.setVisibility(View.VISIBLE);
				store_list.setVisibility(View.GONE);
			}
		} else if (service == servicePullStoreItems) {
			// The refreshed list goes into the storeItems field, so later add and delete results
			// act on it.
			storeItems = (List<MSStoreItem>) (List<?>) data;
			
			// pull to refresh: replace the adapter with the new items
			store_list.setAdapter(null);
			// The spinner is stopped only once the refreshed data has arrived.
			pullToRefresh.setRefreshing(false);
			// This passes the intent value as teacherOrParent, like the first load.
			storeAdapter = new StoreAdapter(this, storeItems, loginCredential, teacherOrParent);
			store_list.setAdapter(storeAdapter);
			TextView noItemsTxt = (TextView) findViewById(R.id.noItemsTxt);
			// Both views are set on every refresh, so an empty result hides the list and a later
			// non-empty one shows it again.
			noItemsTxt.setVisibility(storeItems.size() == 0 ? View.VISIBLE : View.GONE);
			store_list.setVisibility(storeItems.size() == 0 ? View.GONE : View.VISIBLE);
		} 
		
	}

	/**
	 * Only the credential is passed, so ReservationsActivity gets no notifParams and takes its
	 * store-list path.
	 */
	public void openReservations(View v) {
		Intent reservIntent = new Intent(this, ReservationsActivity.class);
		reservIntent.putExtra("loginCredential", loginCredential);
		startActivity(reservIntent);
	}
	
	public void addNewItem(View v) {
		// open the StoreNewItemActivity to add a new item to the store list
		Intent intent = new Intent(this, StoreNewItemActivity.class);
		intent.putExtra("loginCredential", loginCredential);
		// Request code 1 is matched in onActivityResult to insert the created item.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 0 is started by StoreAdapter for admin rows. The returned position indexes
		// storeItems, and 0 is used if the extra is absent.
		if (requestCode == 0) {
			if(resultCode == RESULT_OK){      
				int position = data.getIntExtra("position", 0);
				// remove(int) shifts later items down by one. The position is the one the row had
				// when its details screen was opened.
				storeItems.remove(position);
				storeAdapter.notifyDataSetChanged();
				
			}

		} else if (requestCode == 1) {
			if(resultCode == RESULT_OK){      
				MSStoreItem newItem = (MSStoreItem) data.getSerializableExtra("newItem");
				// New items go to the top. If the first load never ran, start an empty list here.
				if (storeItems == null) {
					storeItems = new ArrayList<MSStoreItem>();
					storeAdapter = new StoreAdapter(this, storeItems, loginCredential, teacherOrParent);
					((ListView) findViewById(R.id.store_list)).setAdapter(storeAdapter);
				}
				// Inserting at index 0 and notifying redraws the existing adapter without a new
				// request.
				storeItems.add(0, newItem);
				storeAdapter.notifyDataSetChanged();
				
				// hide the noItemsTxt and show the list
				ListView store_list = (ListView) findViewById(R.id.store_list);
				TextView noItemsTxt = (TextView) findViewById(R.id.noItemsTxt);
				// The guard only skips the visibility change when either view is missing from the
				// layout.
				if (store_list != null && noItemsTxt != null) {
					noItemsTxt.setVisibility(View.GONE);
					store_list.setVisibility(View.VISIBLE);
				}

			}
	    } 
		
		
		
	}
	
}
