package pellezo.schoolms.ui.teacher.agendaActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.agenda.MSAgenda;
import pellezo.schoolms.model.agenda.MSAgendaContent;
import pellezo.schoolms.model.agenda.MSAgendaType;
import pellezo.schoolms.model.agenda.MSProfAgenda;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class TeacherAgendaActivity extends BaseActivity
{
    Context context = this;
    Date calendarDate = null;
    String loginCredential;
    TextView dateTxt;
    CalendarView calendar;
    boolean calendarShown = false;
    boolean examShown = false;
    Date tomorrow;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_agenda_activity);

        // Get the clicked class and the logged in teacher credential
        clickedClass = (MSClassWithEvaluations) getIntent().getSerializableExtra("CLASS");
        loginCredential = getTeacherLoginCredential();

        // Set text in topbar
        TextView textTitle = (TextView) findViewById(R.id.title);
        // The title shows the class room and module tag in parentheses on a second line, so
        // clickedClass must be present in the intent extras.
        textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + clickedClass.getClass_room() + "-" + clickedClass.getModuleTag() + ")");
        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(getResources().getString(R.string.headerText6));

        // Set font for all text views in activity
        FrameLayout teacherAgenda = (FrameLayout) findViewById(R.id.teacher_agenda_layout);
        setAllTextsStyle(teacherAgenda, "fonts/Montserrat-Light.otf");

        // Set the custom functionality for editTexts and dateTxt
        homeworkTxt = (EditText)findViewById(R.id.homeworkEditText);
        lessonTxt = (EditText)findViewById(R.id.lessonEditText);
        examTxt = (EditText)findViewById(R.id.examEditText);
        dateTxt = (TextView)findViewById(R.id.dateTxt);

        // set touch event for keyboard hide / calendar hide when layout touched
        findViewById(R.id.teacher_agenda_layout).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // calendarShown guards the access because calendar is assigned only after an
                // agenda loads or changeDate runs. Before that it is null.
                if(calendarShown)
                    calendar.setVisibility(View.GONE);
                hideKeyboard(); // hide the keyboard on touch the screen
                // Returning false leaves the touch unconsumed, so child views still receive their
                // own events.
                return false;
            }
        });

        // set touch event for keyboard hide / calendar hide when agenda layout touched
        findViewById(R.id.agendaLayout).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if(calendarShown)
                    calendar.setVisibility(View.GONE);
                hideKeyboard(); // hide the keyboard on touch the screen
                return false;
            }
        });

        // Set custom button effect
        Button agendaBtn = (Button)findViewById(R.id.agendaBtn);
        buttonEffect(agendaBtn);

        // Hide calendar view on startup
        findViewById(R.id.calendarView).setVisibility(View.GONE);

        // Set the colors for edit texts,buttons,etc
        setColors();

        // Get tomorrow's date
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        // Check if there is internet connection
        if(isInternetAvailable(context))
            // Get logged in teacher's agenda based on clicked class and date
            getTeacherAgenda(new Date());
    }

    MSService getAgendaService;
    MSClassWithEvaluations clickedClass;
    private EditText homeworkTxt;
    private EditText lessonTxt;
    private EditText examTxt;
    MSServiceManager manager;
    public void getTeacherAgenda(Date date)
    {
        // Get MSServiceManager Instance
        manager = MSServiceManager.getInstance();
        // Instantiate the new service
        getAgendaService = new MSService();
        // Add the params
        getAgendaService.addParam("id", loginCredential);
        getAgendaService.addParam("id_entity", clickedClass.getId_entity());
        // The date is sent as yyyy-MM-dd with Locale.US so the digits stay ASCII whatever the
        // device locale is.
        getAgendaService.addParam("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()));
        // Run the service
        manager.runGetTeacherSpecificAgenda(getAgendaService, this);
    }

    private MSService insertAgendaService;
    List<MSAgenda> agendas;
    String textToShare;
    EditText examEditText;
    TextView examTextView;
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        // Call method to finish loading
        finishLoading();
        // If its insertAgenda service called
        if(service == insertAgendaService)
        {
            String homework = homeworkTxt.getText().toString();
            String lesson = lessonTxt.getText().toString();
            String exam = examTxt.getText().toString();

            // The share text is built from the current field contents after the insert succeeds,
            // not from the values that were sent. Empty sections are left out, so a post with only
            // homework produces a single Homework line.
            textToShare = "Diary for: " +
                    clickedClass.getClass_room() + " - " + dateTxt.getText().toString()  + "\n" +
                    "----------------------------\n"+
                    "\t\t" + clickedClass.getModuleTag() + "\n" +
                    "\t\t-------------" + "\n" +
                    (!homework.isEmpty() ? "\t\t\t\tHomework: " + homework + "\n" : "") +
                    (!lesson.isEmpty() ? "\t\t\t\tLesson: " + lesson + "\n" : "") +
                    (!exam.isEmpty() ? "\t\t\t\tExam: " + exam + "\n" : "") +
                    "----------------------------\n"+
                    "S.SMS By PelleZo";

            Log.d("textToShare", textToShare);

            // Share the agenda through whatsapp, showing a message if it is not installed
            Runnable ok1 = new Runnable()
            {
                @Override
                public void run()
                {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    // Setting the package sends the intent straight to that app with no chooser.
                    // When the app is missing, startActivity throws ActivityNotFoundException,
                    // which the catch turns into a dialog.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                    try
                    {
                        startActivity(whatsappIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Runnable ok = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // do nothing
                            }
                        };
                        View one_button_dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(one_button_dialog, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);
                    }
                }
            };

            Runnable ok2 = new Runnable()
            {
                @Override
                public void run()
                {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type restricts the chooser to apps that handle email.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Diary for: " +
                            clickedClass.getClass_room() + " - " + dateTxt.getText().toString());
                    i.putExtra(Intent.EXTRA_TEXT   , textToShare);
                    try
                    {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Runnable ok = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // do nothing
                            }
                        };
                        View one_button_dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(one_button_dialog, "There are no email clients installed", ok, Constants.ERROR_DIALOG);
                    }
                }
            };
            String msg = context.getResources().getString(R.string.agendaSent) + "\n" +
                    getResources().getString(R.string.shareAgenda);
            View three_btns_dialog = getLayoutInflater().inflate(R.layout.three_buttons_dialog, null);
            Button ok1Btn = (Button) three_btns_dialog.findViewById(R.id.ok1Btn);
            ok1Btn.setText(getResources().getString(R.string.wtsp));
            Button ok2Btn = (Button) three_btns_dialog.findViewById(R.id.ok2Btn);
            ok2Btn.setText(getResources().getString(R.string.email));
            // ok1 shares through the messaging app and ok2 through email. The last argument is
            // passed through to showThreeBtnsDialog unchanged.
            showThreeBtnsDialog(three_btns_dialog, msg, ok1, ok2, Constants.SUCCESS_DIALOG);
        }
        // Else if get agenda service called
        else if(service == getAgendaService)
        {
            // Convert the data in agendas list
            agendas = (List<MSAgenda>) (List<?>) data;
            // Check if there is data to fill diary fields
            if(!agendas.isEmpty())
            {
                // Only the first agenda is used, and further down only module content index 0. Any
                // other entries in the response are ignored.
                MSAgenda agenda = agendas.get(0);
                Date datee = agenda.getDay();
                // This is the same pattern as the date picker listener, so dates from the server
                // and dates picked by the user look alike in dateTxt. Both use the default locale,
                // so day and month names follow the device language.
                SimpleDateFormat formatter=new SimpleDateFormat("EEE, d MMM yyyy");
                String date = formatter.format(datee.getTime());
                dateTxt.setText(date);

                calendar = (CalendarView)findViewById(R.id.calendarView);
                calendarDate = agenda.getDay();
                // Moving the calendar to the agenda day keeps the picker in step with
                // calendarDate, which postAgenda needs to be non-null before it sends anything.
                calendar.setDate(calendarDate.getTime());

                // Check the ModuleContents empty
                if(!agenda.getModuleContents().isEmpty())
                {
                    int index_module = 0;
                    MSAgendaContent homeworkWorkContent = agenda.getModuleContents().get(index_module).getContentByType(MSAgendaType.HOMEWORK);
                    if(homeworkWorkContent != null)
                    {
                        // convert the result to String
                        String homework = homeworkWorkContent.getContent();
                        // check if string was assigned and its not empty
                        if (!homework.isEmpty())
                            // add homework to the specific textView
                            homeworkTxt.setText(homework);
                    }
                    MSAgendaContent lessonContent = agenda.getModuleContents().get(index_module).getContentByType(MSAgendaType.LESSON);
                    if(lessonContent != null)
                    {
                        // convert the result to String
                        String lesson = lessonContent.getContent();
                        // check if string was assigned and its not empty
                        if (!lesson.isEmpty())
                            // add lesson to the specific textView
                            lessonTxt.setText(lesson);
                    }
                    MSAgendaContent examContent = agenda.getModuleContents().get(index_module).getContentByType(MSAgendaType.EXAM);
                    if(examContent != null)
                    {
                        // Empty exam content leaves the exam field as it was, just as empty
                        // homework and lesson content do.
                        if(!examContent.getContent().isEmpty())
                        {
                            // Get the edit text element
                            EditText examTxt = (EditText) findViewById(R.id.examEditText);
                            // convert the result int String
                            String exam = examContent.getContent();
                            // check if string was assigned and its not empty
                            if (!exam.isEmpty())
                                // add exam to the specific textView
                                examTxt.setText(exam);
                        }
                    }
                }
            }
        }
    }

    public void changeDate(View v)
    {
        // Hide the keyboard if shown
        hideKeyboard();
        // Get the calendar element
        calendar = (CalendarView)findViewById(R.id.calendarView);
        // Check if there is not calendar shown
        if((calendar.getVisibility() == View.GONE) || (calendar.getVisibility() == View.INVISIBLE))
        {
            // Show the calendar
            calendar.setVisibility(View.VISIBLE);
            calendarShown = true;
            // set click event for changing the date
            calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
            {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
                {
                    dateTxt = (TextView)findViewById(R.id.dateTxt);
                    // Format text to show
                    final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");
                    // Get Date based on year, month, day
                    calendarDate = new GregorianCalendar(year, month, dayOfMonth).getTime();
                    // Format text to show
                    String selectedDate = formatter.format(calendarDate);
                    // Assign text to view
                    dateTxt.setText(selectedDate);

                    // Find difference of selected day with current day
                    int diff = (int)((calendarDate.getTime() - new Date().getTime()) / (1000 * 60 * 60 * 24));
                    // Check if selected date is before today
                    if(diff < 0)
                    {
                        // All three fields are cleared before the check, so text from the
                        // previously loaded day never stays visible under a new date, whether that
                        // date is accepted or rejected.
                        homeworkTxt.setText("");
                        lessonTxt.setText("");
                        examTxt.setText("");
                        // show an error to user to select a date not before today
                        Runnable ok = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // After a rejected past date, the label, the picker and
                                // calendarDate go back to today.
                                calendarDate = new Date();
                                dateTxt.setText(formatter.format(new Date()));
                                calendar.setDate(new Date().getTime());
                            }
                        };
                        String msg = "You can not set diary for this day";
                        View one_button_dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(one_button_dialog, msg, ok, Constants.INFO_DIALOG);
                    }
                    else
                    {
                        homeworkTxt.setText("");
                        lessonTxt.setText("");
                        examTxt.setText("");
                        // A future date or today triggers a fetch. Any existing agenda for that
                        // day fills the fields through onServiceSuccess.
                        getTeacherAgenda(calendarDate);
                    }
                    // hide the calendar after date selection
                    calendar.setVisibility(View.GONE);
                    calendarShown = false;
                }
            });
        }
        else
            if(calendar.getVisibility() == View.VISIBLE)
            {
                calendar.setVisibility(View.GONE);
                calendarShown = false;
            }
    }

    /**
     * Looks up the calendar view without changing it
     */
    public void setDate(View v)
    {
        CalendarView calendar = (CalendarView)findViewById(R.id.calendarView);
    }

    public void postAgenda(View v)
    {
        final String homework = homeworkTxt.getText().toString();
        final String lesson = lessonTxt.getText().toString();
        final String exam = examTxt.getText().toString();

        // Nothing is posted until a date exists, either loaded from the server or picked by the
        // user. Without a connection the tap does nothing and shows no message.
        if((calendarDate != null) && isInternetAvailable(context))
        {
            View two_btn_dialog = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
            // custom ok button functionality
            Runnable ok = new Runnable()
            {
                @Override
                public void run()
                {
                    // call method to insert the agenda for current teacher
                    insertAgenda(lesson,homework,exam);
                }
            };
            // Show dialog for confirmation to set the agenda
            String msg = getResources().getString(R.string.teacherAgendaText9);
            showTwoBtnsDialog(two_btn_dialog, msg, ok, Constants.INFO_DIALOG);
        }
    }

    /**
     * method for inserting the agenda based on selected date,module.class.teacher
     */
    public void insertAgenda(String lesson, String homework, String exam)
    {
        // Instantiate the new service
        insertAgendaService = new MSService();

        // Declare the new agenda object
        MSProfAgenda agenda = new MSProfAgenda();
        // Add the params to object
        agenda.setId(loginCredential);
        agenda.setId_entity(clickedClass.getId_entity());
        agenda.setDate(calendarDate);
        agenda.setLesson(lesson);
        agenda.setHomework(homework);
        agenda.setExam(exam);

        // Run the service
        manager = MSServiceManager.getInstance();
        manager.runInsertAgendaService(insertAgendaService, this, agenda);
    }

    public void setColors()
    {
        // Date colors
        setTextStyle(findViewById(R.id.dateTitle), "fonts/Montserrat-Regular.otf");
        RelativeLayout dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
        setDrawableBackground(dateLayout, R.color.white, R.color.darkGray,10);
        // Lesson title colors
        TextView lessonTitle = (TextView) findViewById(R.id.lessonTitle);
        setTextStyle(lessonTitle, "fonts/Montserrat-Regular.otf");
        setDrawableBackground(lessonTitle, R.color.lesson, R.color.lesson,10);
        // Lesson edittext colors
        setDrawableBackground(lessonTxt, R.color.white, R.color.darkGray, 10);
        // Homework title colors
        TextView homeworkTitle = (TextView) findViewById(R.id.homeworkTitle);
        setTextStyle(homeworkTitle, "fonts/Montserrat-Regular.otf");
        setDrawableBackground(homeworkTitle, R.color.homework, R.color.homework,10);
        // Homework edittext colors
        setDrawableBackground(homeworkTxt, R.color.white, R.color.darkGray, 10);
        // Exam title colors
        TextView examTextView = (TextView) findViewById(R.id.examTextView);
        setTextStyle(examTextView, "fonts/Montserrat-Regular.otf");
        setDrawableBackground(examTextView, R.color.red, R.color.red,10);
        // Exam edittext colors
        setDrawableBackground(examTxt, R.color.white, R.color.darkGray, 10);
        // Agenda button colors
        Button agendaBtn = (Button)findViewById(R.id.agendaBtn);
        setDrawableBackground(agendaBtn,R.color.darkGray,R.color.darkGray,10);
    }
    /**
     * Method for showing previous agenda activity
     */
    public void showPreviousAgenda(View v)
    {
        Intent intent = new Intent(context, AgendaNotifActivity.class);
        intent.putExtra("teacherOrParent", "teacher");
        intent.putExtra("isTeacherAgenda", true);
        // The clicked class is passed on under the same "CLASS" key this activity reads in
        // onCreate.
        intent.putExtra("CLASS", clickedClass);
        startActivity(intent);
    }
}
