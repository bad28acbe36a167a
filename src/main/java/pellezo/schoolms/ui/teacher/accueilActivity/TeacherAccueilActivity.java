/*
 * Home screen for a signed-in teacher account. On creation it asks the server for the account's
 * profile with the stored login credential. When the answer arrives it sets one role flag from the
 * account type and whether the account has modules, and saves the login id, admin value and names
 * to shared preferences. Every navigation handler except the profile button needs network and,
 * while errorOccured is set, reruns the fetch instead of navigating. The role flags decide which
 * activity "my space" opens and which extras go with it.
 */
package pellezo.schoolms.ui.teacher.accueilActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.DirectionMsgsActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;
import pellezo.schoolms.ui.teacher.profileActivity.TeacherProfileActivity;
import pellezo.schoolms.ui.teacher.switchActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeacherAccueilActivity extends BaseActivity {

	Context context=this;
	String teacherOrParent;
	MSTeacherWithModulesAndClasses prof; // PROF = ACCOUNT (GENERAL TERM)
	String loginCredential;
	MSServiceManager manager;
	MSService getProfInfosService;
	/**
	 * Defaults to HomeTeacherActivity in onCreate; openMySpace swaps in switchActivity for
	 * teacher+supervisor and teacher+coordinator accounts.
	 */
	Class mySpaceActivity;
	RestError body;
	/**
	 * Role flags set by onServiceSuccess; one successful, non-empty fetch sets one of these or
	 * isOtherType, chosen by the account type and module list.
	 */
	boolean teacherAndAdmin=false,onlyAdmin=false,onlyTeacher=false , teacherAndSupervisor=false, onlySupervisor=false , 
	onlyCoordinator = false , teacherAndCoo = false;
	/**
	 * True when the fetch was skipped for lack of network or failed with anything but a 400; each
	 * navigation click then retries getProfService instead of opening a screen, and a success
	 * clears it.
	 */
	boolean errorOccured=false;
	/**
	 * Set for an account type outside the four handled cases; openMySpace then returns without
	 * opening anything.
	 */
	boolean isOtherType=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_acceuil_activity);

		RelativeLayout acceuil_layout = (RelativeLayout) findViewById(R.id.acceuil_layout);
		setAllTextsStyle(acceuil_layout, "fonts/Montserrat-Regular.otf");
		mySpaceActivity = HomeTeacherActivity.class;

		TextView myTitle = (TextView) findViewById(R.id.title);
		myTitle.setText(R.string.acceuilText1);

		TextView textBack = (TextView) findViewById(R.id.back);
		textBack.setText(getResources().getString(R.string.headerText1));

		Intent intent = getIntent();
		teacherOrParent = intent.getStringExtra("teacherOrParent");
		// Read once here; every retry from getProfService sends this same value.
		loginCredential = getTeacherLoginCredential();

		/** FETCH THE CONNECTED TEACHER INFORMATIONS **/
		getProfService();

		buttonEffect(findViewById(R.id.my_space_btn));
		buttonEffect(findViewById(R.id.direction_btn));
		buttonEffect(findViewById(R.id.store_btn));
		buttonEffect(findViewById(R.id.beeforum_btn));
		buttonEffect(findViewById(R.id.notif_btn));
		buttonEffect(findViewById(R.id.profileBtn));
		
		this.fetchDeviceTokenAsyncAndSendToServer();
	}

	/*--------------------------------------------------------------------------------------------------- 
	  ------------------------------------ GET PROFESSOR INFORMATIONS --------------------------------
	  ---------------------------------------------------------------------------------------------------*/ 
	public void getProfService() {
		
		if(this.isInternetAvailable(context)){
			
			manager=MSServiceManager.getInstance();
			getProfInfosService= new MSService();
			getProfInfosService.addParam("id", loginCredential);
			// The reply comes back through onServiceSuccess or onServiceFailed, which match it by
			// reference against getProfInfosService; each call replaces that field, so only the
			// latest request is recognised.
			manager.runGetTeacherWithModulesAndClasses(getProfInfosService, this);
		}else{ // NO NETWORK : THE NEXT BUTTON CLICK FETCHES THE TEACHER INFOS
			errorOccured=true;
		}
	}
	
	@Override
	public void onServiceSuccess(MSService service, List<MSObject> data,	Response response) {
		
		// Runs for every service before the identity check, so the loading state ends even for
		// replies this screen ignores.
		finishLoading();
		if(service==getProfInfosService){

			// A SUCCESSFUL FETCH ENDS THE RETRY STATE
			errorOccured=false;
			
			List<MSTeacherWithModulesAndClasses> profs = (List<MSTeacherWithModulesAndClasses>)(List<?>) data; 
			// A null or empty list leaves prof and every role flag untouched, though errorOccured
			// has already been cleared.
			if( profs!=null && profs.size()!=0){	
				
				prof=profs.get(0);
				
				// Example: type "supervisor" with two modules sets teacherAndSupervisor; the same
				// type with a null or empty module list sets onlySupervisor.
				switch (prof.getType()) {
				case "admin":
					if( prof.getModules()== null || prof.getModules().size()==0){ // NO PROF TYPES.
						onlyAdmin=true ;
					}else{ teacherAndAdmin=true ;	} // HIS PROF TYPES ARE <<TEACHER,ADMIN>>.
					break;

				case "teacher":
					onlyTeacher=true ;
					break;
					
				case "supervisor":
					if( prof.getModules()== null || prof.getModules().size()==0){ // NO PROF TYPES.
						onlySupervisor=true ;
					}else{ teacherAndSupervisor=true ;	} // HIS PROF TYPES ARE <<TEACHER,SUPERVISOR>>.
					break;
				
				case "coordinator":
					if(prof.getModules()== null || prof.getModules().size()==0){ // NO PROF TYPES.
						onlyCoordinator=true ;
					}else{ teacherAndCoo=true ;	} // HIS PROF TYPES ARE <<TEACHER,COORDINATOR>>.
					break;
					
				default:
					isOtherType=true;
					break;
				}// end switch.
				
				/* UPDATE THE SHARED PREFERENCES WITH NEW OR OLD INFOS */
				String admin=prof.getAdmin();
				SharedPreferences.Editor editor= getSharedPrefs().edit(); 
				
				// Login id and admin overwrite the stored values only when non-null, so a null
				// keeps the previous entry; the names are written every time.
				if( prof.getLoginId()!=null ){ editor.putString("loginCredentialTeacher",prof.getLoginId()); }
				
				if( admin!=null ){ editor.putString("admin",admin); }
				
				editor.putString("firstnameTeacher", prof.getFirst_name());
				editor.putString("lastnameTeacher", prof.getLast_name());
				// commit writes synchronously, so the values are saved before the next screen
				// opens.
				editor.commit();
			}
		}
	}
	
	
	
	@Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        
		finishLoading();
        if (service == getProfInfosService) {

            // A 400 code from the parsed body takes the dialog path that sends the user back to
            // the intro screen; a null body or any other code takes the retry path.
            body = RestError.of(error);
            if (body != null && body.code == 400) {
                Runnable okRunnable = new Runnable() {
                    
                	@Override
                    public void run() {

                        // MARK THE NEXT OPENING AS A FIRST OPENING
                        SharedPreferences.Editor editor = getSharedPrefs().edit();
                        // Makes the next launch act as a first opening for the teacher side.
                        editor.putBoolean("firstOpenTeacher", true);
                        editor.commit();

                        /* OPEN THE FIRST PAGE AND CLOSE THIS ONE. */
                        
                        Intent i = new Intent(context, FirstActivity.class);
                        startActivity(i);                   
                        // Removes this screen so going back does not return to it.
                        finish();
                    }
                };

                View noInternetView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(noInternetView, body.error_str, okRunnable, Constants.ERROR_DIALOG );
            
            }else{
            	
            	// DISPLAY THE ERROR; THE NEXT BUTTON CLICK FETCHES THE TEACHER INFOS AGAIN
            	displayError(error.getMessage());
            	// Arms the retry, so the next button click refetches instead of navigating with
            	// missing data.
            	errorOccured=true;
            }
            
            
        } 
        
    }// END ON SERVERFAILLED.
	
	
	/**
	 * Shows an error dialog whose OK action does nothing but close it.
	 */
	private void displayError(String errorMsg) {
		
		Runnable okRunnable= new Runnable() {
			@Override
			public void run() {} };
				
		String msg = errorMsg;
		View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
		showOneBtnDialog(dialogView , msg , okRunnable , Constants.ERROR_DIALOG);
	}


	/*------------------------- MY SPACE BUTTON ------------------------------*/
	public void openMySpace(View v) {
		
		if(this.isInternetAvailable(context)){

			// A click while errorOccured is set only refetches; the user has to click again to
			// navigate after the fetch succeeds.
			if(this.errorOccured){ // LET THE USER RETRY AGAIN : FETCH TEACHER INFOS 
				getProfService();
			}else{ // ACCOUNTS OF ANOTHER TYPE HAVE NO SPACE TO OPEN.
				if(isOtherType){ return ; }
				
				// This replacement sticks for later clicks, since mySpaceActivity is not reset
				// here.
				if(teacherAndSupervisor || teacherAndCoo){ mySpaceActivity = switchActivity.class; }
				
				Intent intent= new Intent(this,mySpaceActivity);
				
				// Example: an admin with no modules gets teacherOrParent "supervisor" plus
				// adminAsSupervisor and opens HomeTeacherActivity; a plain teacher gets "teacher".
				if( onlyTeacher || teacherAndAdmin ){ intent.putExtra("teacherOrParent", "teacher"); }
				if( onlySupervisor){ intent.putExtra("teacherOrParent", "supervisor"); }
				if(teacherAndSupervisor){ intent.putExtra("teacherAndSupervisor", teacherAndSupervisor); }
				if(teacherAndCoo){ intent.putExtra("teacherAndCoo", teacherAndCoo); }
					
				if(onlyAdmin){ intent.putExtra("teacherOrParent", "supervisor");
				intent.putExtra("adminAsSupervisor", true);
				}

				/* PASS THE PROF OBJECT TO THE NEXT PAGE. */ 
				intent.putExtra("TEACHER", prof);
				startActivity(intent);
			}
		}
	}// MY SPACE ENDS.


	public void openAdministration(View v){
		
		if(this.isInternetAvailable(context)){
		    if(errorOccured){ // LET THE USER RETRY AGAIN : FETCH TEACHER INFOS
		        getProfService();
		    }else{
		        Intent intent= new Intent(this,AdministrationActivity.class);
		        // Passes teacherOrParent as received from the launching intent, not the role
		        // worked out from the profile; the store, forum and messages screens do the same.
		        intent.putExtra("teacherOrParent", teacherOrParent);
		        startActivity(intent);
		    }
		}
	}

	public void openStore(View v){
		
		if(this.isInternetAvailable(context)){

		  	if(errorOccured){ // LET THE USER RETRY AGAIN : FETCH TEACHER INFOS
		  		getProfService();
		  	}else{
		  		Intent intent= new Intent(this,StoreActivity.class);
		        intent.putExtra("teacherOrParent", teacherOrParent);
		        startActivity(intent);
		  	}
		}
		
	}

	public void openBeeforum(View v){
		
		if(this.isInternetAvailable(context)){

		  	if(errorOccured){ // LET THE USER RETRY AGAIN : FETCH TEACHER INFOS
		  		getProfService();
		  	}else{
		      Intent intent= new Intent(this,BeeforumActivity.class);
		      intent.putExtra("teacherOrParent", teacherOrParent);
		      startActivity(intent);
		  }
		}
	}

	public void openNotifications(View v){
        
        if(this.isInternetAvailable(context)){
            
        	if(errorOccured){ // LET THE USER RETRY AGAIN : FETCH TEACHER INFOS
        		getProfService();
        	}else{
        		Intent intent= new Intent(this,NotificationsActivity.class);
                intent.putExtra("teacherOrParent", teacherOrParent);
                // Notifications also receive the profile object and, for teacher+supervisor
                // accounts, that flag.
                intent.putExtra("TEACHER", prof);
                
                if(teacherAndSupervisor){
                    intent.putExtra("teacherAndSupervisor", teacherAndSupervisor); 
                }
                startActivity(intent);
        	}
        }
    }


	public void openMsgs(View v){
		
		if(this.isInternetAvailable(context)){

		  	if(errorOccured){ // LET THE USER RETRY AGAIN : FETCH TEACHER INFOS
		  		getProfService();
		  	}else{
		  		Intent intent= new Intent(this,DirectionMsgsActivity.class);
	            intent.putExtra("teacherOrParent", teacherOrParent);
	            startActivity(intent);
		  	}
		}
	}

	/**
	 * Opens even without network or a loaded profile, because it skips the checks the other
	 * buttons make.
	 */
	public void openProfile(View v) {

		Intent intent = new Intent(this, TeacherProfileActivity.class);
		startActivity(intent);
	}
}
