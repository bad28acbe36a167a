/*
 * Binds store items to rows of the store list, showing title, price, availability, creation date
 * and first photo. Rows are recycled through a ViewHolder kept in the view's tag. When
 * teacherOrParent is "admin", a row tap starts AdminStoreDetailsActivity for a result with request
 * code 0 and the row's position, so the host can drop the item. Other roles get
 * StoreDetailsActivity without a result. The list is held by reference, so the owner edits it and
 * then calls notifyDataSetChanged.
 */
package pellezo.schoolms.ui.common.storeActivity;

import pellezo.schoolms.services.MSConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.RoundedTransformation;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class StoreAdapter extends ListDataAdapter {

	List<MSStoreItem> storeItems;
	Context context;
	LayoutInflater inflater;
	String loginCredential;
	String teacherOrParent;

	/**
	 * context must be an Activity for the admin path, since the click handler casts it to start
	 * for a result.
	 */
	public StoreAdapter(Context context, List<MSStoreItem> storeItems, String loginCredential, String teacherOrParent) {
		this.storeItems = storeItems;
		this.context = context;
		this.loginCredential = loginCredential;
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
	 * Fonts are applied only when a row is first inflated, because recycled rows already carry
	 * them.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MSStoreItem storeItem = getItem(position);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		ViewHolder viewHolder;
		if (convertView == null) {
			v = vi.inflate(R.layout.store_adapter, null);
			/* create a new view holder */
			viewHolder = createViewHolder(v);
			v.setTag(viewHolder);
			/* set text style for all textviews */
			setAllTextsStyle((ViewGroup) v, "fonts/Montserrat-Regular.otf");

		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		setDrawableBackground(context, viewHolder.itemImg, R.color.transparent, R.color.gray, 15);
		viewHolder.titleTxt.setText(storeItem.getTitle());
		// For example, "12" and "EUR" give "12 EUR".
		viewHolder.priceTxt.setText(storeItem.getPrice() + " " + storeItem.getCurrency());
		// getNumber_items() must be a decimal integer string, or parseInt throws
		// NumberFormatException. Above zero shows storeText1 in green, and zero or less shows
		// storeText2 in red. Both branches set text and colour, so a recycled row never keeps the
		// old state.
		if (Integer.parseInt(storeItem.getNumber_items()) > 0) {
			viewHolder.availableTxt.setText(context.getResources().getString(R.string.storeText1));
			viewHolder.availableTxt.setTextColor(ContextCompat.getColor(context, R.color.darkGreen));
		} else {
			viewHolder.availableTxt.setText(context.getResources().getString(R.string.storeText2));
			viewHolder.availableTxt.setTextColor(ContextCompat.getColor(context, R.color.red));
			
		}
		
		// Pattern shows the day without a leading zero, the abbreviated month name in the default
		// locale and a four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
		String date = formatter.format(storeItem.getDate_creation());
		viewHolder.dateTxt.setText(date);
		
		/* load item Image */
		if(storeItem.getPhotos() != null) {

			// A non-null photo list must hold at least one entry for get(0). Picasso shows the
			// placeholder while loading and the no-image drawable if the load fails.
			Picasso
		    .with(context)
		    .load(MSConfig.STATIC_BASE_URL + storeItem.getPhotos().get(0).getSrc())
		    .placeholder(R.drawable.placeholderimage)
		    .error(R.drawable.no_store_image)
		    .transform(new RoundedTransformation(6, 3))
		    .resizeDimen(R.dimen.store_image_size, R.dimen.store_image_size)
		    .centerCrop()
		    .into(viewHolder.itemImg);
		    		
		} else {
		    viewHolder.itemImg.setImageResource(R.drawable.no_store_image);
		}
		
		/* open item details Activity */
		viewHolder.storeRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// if this is the admin
				if (teacherOrParent != null && teacherOrParent.equals("admin")) {
					// open the admin store activity with the item
					Intent intent = new Intent(context, AdminStoreDetailsActivity.class);
					// the position comes back on deletion to remove the item from the list
					intent.putExtra("position", position);
					intent.putExtra("storeItem", storeItem);
					intent.putExtra("loginCredential", loginCredential);
					intent.putExtra("teacherOrParent", teacherOrParent);
					((Activity)context).startActivityForResult(intent, 0);
				} else {
					// Non-admin roles, including a null role, open the plain details screen with
					// no result.
					Intent intent = new Intent(context, StoreDetailsActivity.class);
					intent.putExtra("storeItem", storeItem);
					intent.putExtra("loginCredential", loginCredential);
					intent.putExtra("teacherOrParent", teacherOrParent);
					context.startActivity(intent);
				}
			}
		});

		return v;
	}

	/**
	 * Looks up each child view once per inflated row, so later binds reuse them.
	 */
	private ViewHolder createViewHolder(View v) {

		ViewHolder viewHolder = new ViewHolder();
		/* create view holder elements */
		viewHolder.itemImg = (ImageView) v.findViewById(R.id.itemImg);
		viewHolder.titleTxt = (TextView) v.findViewById(R.id.titleTxt);
		viewHolder.priceTxt = (TextView) v.findViewById(R.id.priceTxt);
		viewHolder.availableTxt = (TextView) v.findViewById(R.id.availableTxt);
		viewHolder.storeRow = (RelativeLayout) v.findViewById(R.id.storeRow);
		viewHolder.dateTxt = (TextView) v.findViewById(R.id.dateTxt);
		return viewHolder;
	}

	/**
	 * Static, so it keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public ImageView itemImg;
		public TextView titleTxt;
		public TextView priceTxt;
		public TextView availableTxt;
		public RelativeLayout storeRow;
		public TextView dateTxt;
	}
}
