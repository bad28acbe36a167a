package pellezo.schoolms.ui.parent.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.registrationActivity.SMSRegistrationActivity;

import java.util.List;

/**
 * This activity is used to Send the registration Code to the entered phone
 * number by the parent
 **/

public class ParentSMSRegistrationActivity extends SMSRegistrationActivity {

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This is set before super.onCreate so the base class can use the next screen while it
		// sets up.
		nextClassActivity = ParentRegistrationActivity.class;

		super.onCreate(savedInstanceState);
	}

	// run the service that sends the sms to the parent
	@Override
	public void runService(String telNumber) {

		// test if the user is connected to the internet before sending
		// the sms
		if (isInternetAvailable(context)) {

			// if the user is connected to the internet
			MSParent msParent = new MSParent();
			// Whitespace is removed here in the same way as in the validation step, so both
			// requests carry the same number.
			msParent.setTel_number(telNumber.replaceAll("\\s+", ""));

			manager.runCreateParentService(serviceRegistration, this, msParent);
		}
	}

	// Parent specific message
	@Override
	public void setMessage(TextView textMessage) {

		textMessage.setText(R.string.registerText1);
	}

	// on service success, finish the loading image and if the sms was sent
	// successfully open the next activity.
	@Override
	public void onServiceSuccess(List<MSObject> list, SharedPreferences.Editor editor, Intent serviceIntent) {

		finishLoading();

		List<MSParent> listParent = (List<MSParent>) (List<?>) list;

		if (listParent != null && !listParent.isEmpty()) {
			MSParent msParent = listParent.get(0);

			// 0 means the SMS was sent; any other value shows the retry dialog and the user stays
			// on this screen.
			int smsStatus = msParent.getSms_status();

			// check if the SMS has been sent
			if (smsStatus == 0) {

				// start the service to fetch deviceToken
				fetchDeviceTokenAsyncAndSendToServer();

				// Open the activity for the next step in registration for the
				// parent if the service succeeded
				startActivity(serviceIntent);
				// Only a successful send moves on to code entry and removes this screen from the
				// back stack.
				finish();
			} else {

				// if the SMS wasn't sent show an error dialog
				Runnable okRunnable = new Runnable() {

					@Override
					public void run() {

						// nothing to do when the button is pressed
					}
				};

				String message = "Error in sending message.. Please retry later";

				View oneBtnLayout = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
				// The dialog's OK action does nothing, so the user can simply try again from this
				// screen.
				showOneBtnDialog(oneBtnLayout, message, okRunnable, Constants.ERROR_DIALOG);
			}
		}
	}
}
