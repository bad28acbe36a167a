/*
 * Runs the parent side of a chat with one teacher about one student on top of ChatActivity, using
 * the inherited fields serviceChatMessage, manager, messages and chatMessage. onCreate works out
 * the student and teacher ids from one of three intent shapes, sets the title, wires touch
 * handlers that hide the keyboard and then loads the conversation. loadMore requests more messages
 * keyed on the date of the first loaded message, and sendMessage posts the typed text marked as
 * sent by the parent.
 */
package pellezo.schoolms.ui.parent.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSChatMessage;
import pellezo.schoolms.model.MSConstants;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherModule;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.common.chatActivity.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ParentChatActivity extends ChatActivity implements MSServiceListener{

    private EditText messageET;
    String studentId, teacherId, loginCredential, studentName, teacherName;
    Boolean contactDirection;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        // There are three launch paths: notifParams present, the fromNotifCenter flag, or a plain
        // STUDENT and PROF pair. Each sets studentId and teacherId, which every request below
        // sends.
        Intent intent = getIntent();
        TextView textTitle = (TextView)findViewById(R.id.title);
        String title = getResources().getString(R.string.headerText7);
        textTitle.setText(title);

        MSNotifParams params = (MSNotifParams) intent.getSerializableExtra("notifParams");
        Boolean fromNotif = intent.getBooleanExtra("fromNotifCenter", false);
        Boolean allClassChat = intent.getBooleanExtra("allClassChat",false);

        if (params != null) {
            // With allClassChat the student comes from the STUDENT extra while the teacher comes
            // from the params, and the teacher's name is added to the title.
            if(allClassChat){
                MSStudent student = (MSStudent) intent.getSerializableExtra("STUDENT");
                studentId = student.getId_student();
                studentName = student.getFirstPlusLastName();
                teacherId = params.getId_prof();
                teacherName = params.getTeacher_name();
                textTitle.setText(title + "\n" + "(" + teacherName + ")");
            }else{
                // Both ids come from the params here, leaving studentName and teacherName null.
                studentId = params.getId_student();
                teacherId = params.getId_prof();
                textTitle.setText(title);
            }
        }else if(fromNotif){
            if(allClassChat){
                MSStudent student = (MSStudent) intent.getSerializableExtra("STUDENT");
                studentId = student.getId_student();
                teacherId = intent.getStringExtra("id_prof");
                textTitle.setText(title);

            }else{
                studentId = intent.getStringExtra("id_student");
                teacherId = intent.getStringExtra("id_prof");
                textTitle.setText(title);
            }
        }else {
            // On the default path both the STUDENT and PROF extras must be present, or the getters
            // throw NullPointerException.
            MSStudent student = (MSStudent) intent.getSerializableExtra("STUDENT");
            studentId = student.getId_student();
            studentName = student.getFirstPlusLastName();
            MSTeacherModule prof = (MSTeacherModule)intent.getSerializableExtra("PROF");
            teacherId = prof.getId_prof();
            teacherName = prof.getFirstPlusLastName();
            textTitle.setText(title + "\n" + "(" + teacherName + ")");
        }

        setAllTextsStyle((LinearLayout) findViewById(R.id.chat_layout), "fonts/Montserrat-Light.otf");

        // Returning false leaves the touch unconsumed, so other handlers still receive it after
        // the keyboard is hidden.
        findViewById(R.id.chat_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();

                return false;
            }
        });

        final ListView messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        final EditText messageEdit = (EditText) findViewById(R.id.messageEdit);

        // Hides the keyboard using the message field's window token, and also returns false so the
        // list still gets the touch to scroll.
        messagesContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                return false;
            }
        });

        // Read before runService, which sends it as "id".
        loginCredential = getParentLoginCredential();

        // When offline, no conversation is requested.
        if(isInternetAvailable(context)) {
            runService();
        }
    }


    /**
     * Reuses the inherited serviceChatMessage and manager instead of creating them, so both must
     * already be set up. The three params are added on every call.
     */
    public void runService() {
        serviceChatMessage.addParam("id", loginCredential);
        serviceChatMessage.addParam("id_student", studentId);
        serviceChatMessage.addParam("id_prof", teacherId);
        manager.runGetParentChatMessagesService(serviceChatMessage, this);
    }


    public void loadMore() {
        if(isInternetAvailable(context)) {
            Log.d("in", "loadMore");
            // Skipped when nothing is loaded, because the request is keyed on the first message's
            // date.
            if (messages != null && messages.size() != 0) {
                manager = MSServiceManager.getInstance();
                serviceLoadMoreMsgs = new MSService();
                serviceLoadMoreMsgs.addParam("id", loginCredential);
                serviceLoadMoreMsgs.addParam("id_student", studentId);
                serviceLoadMoreMsgs.addParam("id_prof", teacherId);
                // Locale.US keeps the digits ASCII whatever the device locale. The value has a
                // year-month-day hour:minute:second shape with a 24-hour clock.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(messages.get(0).getDate());
                serviceLoadMoreMsgs.addParam("date", date);

                Log.d("date", date);

                manager.runLoadMoreParentChatMessagesService(serviceLoadMoreMsgs, this);
            }
        }
    }


    public void sendMessage(View v) {
        if(isInternetAvailable(context)) {
            serviceAddChatMessage = new MSService();
            serviceAddChatMessage.addParam("id", loginCredential);

            messageET = (EditText) findViewById(R.id.messageEdit);
            // Sends whatever the field holds at this moment. No emptiness check is made here.
            String msgToSend = messageET.getText().toString();

            // setFrom_parent(MSConstants.PARENT_SENDER) marks the message's sender as the parent.
            // studentName and teacherName stay null when the screen was opened from the
            // notification centre.
            chatMessage = new MSChatMessage(loginCredential, studentId, teacherId, msgToSend, studentName, teacherName);
            chatMessage.setFrom_parent(MSConstants.PARENT_SENDER);
            // manager here is the inherited instance, which loadMore may already have set to
            // MSServiceManager.getInstance().
            manager.runAddMessageService(serviceAddChatMessage, this, chatMessage);
        }
    }
}
