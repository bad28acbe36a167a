/*
 * Turns incoming Firebase data messages into system notifications whose tap opens a screen chosen
 * by the message's code. onMessageReceived stores the text, code and parsed parameters in fields,
 * then sendNotification picks the target activity, using the stored login credentials to tell the
 * parent path from the teacher or admin one. Some codes post at once through
 * sendNotificationWithIntent; others first start a server lookup for the student in the class or
 * for the teacher's modules, and the post happens in onServiceSuccess once the snapshot saved in
 * onServiceStarted is put back. A null code, or one that matches no branch, gets a notification
 * that opens FirstActivity.
 */
package pellezo.schoolms.remoteNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.sondageDetailsActivity;
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;
import pellezo.schoolms.ui.common.storeActivity.AdminStoreDetailsActivity;
import pellezo.schoolms.ui.common.storeActivity.ReservationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreDetailsActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;
import pellezo.schoolms.ui.introActivities.PdfsActivity;
import pellezo.schoolms.ui.parent.chatActivity.ParentChatActivity;
import pellezo.schoolms.ui.parent.dialyEvaluationActivity.DailyEvaluationActivity;
import pellezo.schoolms.ui.parent.monthEvaluationActivity.MonthEvaluationActivity;
import pellezo.schoolms.ui.parent.notesActivity.NotesActivity;
import pellezo.schoolms.ui.parent.paymentActivity.PaymentActivity;
import pellezo.schoolms.ui.parent.reportsActivity.StudentReportActivity;
import pellezo.schoolms.ui.parent.studentDocsActivity.StudentDocsActivity;
import pellezo.schoolms.ui.teacher.chatActivity.TeacherChatActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;
import pellezo.schoolms.ui.teacher.evaluationActivity.TeacherEvaluationActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ModulesAndClassesActivity;
import pellezo.schoolms.ui.teacher.notesActivity.TeacherNotesActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives messages through the FirebaseMessagingService callbacks and is also the
 * MSServiceListener for the lookups it starts, so one instance both issues requests and handles
 * their results.
 */
public class MyGcmListenerService extends FirebaseMessagingService implements MSServiceListener{

    private static final String TAG = "MyGcmListenerService";
    private static final String NOTIFY_EXAM_VALIDATED="1";
    /**
     * Holds the same value as NOTIFY_EXAM_VALIDATED; the agenda test runs first in
     * sendNotification, so a code of "1" always takes the agenda route.
     */
    private static final String NOTIFY_AGENDA="1";

    /**
     * These fields carry one message's state into the async callbacks; lookups keeps them as they
     * were when each lookup started, and its callback puts them back, so a second message arriving
     * before a lookup returns does not change what the first one posts.
     */
    private String message,code;
    /**
     * Request objects for the two kinds of lookup; onServiceSuccess tells which one answered by
     * comparing the callback's service with these by reference, not by content.
     */
    private MSService serviceGeStudentInClass,getProfInfosService;
    /**
     * Teacher from the most recent teacher lookup that returned a non-empty list; nothing clears
     * it between messages.
     */
    private MSTeacherWithModulesAndClasses prof;
    /**
     * Raw JSON text of the "params" entry, kept only so it can be parsed into notifParams.
     */
    private String param;
 /**
  * Static, so every instance shares it; each post uses the current value and then increments it,
  * so the first notification gets id 1 and the next id 2, and posts stack instead of replacing one
  * another.
  */
 static    int notifID = 1;

    /**
     * Parsed parameters, passed as the "notifParams" extra to every target screen except the
     * FirstActivity default.
     */
    private MSNotifParams notifParams;
    /**
     * Target being built for the current message; for lookup codes it waits in the snapshot until
     * the callback adds the student or teacher and posts it.
     */
    private Intent intent;
    private boolean fromParentChatNotif =false;
    /**
     * Entries live from onServiceStarted until onServiceSuccess or onServiceFailed removes them;
     * the concurrent map allows those calls from different threads.
     */
    private final Map<MSService, Object[]> lookups = new ConcurrentHashMap<MSService, Object[]>();






    /**
     * Only logs the refreshed token after the base class has handled it; this method does not send
     * it anywhere.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN",s);
    }

    /**
     * Copies the "message", "code" and "params" entries of the data payload into fields before
     * dispatching, because sendNotificationWithIntent reads the text from the message field rather
     * than from a parameter.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data=remoteMessage.getData();

        String from =remoteMessage.getFrom();

        Log.d(TAG,"im here "+data.toString());
        message = data.get("message");
        code=data.get("code");


        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "code: " + code);
        param=data.get("params");
        Gson gson =new Gson();
        // Gson returns null for a null string, so a message without a "params" entry leaves
        // notifParams null.
        notifParams=gson.fromJson(param,MSNotifParams.class);
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }




        sendNotification(code);
     }
    /**
     * Chooses the target screen for code and either posts at once or starts a lookup whose
     * callback posts; defaultNotif stays true only when code is null or no branch matches.
     */
    private void sendNotification(String code) {

         boolean defaultNotif =true;
         String loginCredential =null;
         SharedPreferences activitPREF;
        if(code!=null) {
    if(code.equals(NOTIFY_AGENDA)){
        // A stored "loginCredential" in the "ActivityPREF" preferences selects the parent path;
        // without one, agenda messages go to the admin variant of the same screen.
        activitPREF = getSharedPreferences("ActivityPREF",Context.MODE_PRIVATE);
        loginCredential = activitPREF.getString("loginCredential", null);
        //parent
        if(loginCredential!=null) {
            intent = new Intent(this, AgendaNotifActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("isRemoteParent",true);
            // The parent path cannot post yet: it asks the server for the student in notifParams'
            // class under this credential, and onServiceSuccess attaches the student and posts.
            MSServiceManager serviceManager = MSServiceManager.getInstance();
            serviceGeStudentInClass = new MSService(0);
            serviceGeStudentInClass.addParam("id", loginCredential);
            serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());
            serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);
            defaultNotif = false;

        }
        //admin
        else {
            intent = new Intent(this, AgendaNotifActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("isRemoteAdmin",true);
            intent.putExtra("remoteNotif",true);

            defaultNotif = false;
            sendNotificationWithIntent(intent);
        }
    }
            else if(code.equals(Constants.NOTIFY_NOTE_ID)){
                activitPREF = getSharedPreferences("ActivityPREF",Context.MODE_PRIVATE);
                // Same parent test as the agenda code; a parent gets the parent notes screen after
                // the student lookup, anyone else gets the teacher notes screen at once.
                loginCredential = activitPREF.getString("loginCredential", null);
                //parent
                if(loginCredential!=null) {
                intent = new Intent(this, NotesActivity.class);
                intent.putExtra("notifParams", notifParams);
                MSServiceManager serviceManager = MSServiceManager.getInstance();
                serviceGeStudentInClass = new MSService(0);
                serviceGeStudentInClass.addParam("id", loginCredential);
                serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());

                serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);
                defaultNotif = false;
                }
                //teacher
                else {
                    activitPREF.getString("loginCredentialTeacher",null);
                    intent = new Intent(this, TeacherNotesActivity.class);
                    intent.putExtra("notifParams", notifParams);
                    intent.putExtra("remoteNotif",true);

                    defaultNotif = false;
                    sendNotificationWithIntent(intent);
                }
            }
            else if(code.equals(Constants.NOTIFY_EVALUATION_ID)){
                 activitPREF = getSharedPreferences("ActivityPREF",Context.MODE_PRIVATE);
                  // Same split for evaluations: the parent's monthly screen waits for the student
                  // lookup, while the teacher screen is posted immediately.
                  loginCredential=activitPREF.getString("loginCredential",null);
                  //parent
                if(loginCredential!=null) {
                    intent = new Intent(this, MonthEvaluationActivity.class);
                    intent.putExtra("notifParams", notifParams);
                    MSServiceManager serviceManager = MSServiceManager.getInstance();
                    serviceGeStudentInClass = new MSService(0);
                    serviceGeStudentInClass.addParam("id", loginCredential);
                    serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());

                    serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);
                    defaultNotif = false;
                }
                //teacher
                else {
                    intent = new Intent(this, TeacherEvaluationActivity.class);
                    intent.putExtra("notifParams", notifParams);
                    intent.putExtra("remoteNotif",true);
                    defaultNotif = false;
                    sendNotificationWithIntent(intent);
                }
            }


    else if (code.equals(Constants.NOTIFY_CHAT_ID)){
        // A from_parent value of "1" opens the teacher chat; any other value opens the parent
        // chat, and both get the same extras.
        if(notifParams.getFrom_parent().equals("1")){
            intent = new Intent(this, TeacherChatActivity.class);
        }
        else
        intent = new Intent(this, ParentChatActivity.class);
        intent.putExtra("notifParams",notifParams);
        defaultNotif=false;
        sendNotificationWithIntent(intent);

    }
    else if(code.equals(Constants.NOTIFY_MSG_ID)){
        //admin message
        intent =new Intent(this, newsDetailsActivity.class);
        // Opens the same screen as the news code, told apart only by the "isMessage" extra.
        intent.putExtra("isMessage",true);
        intent.putExtra("notifParams",notifParams);
        defaultNotif=false;
        sendNotificationWithIntent(intent);
    }
    else if(code.equals(Constants.NOTIFY_NEWS_ID)){
        //news details
        intent =new Intent(this, newsDetailsActivity.class);
        intent.putExtra("notifParams",notifParams);
        defaultNotif=false;
        sendNotificationWithIntent(intent);
    }
    else if(code.equals(Constants.NOTIFY_SURVEY_ID)){
        //sondage
        intent =new Intent(this, sondageDetailsActivity.class);
        intent.putExtra("notifParams",notifParams);
        defaultNotif=false;
        sendNotificationWithIntent(intent);
    }
    else if(!code.equals(NOTIFY_EXAM_VALIDATED)){
        if(code.equals(Constants.NOTIFY_PAYMENT_ID)){
            intent =new Intent(this, PaymentActivity.class);
            intent.putExtra("notifParams",notifParams);
            defaultNotif=false;
            sendNotificationWithIntent(intent);
        }
        else if(code.equals(Constants.NOTIFY_STORE_STATUS_ID)){
            intent =new Intent(this, ReservationsActivity.class);
            intent.putExtra("remoteNotif",true);
            intent.putExtra("notifParams",notifParams);
            defaultNotif=false;
            sendNotificationWithIntent(intent);
        }
        else if(code.equals(Constants.NOTIFY_ACTIVITY_ID)){
            intent =new Intent(this, ActivitiesDetailsActivity.class);
            intent.putExtra("notifParams",notifParams);
            defaultNotif=false;
            sendNotificationWithIntent(intent);
        }
        else if(code.equals(Constants.NOTIFY_RESERVATION_ID)){
            //admin store
            intent =new Intent(this, AdminStoreDetailsActivity.class);
            intent.putExtra("notifParams",notifParams);
            intent.putExtra("remoteNotif",true);
            defaultNotif=false;
            sendNotificationWithIntent(intent);
        }
        else if(code.equals(Constants.NOTIFY_NEW_STORE_ID)){
            intent =new Intent(this, StoreDetailsActivity.class);
            intent.putExtra("notifParams",notifParams);
            intent.putExtra("remoteNotif",true);
            defaultNotif=false;
            sendNotificationWithIntent(intent);
        }
        else if( code.equals(Constants.NOTIFY_CLASS_CHAT_ID)) {
             // Unlike the agenda, note and evaluation codes there is no parent check, so a missing
             // parent credential is sent to the lookup as a null "id".
             activitPREF = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
             loginCredential  = activitPREF.getString("loginCredential", null);
            intent = new Intent(this, ParentChatActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("allClassChat",true);
            MSServiceManager serviceManager = MSServiceManager.getInstance();
            serviceGeStudentInClass = new MSService(0);
            serviceGeStudentInClass.addParam("id", loginCredential);
            serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());
            serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);

            defaultNotif=false;

        }

        else if( code.equals(Constants.NOTIFY_REPORT)) {
            // Like the class chat code, this starts the student lookup with whatever parent
            // credential is stored, null included; if no student comes back, the callback posts
            // nothing for this code.
            activitPREF = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
            loginCredential  = activitPREF.getString("loginCredential", null);
            intent = new Intent(this, StudentReportActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("remoteNotif",true);
            //go to student report
            MSServiceManager serviceManager = MSServiceManager.getInstance();
            serviceGeStudentInClass = new MSService(0);
            serviceGeStudentInClass.addParam("id", loginCredential);
            serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());
            serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);

            defaultNotif=false;

        }


        else if(code.equals(Constants.NOTIFY_TEACHER_MSG)){
            intent =new Intent(this, TeachersChatActivity.class);
            intent.putExtra("notifParams",notifParams);
            intent.putExtra("remoteNotif",true);
            defaultNotif=false;
            sendNotificationWithIntent(intent);

        }
        else if (code.equals(Constants.NOTIFY_ADMIN_MSG)){
          intent=new Intent(this,TeachersChatActivity.class);
            intent.putExtra("notifParams",notifParams);
            intent.putExtra("adminRemoteNotif",true);
            defaultNotif=false;
            sendNotificationWithIntent(intent);

        }
        else if(code.equals(Constants.NOTIFY_PDF)){
            intent=new Intent(this, PdfsActivity.class);
            intent.putExtra("notifParams",notifParams);
            intent.putExtra("remoteNotif",true);
            defaultNotif=false;
            sendNotificationWithIntent(intent);
        }
        else if(code.equals(Constants.NOTIFY_CLASS_DOC)){
            activitPREF = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
            loginCredential  = activitPREF.getString("loginCredential", null);
            // Same student lookup as for reports; the documents screen is posted only after a
            // student is found.
            intent = new Intent(this, StudentDocsActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("remoteNotif",true);
            MSServiceManager serviceManager = MSServiceManager.getInstance();
            serviceGeStudentInClass = new MSService(0);
            serviceGeStudentInClass.addParam("id", loginCredential);
            serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());
            serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);

            defaultNotif=false;
        }
        else if(code.equals(Constants.NOTIFY_EXAM_ADDED_BY_ADMIN)) {
            activitPREF = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
           // May be null when no teacher credential is stored; it is still sent as the "id".
           String loginCredentialTeacher   = activitPREF.getString("loginCredentialTeacher", null);
            intent= new Intent(this, ModulesAndClassesActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("remoteNotif",true);

            // Uses the teacher credential instead of the parent one and asks for the teacher with
            // modules and classes; the callback adds it as the "TEACHER" extra and posts.
            MSServiceManager serviceManager = MSServiceManager.getInstance();
            getProfInfosService = new MSService();
            getProfInfosService.addParam("id",loginCredentialTeacher);
            serviceManager.runGetTeacherWithModulesAndClasses(getProfInfosService, this);
            defaultNotif=false;

        }
        else if(code.equals(Constants.NOTIFY_DAILY_REPORT_ID))
        {
            activitPREF = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
            // Same lookup again; with an empty result the daily evaluation notification is
            // dropped.
            loginCredential = activitPREF.getString("loginCredential", null);
          intent=new Intent(this, DailyEvaluationActivity.class);
            intent.putExtra("notifParams", notifParams);
            intent.putExtra("remoteNotif",true);

            MSServiceManager serviceManager = MSServiceManager.getInstance();
            serviceGeStudentInClass = new MSService(0);
            serviceGeStudentInClass.addParam("id", loginCredential);
            serviceGeStudentInClass.addParam("id_class", notifParams.getId_class());
            serviceManager.runGetStudentInClassService(serviceGeStudentInClass, this);

            defaultNotif=false;
        }
    }




        }
        if(defaultNotif){
            // A local variable, so the intent field that pending lookups have snapshotted is left
            // as it was.
            Intent intent = new Intent(this, FirstActivity.class);
            sendNotificationWithIntent(intent);

        }
    }

    /**
     * Returns the label the package manager reports for this app, or "School" if this package's
     * info cannot be found; it becomes the notification title.
     */
    public String getAppLabel(){


        String applicationName="School";
        PackageManager packageManager =getApplicationContext().getPackageManager();

        ApplicationInfo applicationInfo =null;

        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }


         applicationName = (String) (applicationInfo != null ?packageManager.getApplicationLabel(applicationInfo) : "School");


return applicationName;
    }


    /**
     * Builds and posts one notification whose tap launches intent; the text comes from the message
     * field, so callbacks must restore that field to the right message before calling this.
     */
    private  void sendNotificationWithIntent(Intent intent){

        // If the target activity is already in the task, the activities above it are closed and it
        // comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Pending intents are matched on the intent's action, so a unique action per post keeps
        // request code 0 from reusing an earlier pending intent that holds old extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_ONE_SHOT);

        // This same id is set on the built notification further down, so the notification lands in
        // the channel created here.
        String  channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri =RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =new NotificationCompat.Builder(this)
                .setSmallIcon((R.drawable.star))
                .setContentTitle(getAppLabel())
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; the channel is registered on every post, with its
        // importance raised from default to high before registration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName ="S.SMS";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            String description = getString(R.string.app_name);
            if(description==null){
                description= "S.SMS By Acme Soft";
            }
            notificationChannel.setShowBadge(true);
            notificationChannel.setDescription(description);
            notificationChannel.enableVibration(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            notificationChannel.setVibrationPattern(new long[] {0, 1000, 500, 1000});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = notificationBuilder.build();
        // The support library's builder takes no channel id; from Android O a notification
        // without one is not shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(channelId).build();
        }
        notificationManager.notify(notifID++, notification);
    }

    /**
     * Snapshots the per-message fields under the request object; it must run before
     * onServiceSuccess for the same request, which reads the entry left here.
     */
    @Override
    public void onServiceStarted(MSService service) {
        lookups.put(service, new Object[]{message, code, notifParams, intent, serviceGeStudentInClass, getProfInfosService});
    }

    /**
     * Puts back the snapshot taken when this request started, overwriting any fields a later
     * message changed, then finishes whichever lookup this was.
     */
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        Object[] started = lookups.remove(service);
        message = (String) started[0];
        code = (String) started[1];
        notifParams = (MSNotifParams) started[2];
        intent = (Intent) started[3];
        serviceGeStudentInClass = (MSService) started[4];
        getProfInfosService = (MSService) started[5];
        // Reference comparison with the lookup fields as they were when this request started.
        if (service==serviceGeStudentInClass){

            // Unchecked cast: the elements of the student lookup's result are read as MSStudent.
            List<MSStudent> students = (List<MSStudent>) (List<?>)data;
            // Only the first student is attached as "STUDENT"; with two students returned, the
            // second is ignored.
            if(!students.isEmpty()){
                intent.putExtra("STUDENT",students.get(0));
                sendNotificationWithIntent(intent);
            }
            else {


                //no student found: fall back to the non-parent screens
                if(code.equals(NOTIFY_AGENDA)){
                    intent = new Intent(this, AgendaNotifActivity.class);
                    intent.putExtra("notifParams", notifParams);
                    intent.putExtra("isRemoteAdmin",true);
                    intent.putExtra("remoteNotif",true);

                    sendNotificationWithIntent(intent);
                }
                else if(code.equals(Constants.NOTIFY_NOTE_ID)){
                    SharedPreferences sharedPreferences =getSharedPreferences("ActivityPREF",Context.MODE_PRIVATE);
                    String loginCredential=sharedPreferences.getString("loginCredentialTeacher",null);
                    // Without a teacher credential the note message is dropped, so a parent whose
                    // class lookup returns no student gets no notification.
                    if(loginCredential==null){
                        return;
                    }
                    intent = new Intent(this, TeacherNotesActivity.class);
                    intent.putExtra("notifParams", notifParams);
                    intent.putExtra("remoteNotif",true);
                    sendNotificationWithIntent(intent);
                }
                else if(code.equals(Constants.NOTIFY_EVALUATION_ID)) {
                    // Unlike the note fallback, this posts without checking for a teacher
                    // credential.
                    intent = new Intent(this, TeacherEvaluationActivity.class);
                    intent.putExtra("notifParams", notifParams);
                    intent.putExtra("remoteNotif",true);
                    sendNotificationWithIntent(intent);
                }


            }

        }
        if(service ==getProfInfosService){
            List<MSTeacherWithModulesAndClasses> teachers= (List<MSTeacherWithModulesAndClasses>)(List<?>)data;
            // A null or empty list leaves prof as an earlier lookup set it, or null if none did,
            // and the notification is still posted.
            if(teachers!=null && teachers.size()!=0){
                prof=teachers.get(0);
            }
            intent.putExtra("TEACHER",prof);
            Log.d("gone","yeah");
            sendNotificationWithIntent(intent);

        }

    }

    /**
     * Drops the snapshot; nothing is posted for the message whose lookup failed.
     */
    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        lookups.remove(service);
    }

}
