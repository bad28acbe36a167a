/*
 * Shows one teacher's profile to a director and lets them call, message or share it. onCreate
 * reads the teacher passed by the list screen and, when online, asks MSServiceManager for the full
 * profile with this activity as the callback. onServiceSuccess fills the fields and the modules
 * list and keeps the result in teacher. share builds textToShare from that result and opens a
 * popup menu, and onMenuItemClick later sends that stored text, so a share needs a loaded profile
 * first.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSModuleWithClasses;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;

import java.util.List;

import retrofit.client.Response;

public class TeacherSearchDetailsActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener{
	/**
	 * Kept as a field so the anonymous listeners and the adapter can reach the activity.
	 */
	Context context = this;
	TextView telephoneTxt;
	/**
	 * The summary teacher from the "prof" extra; its name fills the title and the mail subject,
	 * and it is handed on to the chat screen.
	 */
	MSTeacher prof;
	MSService getTeacherInfosService;
	/**
	 * The full profile from the service; it stays null until a non-empty response arrives.
	 */
	MSTeacherWithModulesAndClasses teacher;
	MSServiceManager manager;
	/**
	 * textToShare is written by share and read by onMenuItemClick, so it always matches the last
	 * menu opened.
	 */
	String textToShare, teacherOrParent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or each lookup returns null.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_teacher_details);
		final Intent intent = getIntent();
		// The caller must supply this extra; prof is used without a null check just below.
		prof =(MSTeacher)(intent.getSerializableExtra("prof"));
		teacherOrParent = intent.getStringExtra("teacherOrParent");
		
		/**
		 * if we are coming from Supervisor Details, then hide
		 * sms code and salary
		 */
		if(teacherOrParent != null && teacherOrParent.equals("supervisor")){
			TextView smscode = (TextView)this.findViewById(R.id.smscode);
			TextView smscodeTxt = (TextView)this.findViewById(R.id.smscodeTxt);
			View line5 = this.findViewById(R.id.line5);
			TextView salary = (TextView)this.findViewById(R.id.salary);
			TextView salaryTxt = (TextView)this.findViewById(R.id.salaryTxt);
			smscode.setVisibility(View.GONE);
			smscodeTxt.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
			salary.setVisibility(View.GONE);
			salaryTxt.setVisibility(View.GONE);
		}
		TextView textTitle = (TextView)this.findViewById(R.id.title);
		this.setTextStyle(textTitle, "fonts/Montserrat-Bold.otf");
		textTitle.setText(prof.getFirstPlusLastName());
		// Without a connection no request is made, so teacher and telephoneTxt stay null and share
		// or callNumber do nothing if tapped.
		if (isInternetAvailable(context))
			getTeacherService();
        this.buttonEffect(this.findViewById(R.id.telephoneTxt));
	}
	/**
	 * Sends the profile request with the logged-in user's credential as "id" and the chosen
	 * teacher as "id_teacher". The request object is kept in a field so onServiceSuccess can tell
	 * its reply apart by reference.
	 */
	public void getTeacherService(){
		manager = MSServiceManager.getInstance();
		getTeacherInfosService = new MSService();
		getTeacherInfosService.addParam("id",getTeacherLoginCredential());
        getTeacherInfosService.addParam("id_teacher", prof.getId_prof());
		manager.runGetTeacherProfile(getTeacherInfosService,this);
	}
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
		// The loading state ends for every reply, including ones this screen then ignores.
		finishLoading();
		if (service == getTeacherInfosService) {
			// The raw List cast is needed because Java will not cast List<MSObject> straight to
			// another element type.
			List<MSTeacherWithModulesAndClasses> teachers = (List<MSTeacherWithModulesAndClasses>) (List) data;
			// An empty or missing result leaves every field on its layout default and teacher
			// null, which also disables share.
			if (teachers == null || teachers.size()==0)
				return;
			// Only the first record is shown.
			teacher = teachers.get(0);
			TextView nicknameTxt = (TextView)this.findViewById(R.id.nicknameTxt);
			// Each field is filled only when the server sent a value, so a missing one keeps the
			// layout's text.
			if(teacher.getPseudo()!=null)
				nicknameTxt.setText(teacher.getPseudo());
			TextView roleTxt = (TextView)this.findViewById(R.id.roleTxt);
			if(teacher.getType()!=null)
				roleTxt.setText(teacher.getType());
			telephoneTxt = (TextView)this.findViewById(R.id.telephoneTxt);
			if(teacher.getTel_number()!=null)
				telephoneTxt.setText(teacher.getTel_number());
			TextView smscodeTxt = (TextView)this.findViewById(R.id.smscodeTxt);
			if(teacher.getSms_code()!=null)
				smscodeTxt.setText(teacher.getSms_code());
			TextView emailTxt = (TextView)this.findViewById(R.id.emailTxt);
			if(teacher.getMail()!=null)
				emailTxt.setText(teacher.getMail());
			TextView salaryTxt = (TextView)this.findViewById(R.id.salaryTxt);
			if(teacher.getSalary()!=null)
				salaryTxt.setText(teacher.getSalary()+" "+teacher.getCurrency());
			
			TeacherSearchDetailsAdapter adapter = new TeacherSearchDetailsAdapter(context, teacher.getModules());
			ListView modules_list = (ListView)this.findViewById(R.id.modules_list);
			TextView noModulesTxt = (TextView)this.findViewById(R.id.noModulesTxt);
			// getModules is expected to be non-null here; with no modules the list is swapped for
			// the empty-state text.
			if(teacher.getModules().size()==0){
				noModulesTxt.setVisibility(View.VISIBLE);
				modules_list.setVisibility(View.GONE);
			}
			else{
				modules_list.setAdapter(adapter);
				// Sizing the list to all its rows lets it sit inside the scroll view without
				// scrolling on its own.
				setListViewHeightBasedOnChildren(modules_list);
				ScrollView profile_scroll = (ScrollView)this.findViewById(R.id.profile_scroll);
				// Filling the list can move the scroll position, so the view is sent back to the
				// top.
				profile_scroll.smoothScrollTo(0, 0);
			}
		}
	}
	public void callNumber(View v) {
		// Does nothing until a profile with a phone number has loaded.
		if(telephoneTxt != null && !telephoneTxt.getText().toString().isEmpty()){
			final Runnable ok = new Runnable() {
				@Override
				public void run() {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent(
							Intent.ACTION_DIAL,
							Uri.fromParts("tel", telephoneTxt.getText().toString(),
									null));
					startActivity(intent);
				}
			};
			String msg = getResources().getString(R.string.callPhone) + "\n"
					+ telephoneTxt.getText().toString();
			View dialogView = getLayoutInflater().inflate(
					R.layout.two_buttons_dialog, null);
			// The dial intent runs only if the user confirms in the two-button dialog.
			showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
		}
			
	}
	public void sendMsg(View v) {
		Intent intent = new Intent(this,TeachersChatActivity.class);
		// Passes the summary teacher under the same keys the list adapter uses when opened from
		// messages.
		intent.putExtra("TEACHER", prof);
		intent.putExtra("isAdminTeacherMsg", true);
		startActivity(intent);
    }
	public void share(View v) {
		if (teacher == null)
			return;
		String modules = "";
		// Each module becomes a tab-indented header with its classes under it, for example module
		// "Math" with classes "6A" and "6B" gives "\tMath:\n\t-6A\n\t-6B\n".
		for(MSModuleWithClasses module : teacher.getModules()){
			modules += "\t" + module.getModule() + ":\n";
			
			for(MSClassWithEvaluations msClass : module.getClasses()){
				modules +=  "\t-"+msClass.getClass_room() + "\n";
			}
		}
		textToShare = "First name: "+teacher.getFirst_name()+"\n"+
		              "Last name: "+teacher.getLast_name()+"\n"+
				      "Nickname: "+((teacher.getPseudo()==null)?"--":teacher.getPseudo())+"\n"+
		              "Role: "+ ((teacher.getType()==null)?"--":teacher.getType())+"\n"+
				      "Phone: "+teacher.getTel_number()+"\n"+
		              "SMS code: "+teacher.getSms_code()+"\n"+
				      "Email: "+teacher.getMail()+"\n"+
		              "Salary: "+ ((teacher.getSalary()==null)?"--":teacher.getSalary())+"\n"+
				      "Modules:\n"+ modules+ "-----------------\n"+
		              "S.SMS By ExampleSoft";
		Log.d("textToShare", textToShare);
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.share_menu, popup.getMenu());
		// The chosen menu item is handled by onMenuItemClick, which reads textToShare.
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.email:
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
			// The rfc822 type narrows the chooser to apps that handle email.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.headerText14)+" - "+prof.getFirstPlusLastName());
			i.putExtra(Intent.EXTRA_TEXT, textToShare);
			try {
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
				// The no-op runnable only closes the error dialog.
				final Runnable ok = new Runnable() {
					@Override
					public void run() {
					}
					};
					View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
					showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);
			}		
			break;
        case R.id.wtsp:
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            // Setting the package sends the text to that one app, so if it is absent startActivity
            // throws ActivityNotFoundException and the error dialog is shown.
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

            try {
                startActivity(whatsappIntent);
            }
            catch (ActivityNotFoundException e) {
    			final Runnable ok = new Runnable() {
    				@Override
    				public void run() {
    				}
    				};
    				View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
    				showOneBtnDialog(dialogView, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);
            }
			break;
        default:
            // Returning false leaves unknown items unhandled; both handled cases fall through to
            // true.
            return false;
		}
			return true;
	
	}
}
