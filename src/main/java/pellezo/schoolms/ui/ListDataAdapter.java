/*
 * Abstract list adapter that keeps its rows in an ArrayList and gives subclasses shared UI
 * helpers: fonts, press feedback, round photos, a yes/no confirm dialog, styled one- and
 * two-button dialogs, and a camera-or-gallery photo picker. Subclasses still supply getView and
 * read mData, which addItem fills. The styled dialogs work on a layout the caller inflates. They
 * first give every text in it the light font through setAllTextsStyle, then override the title,
 * message and buttons with setTextStyle, so that order matters. changePhoto hands the row position
 * to the hosting activity through default shared preferences before it starts the camera or
 * gallery for a result.
 */
package pellezo.schoolms.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.utils.CircleShape;

import java.io.File;
import java.util.ArrayList;

/**
 * Abstract because BaseAdapter leaves getView to subclasses; getCount, getItem and getItemId here
 * all read mData.
 */
public abstract class ListDataAdapter extends BaseAdapter {

	public Context context;
	protected Typeface mTf;
	/**
	 * Row objects in display order; getItem returns them as Object, so callers cast back to the
	 * type they added.
	 */
	protected ArrayList<Object> mData = new ArrayList<Object>();

	/**
	 * Appends at the end and notifies observers so an attached list redraws with the new row.
	 */
	public void addItem(final Object item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(final int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so an id names a slot, not a particular row object.
		return position;
	}

	/**
	 * Both credential getters read the same private preferences file, "ActivityPREF".
	 */
	public SharedPreferences getSharedPrefs(Context c) {
		return c.getSharedPreferences("ActivityPREF",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing has been stored under this key; teachers use a separate key, so
	 * both logins can be kept at once.
	 */
	public String getParentLoginCredential(Context c) {
		return getSharedPrefs(c).getString("loginCredential", null);
	}

	public String getTeacherLoginCredential(Context c) {
		return getSharedPrefs(c).getString("loginCredentialTeacher", null);
	}

	/**
	 * c must be an Activity, because it is cast to one to start the camera or gallery; a is used
	 * only for the permission request.
	 */
	public void changePhoto(final Activity a, final Context c,
			final ImageView image, final int position) {

		int permission = ActivityCompat.checkSelfPermission(
				c,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Without write permission it asks for both read and write with request code 2 and shows
		// no chooser, so the user has to start changePhoto again after granting.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(a, PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		} else {
			final CharSequence[] items = {
					c.getResources().getString(R.string.studentsText5),
					c.getResources().getString(R.string.studentsText6),
					c.getResources().getString(R.string.studentsText7) };

			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(R.string.studentsText4);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Options are matched by their localized text, so the three strings must
					// differ from one another.
					if (items[item].equals(c.getResources().getString(
							R.string.studentsText5))) {
						// Camera capture comes back to the activity with request code 0.
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The ImageView must carry a tag, or toString on a null tag throws a
						// NullPointerException.
						intent.putExtra("position", image.getTag().toString());
						// commit writes synchronously before the activity starts, so the result
						// handler can read the row position from default preferences; "source" is
						// reset to null each time.
						PreferenceManager.getDefaultSharedPreferences(c)
								.edit().putInt("position", position).commit();
						PreferenceManager.getDefaultSharedPreferences(c).edit()
								.putString("source", null).commit();
						((Activity) c).startActivityForResult(intent, 0);
					} else if (items[item].equals(c.getResources().getString(
							R.string.studentsText6))) {
						// Gallery pick goes through a chooser and comes back with request code 1.
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						intent.putExtra("position", image.getTag().toString());
						PreferenceManager.getDefaultSharedPreferences(c)
								.edit().putInt("position", position).commit();
						PreferenceManager.getDefaultSharedPreferences(c).edit()
								.putString("source", null).commit();
						((Activity) c).startActivityForResult(
								Intent.createChooser(intent, "Select File"), 1);
					} else if (items[item].equals(c.getResources().getString(
							R.string.studentsText7))) {
						// Cancel only closes the dialog; nothing is started and the preferences
						// are left untouched.
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}
	}

	/** Recursive function to set the right font to every TextView in the page **/

	public void setAllTextsStyle(ViewGroup containerView, String font) {
		Typeface typeFace;
		int N;

		// A null container is a no-op; children are visited in order, going depth first into
		// nested groups.
		if (containerView != null) {
			N = containerView.getChildCount();
			for (int i = 0; i < N; i++) {
				View view = containerView.getChildAt(i);
				if (view instanceof ViewGroup || view instanceof ListView)
					setAllTextsStyle((ViewGroup) view, font);
				else if (view instanceof TextView) {
					// createFromAsset loads the font from assets again for every view; a path
					// missing from assets makes it throw.
					typeFace = Typeface.createFromAsset(view.getContext()
							.getAssets(), font);
					TextView txt = (TextView) view;
					txt.setTypeface(typeFace);
				} else if (view instanceof Button) {
					typeFace = Typeface.createFromAsset(view.getContext()
							.getAssets(), font);
					Button button = (Button) view;
					button.setTypeface(typeFace);
				} else if (view instanceof EditText) {
					typeFace = Typeface.createFromAsset(view.getContext()
							.getAssets(), font);
					EditText editText = (EditText) view;
					editText.setTypeface(typeFace);
				} else if (view instanceof RadioButton) {
					typeFace = Typeface.createFromAsset(view.getContext()
							.getAssets(), font);
					RadioButton radioButton = (RadioButton) view;
					radioButton.setTypeface(typeFace);
				}
			}
		}
	}

	/**
	 * Single-view version of setAllTextsStyle; null or non-text views are left unchanged because
	 * every instanceof test fails.
	 */
	public void setTextStyle(View view, String font) {
		Typeface typeFace;
		if (view instanceof TextView) {
			typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
					font);
			TextView txt = (TextView) view;
			txt.setTypeface(typeFace);
		} else if (view instanceof Button) {
			typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
					font);
			Button button = (Button) view;
			button.setTypeface(typeFace);
		} else if (view instanceof EditText) {
			typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
					font);
			EditText editText = (EditText) view;
			editText.setTypeface(typeFace);
		} else if (view instanceof RadioButton) {
			typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
					font);
			RadioButton radioButton = (RadioButton) view;
			radioButton.setTypeface(typeFace);
		}
	}

	/** To handle the GUI of the clicked button **/

	public static void buttonEffect(View button) {
		// The listener returns false, so the touch is not consumed and the button's own click
		// listener still fires.
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// A new fade from full to 10% opacity starts on every touch event received, moves
				// included.
				AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
				v.startAnimation(buttonClick);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Tints the background on press and clears it on release; the view must have a
					// background or this throws.
					v.getBackground().setColorFilter(0xe0f47521,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				return false;
			}
		});
	}

	protected void setPictureToImage(ImageView image, String picturePath,
			Bitmap defaultImage) {

		// Tracks whether the file path produced a usable round bitmap, so the default image is
		// used only as a fallback.
		boolean pictureRetrieved = false;
		Bitmap b;
		CircleShape circleShape = new CircleShape();

		if (picturePath != null) {
			// The file is decoded scaled to CircleShape.desiredWidth by desiredHeight, then
			// cropped to a circle.
			Bitmap bt = CircleShape.decodeFile(new File(picturePath),
					CircleShape.desiredWidth, CircleShape.desiredHeight);
			b = circleShape.getCircleBitmap(bt);
			if (b != null) {
				pictureRetrieved = true;
				image.setImageBitmap(b);
			}
		}

		// Runs when the path is null or decoding or cropping gave null; if defaultImage is also
		// null, the ImageView keeps its previous bitmap, which in a recycled row is another item's
		// photo.
		if (pictureRetrieved == false && defaultImage != null) {
			b = circleShape.getCircleBitmap(defaultImage);
			if (b != null) {
				image.setImageBitmap(b);
			}
		}

	}

	protected void showDialogThenRunFct(Context c, String msgStr,
			final Runnable ok) {

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// Not cancelable, so back or an outside touch cannot close it; only Yes, which runs ok, or
		// No closes it.
		builder.setMessage(msgStr)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ok.run();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * dialogType picks the title and colour: 0 error, 1 success, 2 info, 3 welcome; any other value
	 * keeps the layout's own title.
	 */
	public void showOneBtnDialog(final Context context, View dialog, String msg,
			final Runnable ok, int dialogType) {

		// The dialog view must contain dialog, okBtn, dialog_title and dialog_msg, or the casts
		// and calls below fail.
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setView(dialog);

		/** Styling Dialog **/

		LinearLayout base_layout = (LinearLayout) dialog.findViewById(R.id.dialog);
		setAllTextsStyle(base_layout, "fonts/Montserrat-Light.otf");
		// The root background must be a GradientDrawable; it is changed in place, giving rounded
		// light-gray corners with radius 25.
		GradientDrawable b = (GradientDrawable) base_layout.getBackground();
		b.setStroke(1, ContextCompat.getColor(context, R.color.lightGray));
		b.setCornerRadius(25);
		b.setColor(ContextCompat.getColor(context, R.color.lightGray));

		Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
		setTextStyle(okBtn, "fonts/Montserrat-Bold.otf");
		buttonEffect(okBtn);

		GradientDrawable bt = (GradientDrawable) okBtn.getBackground();
		bt.setCornerRadius(3);

		TextView txt_title = (TextView) dialog.findViewById(R.id.dialog_title);
		setTextStyle(txt_title, "fonts/Montserrat-Regular.otf");

		// Sets the title text and colour, and the OK button uses that same colour for fill and
		// border.
		switch (dialogType) {

		case Constants.ERROR_DIALOG: // Error Dialog
			txt_title.setText(context.getResources().getString(R.string.error));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.red));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.red));
			bt.setColor(ContextCompat.getColor(context, R.color.red));
			break;

		case Constants.SUCCESS_DIALOG: // Success Dialog
			txt_title.setText(context.getResources().getString(R.string.success));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.darkGreen));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.darkGreen));
			bt.setColor(ContextCompat.getColor(context, R.color.darkGreen));
			break;

		case Constants.INFO_DIALOG: // Informative Dialog
			txt_title.setText(context.getResources().getString(R.string.info));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.lightBlue));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.lightBlue));
			bt.setColor(ContextCompat.getColor(context, R.color.lightBlue));
			break;

		case Constants.WELCOME_DIALOG: // Welcome Dialog
			txt_title.setText(context.getResources().getString(R.string.welcome));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.darkGold));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.darkGold));
			bt.setColor(ContextCompat.getColor(context, R.color.darkGold));
			break;
		}

		TextView message = (TextView) dialog.findViewById(R.id.dialog_msg);
		setTextStyle(message, "fonts/Montserrat-Light.otf");

		message.setText(msg);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ok runs before the dialog closes, so it can still read the dialog's views.
				ok.run();
				ad.dismiss();
			}
		});

		ad.show();
	}

	/**
	 * Same styling as showOneBtnDialog, but the root must be a PercentRelativeLayout, a cancel
	 * button is added, and only types 0 to 2 are styled; 3 keeps the layout's own title.
	 */
	public void showTwoBtnsDialog(final Context context, View dialog, String msg,
			final Runnable ok, int dialogType) {

		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setView(dialog);

		/** Styling Dialog **/

		PercentRelativeLayout base_layout = (PercentRelativeLayout) dialog
				.findViewById(R.id.dialog);
		setAllTextsStyle(base_layout, "fonts/Montserrat-Light.otf");
		GradientDrawable b = (GradientDrawable) base_layout.getBackground();
		b.setStroke(1, ContextCompat.getColor(context, R.color.lightGray));
		b.setCornerRadius(25);
		b.setColor(ContextCompat.getColor(context, R.color.lightGray));

		Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
		setTextStyle(okBtn, "fonts/Montserrat-Bold.otf");
		buttonEffect(okBtn);

		GradientDrawable bt = (GradientDrawable) okBtn.getBackground();
		bt.setCornerRadius(3);

		TextView txt_title = (TextView) dialog.findViewById(R.id.dialog_title);
		setTextStyle(txt_title, "fonts/Montserrat-Regular.otf");

		switch (dialogType) {

		case Constants.ERROR_DIALOG: // Error Dialog
			txt_title.setText(context.getResources().getString(R.string.error));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.red));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.red));
			bt.setColor(ContextCompat.getColor(context, R.color.red));
			break;

		case Constants.SUCCESS_DIALOG: // Success Dialog
			txt_title.setText(context.getResources().getString(R.string.success));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.darkGreen));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.darkGreen));
			bt.setColor(ContextCompat.getColor(context, R.color.darkGreen));
			break;

		case Constants.INFO_DIALOG: // Informative Dialog
			txt_title.setText(context.getResources().getString(R.string.info));
			txt_title.setTextColor(ContextCompat.getColor(context, R.color.lightBlue));
			bt.setStroke(1, ContextCompat.getColor(context, R.color.lightBlue));
			bt.setColor(ContextCompat.getColor(context, R.color.lightBlue));
			break;
		}

		TextView message = (TextView) dialog.findViewById(R.id.dialog_msg);
		setTextStyle(message, "fonts/Montserrat-Light.otf");

		message.setText(msg);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok.run();
				// cancel, unlike dismiss, also fires any cancel listener set on the dialog.
				ad.cancel();
			}
		});

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		setTextStyle(cancelBtn, "fonts/Montserrat-Bold.otf");
		buttonEffect(cancelBtn);

		// The cancel button always gets a dark-gray fill and border, whatever the dialog type.
		GradientDrawable c = (GradientDrawable) cancelBtn.getBackground();
		c.setStroke(1, ContextCompat.getColor(context, R.color.darkGray));
		c.setCornerRadius(3);
		c.setColor(ContextCompat.getColor(context, R.color.darkGray));

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without running ok.
				ad.dismiss();
			}
		});

		ad.show();
	}

	/**
	 * bg and border are colour resource ids that are resolved through ContextCompat, not raw
	 * colour values; the stroke is always 1 pixel wide.
	 */
	public void setDrawableBackground(Context context, View v, int bg,
			int border, int radius) {
		GradientDrawable bt = (GradientDrawable) v.getBackground();
		bt.setColor(ContextCompat.getColor(context, bg));
		bt.setStroke(1, ContextCompat.getColor(context, border));
		bt.setCornerRadius(radius);
	}

	/** Local static **/

	private static final int REQUEST_EXTERNAL_STORAGE = 2;
	/**
	 * The results of this request come back with code 2, which differs from the result codes 0 and
	 * 1 that changePhoto uses.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
}
