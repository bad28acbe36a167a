/*
 * Shows one store item to an administrator, with its reservations, and lets the administrator
 * delete the item or confirm or cancel each pending reservation. The item either arrives as a
 * serialized extra or, when the screen is opened from a notification, is named by notification
 * parameters and fetched from the server. Each request goes through the shared service manager
 * with this activity as listener. The three callbacks below tell responses apart by comparing the
 * service object against the fields that hold the latest request of each kind. The adapter and the
 * activity share one reservations list, so a status written into it appears once the adapter is
 * notified.
 */
package pellezo.schoolms.ui.common.storeActivity;

import pellezo.schoolms.services.MSConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.model.store.MSStoreReservation;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.RestError;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdminStoreDetailsActivity extends BaseActivity {
	/**
	 * True when opened from a remote notification; it decides which notification id is sent as the
	 * item id.
	 */
	boolean remoteNotif;
	TextView countTxt;
	MSStoreItem storeItem;
	List<MSStoreReservation> reservations;
	String loginCredential;
	/**
	 * Index of the reservation whose confirm or cancel was accepted; the status-change success
	 * callback writes newStatus into that entry.
	 */
	int selectedReservation;
	/**
	 * Position of the item in the caller's list, read from the intent (0 if absent) and handed
	 * back in the result after a deletion.
	 */
	int position;
	AdminReservationsAdapter adapter;
	MSServiceManager manager;
	/**
	 * Each field holds the latest request of its kind, so onServiceStarted, onServiceSuccess and
	 * onServiceFailed can match a callback to its request by reference.
	 */
	MSService changeReservationStatusService, getItemDetailsService,
			getReservationsService, serviceDeleteItem;
	/**
	 * Status sent in the latest change request ("1" from the confirm button, "2" from the cancel
	 * button); read back on success to pick the message and update the row.
	 */
	String newStatus;
	MSNotifParams notifParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_details_admin);
		LinearLayout layout = (LinearLayout) findViewById(R.id.store_details_layout);
		setAllTextsStyle(layout, "fonts/Montserrat-Regular.otf");
		Intent intent = getIntent();
		storeItem = (MSStoreItem) intent.getSerializableExtra("storeItem");
		position = intent.getIntExtra("position", 0);
		notifParams = (MSNotifParams) intent
				.getSerializableExtra("notifParams");
		remoteNotif = intent.getBooleanExtra("remoteNotif", false);
		TextView textTitle = (TextView) this.findViewById(R.id.title);
		textTitle.setText(R.string.acceuilText4);
		// The back label is only set when the screen was not opened from a notification.
		if (notifParams == null) {
			TextView textBack = (TextView) this.findViewById(R.id.back);
			textBack.setText(R.string.acceuilText4);
		}
		loginCredential = this.getTeacherLoginCredential();
		// A passed item is shown at once; without one its details are requested. Reservations are
		// requested in both cases.
		if (storeItem != null)
			fillItemDetails(storeItem);
		else
			getItemDetails();
		getItemReservations();

	}

	/**
	 * The stock count is a string, so only the exact value "0" marks the item out of stock and
	 * reveals the out-of-stock label instead of a number. The first photo's relative path is
	 * joined to the static base URL, so the item needs at least one photo; Picasso shows a
	 * placeholder while loading and a fallback image on error.
	 */
	public void fillItemDetails(MSStoreItem storeItem) {
		if (storeItem.getNumber_items().equals("0")) {
			outOfStock = true;
			TextView outOfstockTxt = (TextView) this
					.findViewById(R.id.outOfstockTxt);
			outOfstockTxt.setVisibility(View.VISIBLE);
		} else {
			TextView stockTxt = (TextView) this.findViewById(R.id.stockTxt);
			stockTxt.setText(storeItem.getNumber_items());
		}
		ImageView itemImg = (ImageView) this.findViewById(R.id.itemImg);
		Picasso.with(this)
				.load(MSConfig.STATIC_BASE_URL
						+ storeItem.getPhotos().get(0).getSrc())
				.placeholder(R.drawable.placeholderimage)
				.error(R.drawable.no_store_image).into(itemImg);
		TextView titleTxt = (TextView) this.findViewById(R.id.titleTxt);
		titleTxt.setText(storeItem.getTitle());
		TextView priceTxt = (TextView) this.findViewById(R.id.priceTxt);
		priceTxt.setText(storeItem.getPrice() + " "
				+ storeItem.getCurrency());
		TextView dateTxt = (TextView) this.findViewById(R.id.dateTxt);
		// Creation date as unpadded day, short month name and four-digit year, placed after the
		// storeText13 prefix.
		String date = new SimpleDateFormat("d MMM yyyy")
				.format(storeItem.getDate_creation());
		dateTxt.setText(getResources().getString(R.string.storeText13)+date);
		TextView descriptionTxt = (TextView) this.findViewById(R.id.descriptionTxt);
		descriptionTxt.setText(storeItem.getDescription());
		

	}

	// Delete item
	public void deleteItem(View v) {
		// Takes a View so it can serve as a click handler; it only asks for confirmation, and the
		// request runs from the dialog's OK action.
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.two_buttons_dialog, null);
		Runnable ok = new Runnable() {

			@Override
			public void run() {
				deleteItem();

			}
		};
		String msg = this.getResources().getString(R.string.deleteItem);
		showTwoBtnsDialog(view, msg, ok, Constants.INFO_DIALOG);

	}

	/**
	 * Sends the delete request and does nothing without a connection. The item id is the
	 * notification's id_store_item for a remote notification, the notification's id for a local
	 * one, and the passed item's id otherwise; the other two request builders use the same rule.
	 * The login credential goes along as "id".
	 */
	public void deleteItem() {
		if (this.isInternetAvailable(context)) {
			manager = MSServiceManager.getInstance();
			serviceDeleteItem = new MSService(0);
			if(notifParams!=null)
				serviceDeleteItem.addParam("id_item", remoteNotif ? notifParams.getId_store_item() : notifParams.getId());
			else
				serviceDeleteItem.addParam("id_item", storeItem.getId_store_item());
			serviceDeleteItem.addParam("id", loginCredential);
			manager.runDeleteStoreItem(serviceDeleteItem, this);

		}
	}

	/**
	 * Requests the item's reservations; the response reaches onServiceSuccess as a list whose
	 * first store item carries them.
	 */
	public void getItemReservations() {
		if (this.isInternetAvailable(context)) {
			manager = MSServiceManager.getInstance();
			getReservationsService = new MSService(0);
			if(notifParams!=null){
				if(remoteNotif)
					getReservationsService.addParam("id_item",
							notifParams.getId_store_item());
				else
					getReservationsService.addParam("id_item",
							notifParams.getId());
			}
			else
				getReservationsService.addParam("id_item",
						storeItem.getId_store_item());
			getReservationsService.addParam("id", loginCredential);
			manager.runGetItemReservations(getReservationsService, this);

		}
	}

	/**
	 * Requests the item details; the response is only displayed when notifParams is set.
	 */
	public void getItemDetails() {
		if (this.isInternetAvailable(context)) {
			manager = MSServiceManager.getInstance();
			getItemDetailsService = new MSService(0);
			if(notifParams!=null){
				if(remoteNotif)
					getItemDetailsService.addParam("id_item",
							notifParams.getId_store_item());
				else
					getItemDetailsService.addParam("id_item",
							notifParams.getId());
			}
			else
				getItemDetailsService.addParam("id_item",
						storeItem.getId_store_item());
			getItemDetailsService.addParam("id", loginCredential);
			manager.runGetItemDetails(getItemDetailsService, this);

		}
	}

	/**
	 * Stores the requested status before sending so the success callback can apply it. The body
	 * object carries the credential as its id together with the new status.
	 */
	public void changeReservationStatus(String id_reservation, String status) {
		if (this.isInternetAvailable(context)) {
			newStatus = status;
			manager = MSServiceManager.getInstance();
			changeReservationStatusService = new MSService(0);
			changeReservationStatusService.addParam("id_reservation",
					id_reservation);
			changeReservationStatusService.addParam("id", loginCredential);
			MSStoreReservation reservation = new MSStoreReservation();
			reservation.setId(loginCredential);
			reservation.setStatus(status);
			manager.runChangeReservationStatus(changeReservationStatusService,
					this, reservation);

		}

	}

	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,
			Response response) {
		ListView reservations_list = (ListView) this
				.findViewById(R.id.reservations_list);
		// Only status changes and deletions show a loading indicator (see onServiceStarted), so
		// only they close it here.
		if (service == changeReservationStatusService
				|| service == serviceDeleteItem) {
			finishLoading();
		}
		// After a deletion, dismissing the success dialog returns RESULT_OK with the item position
		// to the caller and closes the screen.
		if (service == serviceDeleteItem) {
			Runnable ok = new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					setResult(Activity.RESULT_OK, intent);
					finish();

				}
			};
			LayoutInflater inflater = this.getLayoutInflater();
			View view = inflater.inflate(R.layout.one_button_dialog, null);
			String msg = getResources().getString(R.string.itemDeleted);
			showOneBtnDialog(view, msg, ok, Constants.SUCCESS_DIALOG);

		} else {
			if (service == getReservationsService) {
				// The response arrives typed as MSObject; the double cast reinterprets the list as
				// store items without checking its elements.
				List<MSStoreItem> storeItems = (List<MSStoreItem>) (Object) data;

				if (storeItems != null && storeItems.size() != 0) {
					MSStoreItem item = storeItems.get(0);
					reservations = item.getReservations();
					// Example: 3 reservations at density 2.0 give 3 * 100 * 2.0 = 600 px. This is
					// tall enough for every row, so the surrounding ScrollView does the scrolling.
					// The list stays anchored below its title.
					final float scale = getResources().getDisplayMetrics().density;
					// each reservation row is 100dp high
					int dpHeightInPx = (int) (reservations.size()
							* 100 * scale);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, dpHeightInPx);
					params.addRule(RelativeLayout.BELOW, R.id.listTitle);
					reservations_list.setLayoutParams(params);
					adapter = new AdminReservationsAdapter(this, reservations);
					reservations_list.setAdapter(adapter);
					ScrollView scroll = (ScrollView) this
							.findViewById(R.id.scroll);
					// Returns the page to the top once the list is filled.
					scroll.smoothScrollTo(0, 0);
				} else if (storeItems == null || storeItems.size() == 0) {
					// A missing or empty response hides the list and its title and shows the
					// no-reservations text instead.
					TextView noReservationsTxt = (TextView) findViewById(R.id.noReservationsTxt);
					noReservationsTxt.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.listTitle))
							.setVisibility(View.GONE);
					reservations_list.setVisibility(View.GONE);
				}
			} else if (service == changeReservationStatusService) {

				// The row is updated only when the user dismisses the dialog, not when the
				// response arrives.
				Runnable ok = new Runnable() {

					@Override
					public void run() {
						reservations.get(selectedReservation).setStatus(
								newStatus);
						adapter.notifyDataSetChanged();

					}
				};
				String msg = "";
				LayoutInflater inflater = AdminStoreDetailsActivity.this
						.getLayoutInflater();
				View view = inflater.inflate(R.layout.one_button_dialog, null);
				// Any other status leaves the message empty.
				if (newStatus.equals("1"))
					msg = getResources().getString(R.string.confirmedItem);
				else if (newStatus.equals("2"))
					msg = getResources().getString(R.string.canceledItem);
				showOneBtnDialog(view, msg, ok, Constants.INFO_DIALOG);

			} else if (service == getItemDetailsService) {
				List<MSStoreItem> storeItems = (List<MSStoreItem>) (Object) data;
				if (storeItems != null && storeItems.size() != 0) {
					MSStoreItem item = storeItems.get(0);
					// Details fetched here are displayed only in the notification case; otherwise
					// the passed item was already shown in onCreate.
					if (notifParams != null)
						fillItemDetails(item);

				}
			}

		}

	}

	@Override
	public void onServiceStarted(MSService service) {
		if (service == changeReservationStatusService
				|| service == serviceDeleteItem) {
			beginLoading();
		}

	}

	@Override
	public void onServiceFailed(MSService service, RetrofitError error) {
		// Closes the indicator for the same two request kinds, then shows an error dialog for any
		// failed request. If RestError can read a body from the error, its error_str is shown;
		// otherwise the Retrofit error's own message is used. The dialogs' OK actions do nothing
		// more.
		if (service == changeReservationStatusService
				|| service == serviceDeleteItem) {
			finishLoading();
		}
		RestError retrofitError = RestError.of(error);
		if (retrofitError != null) {
			Runnable ok = new Runnable() {

				@Override
				public void run() {
				}
			};
			LayoutInflater inflater = this.getLayoutInflater();
			View view = inflater.inflate(R.layout.one_button_dialog, null);
			showOneBtnDialog(view, retrofitError.error_str, ok, Constants.ERROR_DIALOG);
		} else {
			Runnable ok = new Runnable() {

				@Override
				public void run() {
				}
			};

			String msg = error.getMessage();
			LayoutInflater inflater = this.getLayoutInflater();
			View view = inflater.inflate(R.layout.one_button_dialog, null);
			showOneBtnDialog(view, msg, ok, Constants.ERROR_DIALOG);

		}

	}

	/**
	 * Set to true by fillItemDetails when the stock count is "0".
	 */
	Boolean outOfStock = false;
	/**
	 * Set to the activity itself when the instance is built; the request methods pass it to
	 * isInternetAvailable.
	 */
	Context context = this;

	/**
	 * Adapter for the reservation rows. It keeps the list reference it was given, which is the
	 * activity's list, so a status the activity writes appears after notifyDataSetChanged.
	 */
	public class AdminReservationsAdapter extends ListDataAdapter {
		List<MSStoreReservation> reservations;
		Context context;
		String teacherOrParent;

		public AdminReservationsAdapter(Context context,
				List<MSStoreReservation> reservations) {
			this.reservations = reservations;
			this.context = context;

		}

		@Override
		public MSStoreReservation getItem(int position) {
			return reservations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public int getCount() {
			return reservations.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MSStoreReservation reservation = getItem(position);
			ViewHolder holder = null;
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Rows are recycled: a view is inflated and tagged with a new ViewHolder only when
			// none is supplied; otherwise the stored holder is reused.
			if (convertView == null) {

				convertView = vi.inflate(R.layout.store_reservations_admin_adapter, null);
				holder = createViewHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			ViewGroup group = (ViewGroup) convertView;
			// The font is applied on every bind, including recycled rows.
			setAllTextsStyle(group, "fonts/Montserrat-Regular.otf");
			holder.titleTxt.setText(reservation.getName());
			holder.countTxt.setText(reservation.getNumber_reservations() + " "
					+ context.getResources().getString(R.string.storeText4));
			String date = new SimpleDateFormat("d MMM yyyy")
					.format(reservation.getDate_reservation());
			holder.dateTxt.setText(date);
			// Status "0" shows both buttons; "1" and "2" hide them and colour the status label
			// green or red. Each branch sets button visibility because a recycled row may still
			// show another status's state. Any other status leaves the views as they were last
			// set.
			if (reservation.getStatus().equals("0")) {
				holder.statusTxt.setText(context.getResources().getString(
						R.string.storeText6));
				holder.confirmBtn.setVisibility(View.VISIBLE);
				holder.cancelBtn.setVisibility(View.VISIBLE);
				setDrawableBackground(context, holder.statusTxt,
						R.color.darkGold, R.color.darkGold, 15);
				setDrawableBackground(context, holder.confirmBtn,
						R.color.transparent, R.color.darkGreen, 15);
				setDrawableBackground(context, holder.cancelBtn,
						R.color.transparent, R.color.red, 15);
			} else if (reservation.getStatus().equals("1")) {
				setDrawableBackground(context, holder.statusTxt,
						R.color.darkGreen, R.color.darkGreen, 15);
				holder.statusTxt.setText(context.getResources().getString(
						R.string.storeText14));
				holder.confirmBtn.setVisibility(View.INVISIBLE);
				holder.cancelBtn.setVisibility(View.INVISIBLE);
			} else if (reservation.getStatus().equals("2")) {
				setDrawableBackground(context, holder.statusTxt, R.color.red,
						R.color.red, 15);
				holder.statusTxt.setText(context.getResources().getString(
						R.string.storeText7));
				holder.confirmBtn.setVisibility(View.INVISIBLE);
				holder.cancelBtn.setVisibility(View.INVISIBLE);

			}
			// Listeners are set again on every bind so they capture this row's reservation and
			// position, not those of the view's earlier use.
			holder.confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater inflater = AdminStoreDetailsActivity.this
							.getLayoutInflater();
					View view = inflater.inflate(R.layout.two_buttons_dialog,
							null);
					Runnable ok = new Runnable() {

						@Override
						public void run() {
							// Sends status "1" and records the row position for the success
							// callback to update.
							changeReservationStatus(reservation
									.getId_reservation(), "1");
							selectedReservation = position;

						}
					};
					String msg = AdminStoreDetailsActivity.this.getResources()
							.getString(R.string.confirmReservation);
					showTwoBtnsDialog(context, view, msg, ok, Constants.INFO_DIALOG);

				}
			});
			holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater inflater = AdminStoreDetailsActivity.this
							.getLayoutInflater();
					View view = inflater.inflate(R.layout.two_buttons_dialog,
							null);
					Runnable ok = new Runnable() {

						@Override
						public void run() {
							// Sends status "2" and records the row position for the success
							// callback to update.
							changeReservationStatus(reservation
									.getId_reservation(), "2");
							selectedReservation = position;

						}
					};
					String msg = AdminStoreDetailsActivity.this.getResources()
							.getString(R.string.cancelReservation);
					showTwoBtnsDialog(context, view, msg, ok, Constants.INFO_DIALOG);

				}
			});
			return convertView;
		}

		/**
		 * Looks up the row's children once per inflated view so later binds skip findViewById.
		 */
		private ViewHolder createViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.titleTxt = (TextView) v.findViewById(R.id.titleTxt);
			holder.countTxt = (TextView) v.findViewById(R.id.countTxt);
			holder.statusTxt = (TextView) v.findViewById(R.id.statusTxt);
			holder.dateTxt = (TextView) v.findViewById(R.id.dateTxt);
			holder.confirmBtn = (Button) v.findViewById(R.id.confirmBtn);
			holder.cancelBtn = (Button) v.findViewById(R.id.cancelBtn);		
			return holder;

		}

		private class ViewHolder {

			public TextView titleTxt, statusTxt, dateTxt, countTxt;
			public Button cancelBtn, confirmBtn;
			
		}
	}

}
