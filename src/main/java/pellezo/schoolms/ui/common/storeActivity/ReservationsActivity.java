/*
 * Lists the user's store reservations and lets a pending one be cancelled. onCreate takes the
 * login credential from the push notification data, app storage or the launching intent, and
 * getReservations then asks MSServiceManager for the list. The list arrives in onServiceSuccess,
 * which builds a ReservationsAdapter. A row's cancel button asks for confirmation in a dialog and
 * then calls cancelReservation; when that request succeeds, the visible row is restyled and the
 * whole list is fetched again. The callbacks tell the two requests apart by comparing references
 * with the two MSService fields, so each request must be stored in its field before it runs.
 */
package pellezo.schoolms.ui.common.storeActivity;

import pellezo.schoolms.services.MSConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.RoundedTransformation;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

public class ReservationsActivity extends BaseActivity {

	/**
	 * Holds the activity itself so inner listeners and the adapter can pass it wherever a Context
	 * is needed.
	 */
	Context context = this;
	
	
	String teacherOrParent;
	MSNotifParams notifParams;
	String loginCredential;
	MSServiceManager manager;
	/**
	 * Kept so onServiceSuccess can match the returned service with ==. A new MSService is created
	 * for each call, so only the latest request of each kind is recognised.
	 */
	MSService serviceGetReservations;
	MSService serviceCancelReservation;
	/**
	 * Adapter position of the row being cancelled, read back in onServiceSuccess to find that
	 * row's view. Only one cancel is tracked, so a second cancel sent before the first returns
	 * overwrites it.
	 */
	int reservationRow;
	/**
	 * True when a remote push notification opened the screen. It changes where the login
	 * credential is read from.
	 */
	boolean remoteNotif;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_reservations_activity);
		
		//Get Title
				TextView title = (TextView) findViewById(R.id.title);
				title.setText(R.string.storeText3);
		
		
		// get extras
		Intent intent = getIntent();
		remoteNotif = getIntent().getBooleanExtra("remoteNotif", false);
		notifParams = (MSNotifParams) getIntent().getSerializableExtra("notifParams");
		
		// notifParams decides the entry path: non-null means a notification opened the screen, and
		// null means the store list did.
		if (notifParams != null) {
			// opened from a notification
			if (remoteNotif) {
				// get the loginCredential depending on the 'for parent' variable
				if (notifParams.getFor_parent().equals("1")) {
					loginCredential = getParentLoginCredential();
				} else {
					loginCredential = getTeacherLoginCredential();
				}
			} else {
				// if this is not a remote notification
				// the loginCredential will be in the storage of the app and not in the intent
				loginCredential = getLoginCredential();				
			}
		} else {
			// opened from the store list, the loginCredential is in the intent
			loginCredential = intent.getStringExtra("loginCredential");
			
			
			// set back text
			TextView back = (TextView) findViewById(R.id.back);
			// The back label is set only on the store-list path. From a notification, the layout's
			// default text stays.
			back.setText(R.string.acceuilText4);
			
		}
		
		// get reservations
		if (isInternetAvailable(context)) {
			// Without a connection no request is sent and the list is left unfilled.
			getReservations();	
		}
		
	}
	
	/**
	 * Sends the fetch for the current loginCredential, and the reply is handled in the
	 * serviceGetReservations branch of onServiceSuccess. Replacing the field means an earlier
	 * fetch still in flight no longer matches. It runs from onCreate and again after each
	 * successful cancel.
	 */
	public void getReservations() {
		manager = MSServiceManager.getInstance();
		serviceGetReservations = new MSService(0);
		serviceGetReservations.addParam("id", loginCredential);
		manager.runGetUserReservations(serviceGetReservations, this);
	}
	
	/**
	 * Asks the server to cancel one reservation by its id_reservation. The item's id is set to
	 * loginCredential before the item is handed to runCancelReservation along with the service.
	 * Offline, only reservationRow changes and nothing is sent.
	 */
	public void cancelReservation(int position, MSStoreItem msStoreItem) {
		
		// keep the position of the current reservation to hide its cancel button later
		reservationRow = position;
		
		if (isInternetAvailable(context)) {
			
			// call API
			MSServiceManager manager = MSServiceManager.getInstance();
			serviceCancelReservation = new MSService(0);
			serviceCancelReservation.addParam("id_reservation", msStoreItem.getId_reservation());
			msStoreItem.setId(loginCredential);
			manager.runCancelReservation(serviceCancelReservation, this, msStoreItem);	
		}
		
	}
	
	@Override
	public void onServiceStarted(MSService service) {
		// Shows the loading indicator for every service this activity starts, and finishLoading in
		// onServiceSuccess hides it.
		beginLoading();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
		finishLoading();
		if (service == serviceGetReservations) {

			// The service returns MSObject items, and the double cast through List<?> reinterprets
			// the same list as MSStoreItem without copying. Each element must really be an
			// MSStoreItem, or reading it in the adapter throws ClassCastException.
			List<MSStoreItem> storeItems = (List<MSStoreItem>) (List<?>) data;
			ListView reservations_list = (ListView) findViewById(R.id.reservations_list);
			// A new adapter is built on every fetch, so the reload after a cancel replaces all
			// rows.
			ReservationsAdapter storeAdapter = new ReservationsAdapter(this, storeItems);
			reservations_list.setAdapter(storeAdapter);
			
			// if there are no items, show nothing text
			if (storeItems.size() == 0) {
				TextView noReservationsTxt = (TextView) findViewById(R.id.noReservationsTxt);
				noReservationsTxt.setVisibility(View.VISIBLE);
				reservations_list.setVisibility(View.GONE);
			}
				
		} else if (service == serviceCancelReservation) {

			/* SHOW SUCCESS DIALOG */
			Runnable ok = new Runnable() {
				@Override
				public void run() {
				}
			};
			String msg = getResources().getString(R.string.storeText12);
			View dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
			showOneBtnDialog(dialog, msg, ok, Constants.SUCCESS_DIALOG);
			
			
			// update the list now
			ListView reservations_list = (ListView) findViewById(R.id.reservations_list);
			// child views are indexed from the first visible row
			View row = reservations_list.getChildAt(reservationRow - reservations_list.getFirstVisiblePosition());
			// For example, reservationRow 7 with first visible position 5 gives child 2. A row
			// scrolled out of view gives null and is skipped, and only the reload updates it.
			if (row != null) {
				Button cancelReservationBtn = (Button) row.findViewById(R.id.cancelReservationBtn);
				// Only the visible row is restyled here. The list is then reloaded so the adapter
				// data carries the new status.
				cancelReservationBtn.setVisibility(View.INVISIBLE);
				TextView inProgressTxt = (TextView) row.findViewById(R.id.inProgressTxt);
				// Uses the same red style and storeText7 label as status "2" in the adapter.
				setDrawableBackground(inProgressTxt, R.color.red, R.color.red, 10);
				inProgressTxt.setText(getResources().getString(R.string.storeText7));
			}
			
			// reload the reservations so rebound rows show the cancelled status
			getReservations();
			
		}
	}
	
	
	
	/**
	 * Row adapter for the reservations list. Being an inner class, its click handler can call the
	 * activity's cancelReservation and dialog methods directly. It reads storeItems by index and
	 * never changes it.
	 */
	public class ReservationsAdapter extends ListDataAdapter {

		List<MSStoreItem> storeItems;
		Context context;
		LayoutInflater inflater;
		String teacherOrParent;

		public ReservationsAdapter(Context context, List<MSStoreItem> storeItems) {
			this.storeItems = storeItems;
			this.context = context;
			this.teacherOrParent = teacherOrParent;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public MSStoreItem getItem(int i) {
			return storeItems.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return storeItems.size();

		}

		/**
		 * Binds one reservation row, reusing convertView and its ViewHolder tag when the list
		 * recycles a row. Each known status sets the badge and the button visibility itself. A
		 * status other than "0", "1" or "2" leaves a recycled row's previous badge and button as
		 * they were.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final MSStoreItem storeItem = getItem(position);
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = convertView;
			ViewHolder viewHolder;
			if (convertView == null) {
				v = vi.inflate(R.layout.store_reservations_adapter, null);
				/* create a new view holder */
				viewHolder = createViewHolder(v);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			/* set text style for all textviews */
			setAllTextsStyle((ViewGroup) v, "fonts/Montserrat-Regular.otf");
			setDrawableBackground(context, viewHolder.itemImg, R.color.darkGold, R.color.transparent, 15);
			
			viewHolder.titleTxt.setText(storeItem.getTitle());
			// Price and currency are joined with no separator, so "12" and "EUR" give "12EUR".
			// StoreAdapter puts a space between them.
			viewHolder.priceTxt.setText(storeItem.getPrice() + storeItem.getCurrency());
			// A new formatter is made for each row. It shows the day without a leading zero, the
			// abbreviated month name in the device's default locale and a four-digit year.
			SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
			String date = formatter.format(storeItem.getDate_reservation());
			viewHolder.dateTxt.setText(date);
			
			// if pending
			if (storeItem.getStatus().equals("0")) {
				setDrawableBackground(context, viewHolder.inProgressTxt, R.color.darkGold, R.color.darkGold, 10);
				viewHolder.inProgressTxt.setText(context.getResources().getString(R.string.storeText6));
				viewHolder.cancelReservationBtn.setVisibility(View.VISIBLE);
			} else if (storeItem.getStatus().equals("1")) {
				setDrawableBackground(context, viewHolder.inProgressTxt, R.color.darkGreen, R.color.darkGreen, 10);
				viewHolder.inProgressTxt.setText(context.getResources().getString(R.string.storeText14));
				viewHolder.cancelReservationBtn.setVisibility(View.INVISIBLE);
			} else if (storeItem.getStatus().equals("2")) {
				setDrawableBackground(context, viewHolder.inProgressTxt, R.color.red, R.color.red, 10);
				viewHolder.inProgressTxt.setText(context.getResources().getString(R.string.storeText7));
				viewHolder.cancelReservationBtn.setVisibility(View.INVISIBLE);
			} 
			// The count is followed by a space and the storeText4 label, so 2 becomes "2 " plus
			// that label.
			viewHolder.nbrOfItemsTxt.setText(storeItem.getNumber_reservations() + " " + context.getResources().getString(R.string.storeText4));
			
			// getPhotos() must be non-null and hold at least one entry here, because get(0) below
			// is called unguarded. Only the first photo is loaded.
			setDrawableBackground(context, viewHolder.itemImg, R.color.white, R.color.darkGold, 10);
			
			/* load item Image */
			Picasso
			.with(context)
			.load(MSConfig.STATIC_BASE_URL + storeItem.getPhotos().get(0).getSrc())
			.placeholder(R.drawable.placeholderimage)
			.error(R.drawable.no_store_image)
			.transform(new RoundedTransformation(6, 3))
			.resizeDimen(R.dimen.store_image_size, R.dimen.store_image_size)
			.into(viewHolder.itemImg);
			
		
			// cancel button
			viewHolder.cancelReservationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog runs cancelReservation only on OK. position and storeItem are
					// captured at each bind, so a recycled row's button acts on the item that row
					// was last bound to.
					View dialog = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
					Runnable ok = new Runnable() {
						@Override
						public void run() {
							cancelReservation(position, storeItem);
						}
					};
					String msg = getResources().getString(R.string.storeText5);
					showTwoBtnsDialog(context, dialog, msg, ok, Constants.INFO_DIALOG);
				}
			});
			return v;
		}

		/**
		 * Looks up each child view once per inflated row, so later binds skip findViewById.
		 */
		private ViewHolder createViewHolder(View v) {

			ViewHolder viewHolder = new ViewHolder();
			/* create view holder elements */
			viewHolder.itemImg = (ImageView) v.findViewById(R.id.itemImg);
			viewHolder.titleTxt = (TextView) v.findViewById(R.id.titleTxt);
			viewHolder.priceTxt = (TextView) v.findViewById(R.id.priceTxt);
			viewHolder.inProgressTxt = (TextView) v.findViewById(R.id.inProgressTxt);
			viewHolder.dateTxt = (TextView) v.findViewById(R.id.dateTxt);
			viewHolder.nbrOfItemsTxt = (TextView) v.findViewById(R.id.nbrOfItemsTxt);
			viewHolder.storeRow = (RelativeLayout) v.findViewById(R.id.storeRow);
			viewHolder.cancelReservationBtn = (Button) v.findViewById(R.id.cancelReservationBtn);
			return viewHolder;
		}

		/**
		 * Cached row views, stored as the row's tag.
		 */
		private class ViewHolder {
			public ImageView itemImg;
			public TextView titleTxt;
			public TextView priceTxt;
			public TextView inProgressTxt;
			public TextView dateTxt;
			public TextView nbrOfItemsTxt;
			public RelativeLayout storeRow;
			public Button cancelReservationBtn;
		}
	}
	
}
