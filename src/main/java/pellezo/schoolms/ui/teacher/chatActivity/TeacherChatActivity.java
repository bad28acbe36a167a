/*
 * Opens a teacher's chat thread about one student and feeds the chat screen inherited from
 * ChatActivity with teacher-specific service calls. onCreate works out the student id from one of
 * three intent shapes, sets up keyboard hiding, reads the teacher's name and credential, then
 * fetches the messages. sendMessage and loadMore reuse that same student id and credential. Every
 * MSServiceManager call passes this activity as the MSServiceListener that receives the result.
 */
package pellezo.schoolms.ui.teacher.chatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.common.chatActivity.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TeacherChatActivity extends ChatActivity implements MSServiceListener {
    Context context = this;
    MSNotifParams notifParams;
    String studentId;
    String studentName;
    String teacherName;
    MSTeacher teacher;
    private EditText messageET;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        TextView textTitle = (TextView) findViewById(R.id.title);

        textTitle.setText(getResources().getString(R.string.headerText7));
        Intent intent = getIntent();
        // The intent shapes are checked in a fixed order: notification parameters win, then the
        // notification-centre flag with a bare "id_student" extra, and only otherwise a full
        // MSStudentWithParents under "STUDENT".
        Boolean fromNotifCenter = intent.getBooleanExtra("fromNotifCenter", false);
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        teacher = (MSTeacher) intent.getSerializableExtra("TEACHER");


        if (notifParams != null) {
            studentId = notifParams.getId_student();
            // In the notification branch the title uses the student name carried by the
            // notification, and studentName itself stays unset; the notification-centre branch
            // below changes neither.
            textTitle.setText(getResources().getString(R.string.headerText7) + "\n(" + notifParams.getStudent_name() + ")");
        } else if (fromNotifCenter) {
            studentId = intent.getStringExtra("id_student");
        } else {
            MSStudentWithParents student = (MSStudentWithParents) intent.getSerializableExtra("STUDENT");
            studentId = student.getId_student();
            // getFirstPlusLastName is used only when a last name exists; otherwise the first name
            // alone is shown.
            if (student.getLast_name() != null) {
                studentName = student.getFirstPlusLastName();
            } else {
                studentName = student.getFirst_name();
            }
            textTitle.setText(getResources().getString(R.string.headerText7) + "\n(" + studentName + ")");
        }

        setAllTextsStyle((LinearLayout) findViewById(R.id.chat_layout), "fonts/Montserrat-Light.otf");

        findViewById(R.id.title).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the touch go on to the view's normal handling, so the
                // control still reacts after the keyboard is hidden.
                return false;
            }
        });

        findViewById(R.id.back).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        final ListView messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        final EditText messageEdit = (EditText) findViewById(R.id.messageEdit);

        messagesContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Touching the message list hides the keyboard opened for the message field, and
                // the touch still reaches the list so it can scroll.
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(),
                        0);
                return false;
            }
        });


        // The name joins the first and last name saved in shared preferences with a space; it
        // travels with every outgoing message.
        teacherName = getSharedPrefs().getString("firstnameTeacher", null) + " " + getSharedPrefs().getString("lastnameTeacher", null);
        loginCredential = getTeacherLoginCredential();


        // Without a connection nothing is fetched at start-up.
        if (isInternetAvailable(context)) {
            runService();
        }
    }

    @Override
    public void runService() {

        // The credential and the student id identify the conversation for the professor chat
        // messages request.
        serviceChatMessage.addParam("id", loginCredential);
        serviceChatMessage.addParam("id_student", studentId);
        manager.runGetProfChatMessagesService(serviceChatMessage, this);

    }

    @Override
    public void sendMessage(View v) {

        if (isInternetAvailable(context)) {
            serviceAddChatMessage = new MSService();
            messageET = (EditText) findViewById(R.id.messageEdit);
            String msgToSend = messageET.getText().toString();
            // The message is built from the credential, student id, text as typed and both display
            // names.
            chatMessage = new MSChatMessage(loginCredential, studentId, msgToSend, studentName, teacherName);
            // The teacher id comes from the notification when the screen was opened from one,
            // otherwise from the MSTeacher passed under "TEACHER".
            if (notifParams != null) {
                chatMessage.setId_prof(notifParams.getId_prof());
            } else {
                chatMessage.setId_prof(teacher.getId_prof());
            }
            // MSConstants.PROF_SENDER marks the message as sent by the teacher rather than a parent.
            chatMessage.setFrom_parent(MSConstants.PROF_SENDER);
            manager.runAddMessageService(serviceAddChatMessage, this, chatMessage);
        }

    }

    @Override
    public void loadMore() {
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            serviceLoadMoreMsgs = new MSService();
            serviceLoadMoreMsgs.addParam("id", loginCredential);
            serviceLoadMoreMsgs.addParam("id_student", studentId);
            // Paging uses the date of messages.get(0) as the "date" parameter, so the list must
            // hold at least one message. Locale.US keeps the digits and separators independent of
            // the device locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date = sdf.format(messages.get(0).getDate());
            serviceLoadMoreMsgs.addParam("date", date);
            manager.runLoadMoreProfChatMessagesService(serviceLoadMoreMsgs, this);
        }
    }
}
