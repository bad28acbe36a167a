package pellezo.schoolms.ui.parent.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import pellezo.schoolms.model.MSDataCenter;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.remoteNotification.RegistrationIntentService;
import pellezo.schoolms.ui.common.registrationActivity.RegistrationActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;

import java.util.List;

/**
 * This activity is used to complete the registration process by confirming the
 * SMS code that will be sent to the phone number of the parent
 **/

public class ParentRegistrationActivity extends RegistrationActivity {

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This is set before super.onCreate so the base class already sees the parent's next
		// screen during its own setup.
		nextClassActivity = ParentAccueilActivity.class;

		super.onCreate(savedInstanceState);
	}

	// used to send the two parameters (the phone number and the code) to the
	// server to get validation
	@Override
	public void runService(String telNumber, String code) {

		// test if the user is connected to the internet before asking for
		// the validation
		if (isInternetAvailable(context)) {

			// send the parameters to validate the user
			MSParent msParent = new MSParent();
			// All whitespace is stripped, so "06 12 34" is sent as "061234", the same form the SMS
			// request uses.
			msParent.setTel_number(telNumber.replaceAll("\\s+", ""));
			msParent.setCode(code);

			manager.runValidateParentService(serviceRegistration, this, msParent);
		}
	}

	@Override
	public void onServiceSuccess(List<MSObject> list, SharedPreferences.Editor editor, Intent serviceIntent) {

		// make the loading image disappear
		finishLoading();

		// an object is returned only if the code was right and only then we
		// retrieve the parent who has this particular tel number
		List<MSParent> listParent = (List<MSParent>) (List<?>) list;

		// An empty list means the code was rejected; nothing is saved and the user stays on this
		// screen.
		if (listParent != null && !listParent.isEmpty()) {
			MSParent parentObj = listParent.get(0);

			String loginCredential = parentObj.getLoginId();
			String firstName = parentObj.getFirst_name();

			// put the firstNAme and loginCredential in shared prefs so they can
			// be retrieved later in any activity
			editor.putBoolean("firstOpenParent", false);
			// The same credential is stored under two keys, "loginCredential" and
			// "loginCredentialParent", so anything reading either key gets the value.
			editor.putString("loginCredential", loginCredential);
			editor.putString("firstnameParent", firstName);
			editor.putString("loginCredentialParent", loginCredential);
			// These values must be written before the next activity starts, because that activity
			// may read them from shared prefs.
			editor.commit();

			// put the loginCredential in the model too so it's
			// accessible everytime
			MSDataCenter.getInstance().setloginCredential(loginCredential);
			MSDataCenter.getInstance().setParent(parentObj);

			// start the service that will take care of the token
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);

			// open the next activity
			startActivity(serviceIntent);

			// finish() removes registration from the back stack so Back does not return to it.
			finish();
		}
	}
}
