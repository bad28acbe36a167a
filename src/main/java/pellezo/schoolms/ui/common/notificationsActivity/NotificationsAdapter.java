/*
 * Fills a list of notification rows and turns a tap on a row into the screen that matches the
 * notification's code and the viewer's role. getView builds each row from one MSNotifParams: a
 * header whose colour and title come from Constants maps, the content text, and a relative or
 * formatted date. The tap handler either starts its Intent at once or, for screens that need a
 * student, keeps the Intent in a field and calls getStudentId. getStudentId sends a
 * get-student-in-class request with this adapter as listener. onServiceSuccess then adds the first
 * returned student to that stored Intent and starts it, so the pending Intent and the request
 * object are state shared between the click and the later response.
 */
package pellezo.schoolms.ui.common.notificationsActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.VerticalTextView;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.sondageDetailsActivity;
import pellezo.schoolms.ui.common.storeActivity.AdminStoreDetailsActivity;
import pellezo.schoolms.ui.common.storeActivity.ReservationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreDetailsActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsAdapter extends ListDataAdapter implements MSServiceListener {

    /**
     * Backing list read directly by getCount, getItem and getView. The click listeners read it
     * again at tap time, using the position captured when the row was built.
     */
    List<MSNotifParams> msNotifications;
    MSTeacherWithModulesAndClasses teacher;

    /**
     * Holds the most recent lookup request. onServiceSuccess compares by reference, so only a
     * response for the request stored here opens a screen, and each new lookup replaces it.
     */
    MSService serviceGetStudentInClass;
    String teacherOrParent;

    /**
     * Intent built by the latest tap. For codes that wait on the student lookup it is started
     * later in onServiceSuccess, which uses whatever this field holds when the response arrives.
     */
    Intent intent;
    /**
     * Kept across calls to getStudentId rather than held in a local variable, so a call that sets
     * no new value reuses the earlier one.
     */
    String loginCredential;

    private Context context;

    /**
     * teacherOrParent chooses the destination screens. Values used are "teacher", "parent" and
     * "admin", and null is treated as parent in most branches. teacher is passed only to the
     * NOTIFY_EXAM_ADDED_BY_ADMIN screen.
     */
    public NotificationsAdapter(Context context, List<MSNotifParams> msNotifications, String teacherOrParent,
                                MSTeacherWithModulesAndClasses teacher) {
        this.context = context;
        this.msNotifications = msNotifications;
        this.teacherOrParent = teacherOrParent;
        this.teacher = teacher;
    }

    @Override
    public int getCount() {
        // The adapter holds the caller's list by reference, so items added to or removed from that
        // list change this count.
        return msNotifications.size();
    }

    @Override
    public MSNotifParams getItem(int position) {
        return msNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and the convertView passed in is replaced rather
        // than reused.
        convertView = inflater.inflate(R.layout.notifications_adapter, null);

        final ViewHolder holder = createViewHolder(convertView);
        // Store the holder with the view.
        convertView.setTag(holder);

        // Sets the light face on the row's texts first. The content text is restyled further down,
        // after this call, so it ends up with the regular face.
        setAllTextsStyle((ViewGroup) convertView, "fonts/Montserrat-Light.otf");
        final String code = msNotifications.get(position).getCode();
        // The code is stored on goToBtn as a tag and read back in the click listener, which
        // switches on it.
        holder.goToBtn.setTag(code);

        // Looks up the header colour for this code. The map values are colour resource ids, which
        // are resolved to colour values further down.
        Integer color = Constants.MAP_COLOR_NOTIF.get(code);
        // Unknown codes fall back to the colour for NOTIFY_MSG_ID.
        if (color == null)
            color = Constants.MAP_COLOR_NOTIF.get(Constants.NOTIFY_MSG_ID);
        Integer titleCode = Constants.MAP_TITLE_NOTIF.get(code);
        // Used as the header text when the code has no entry in MAP_TITLE_NOTIF.
        String title = "DIVERS";
        if (titleCode != null)
            title = context.getResources().getString(titleCode);
        holder.notifHeader.setBackgroundColor(ContextCompat.getColor(context, color));
        holder.notifHeader.setText(title);

        String content = msNotifications.get(position).getContent();
        holder.contentTxt.setText(content);
        setTextStyle(holder.contentTxt, "fonts/Montserrat-Regular.otf");

        // Rows without a creation date keep whatever text dateTxt has in the layout.
        if (msNotifications.get(position).getDate_creation() != null) {
            Date calendarDate = new Date();
            // Default text: day, abbreviated month, year and 24-hour time in the default locale.
            // It is kept when none of the relative labels below applies.
            String date = new SimpleDateFormat("d MMM yyyy HH:mm").format(msNotifications.get(position).getDate_creation());
            // whole days elapsed (86400000 ms per day)
            int diff = (int) ((calendarDate.getTime() - msNotifications.get(position).getDate_creation().getTime()) / 86400000);
            //today
            if (diff == 0 && DateUtils.isToday(msNotifications.get(position).getDate_creation().getTime())) {
                date = context.getResources().getString(R.string.dayText0);
            } else if (diff == 0 && !DateUtils.isToday(msNotifications.get(position).getDate_creation().getTime()) || diff == 1) {//yesterday
                date = context.getResources().getString(R.string.yesterday);
            } else if (diff > 1) {
                if (diff < 7) // last week
                    date = context.getResources().getString(R.string.lastWeek);

            }
            holder.dateTxt.setText(date);
        }


        // Taps are handled on notif_row. goToBtn only carries the code as its tag.
        holder.notif_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes with no case here, such as NOTIFY_ADMIN_MSG or any unknown value, do
                // nothing when tapped.
                String code = holder.goToBtn.getTag().toString();
                switch (code) {

                    // Viewers other than admin and teacher, including a null role, get the
                    // isNotifParent flag and wait for the student lookup. Admin and teacher open
                    // the agenda at once with the isNotifAdmin flag.
                    case Constants.NOTIFY_AGENDA_ID:
                        intent = new Intent(context, AgendaNotifActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("notifFrom", "notifications");
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        Log.d("teacherOrParrentTest", String.valueOf(teacherOrParent));
                        // True for null, "parent" and any other role not listed. The same test
                        // decides the flow for notes and evaluations below.
                        if (teacherOrParent == null || (!teacherOrParent.equals("admin") && !teacherOrParent.equals("teacher"))) {
                            intent.putExtra("isNotifParent", true);
                            getStudentId(msNotifications.get(position).getId_class());
                        } else {
                            intent.putExtra("isNotifAdmin", true);
                            context.startActivity(intent);
                        }
                        break;

                    // Parents get NotesActivity after the student lookup. Admin and teacher go
                    // straight to TeacherNotesActivity, which receives their role.
                    case Constants.NOTIFY_NOTE_ID:
                        if (teacherOrParent == null || (!teacherOrParent.equals("admin") && !teacherOrParent.equals("teacher"))) {
                            intent = new Intent(context, NotesActivity.class);
                            intent.putExtra("notifParams", msNotifications.get(position));
                            getStudentId(msNotifications.get(position).getId_class());
                        } else {
                            intent = new Intent(context, TeacherNotesActivity.class);
                            intent.putExtra("notifParams", msNotifications.get(position));
                            intent.putExtra("teacherOrParent", teacherOrParent);
                            context.startActivity(intent);
                        }
                        break;

                    // Same split as notes: the parent screen waits for the student, while the
                    // teacher screen opens at once and receives the role.
                    case Constants.NOTIFY_EVALUATION_ID:
                        if (teacherOrParent == null || (!teacherOrParent.equals("admin") && !teacherOrParent.equals("teacher"))) {
                            intent = new Intent(context, MonthEvaluationActivity.class);
                            intent.putExtra("notifParams", msNotifications.get(position));
                            getStudentId(msNotifications.get(position).getId_class());
                        } else {
                            intent = new Intent(context, TeacherEvaluationActivity.class);
                            intent.putExtra("notifParams", msNotifications.get(position));
                            intent.putExtra("teacherOrParent", teacherOrParent);
                            context.startActivity(intent);
                        }
                        break;

                    case Constants.NOTIFY_SURVEY_ID:
                        intent = new Intent(context, sondageDetailsActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_NEWS_ID:
                        intent = new Intent(context, newsDetailsActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_CHAT_ID:
                        // Roles other than "teacher" and "parent", such as "admin" or a null
                        // role, open nothing.
                        if ("teacher".equals(teacherOrParent)) {
                            intent = new Intent(context, TeacherChatActivity.class);
                            intent.putExtra("fromNotifCenter", true);
                            intent.putExtra("notifParams", msNotifications.get(position));
                            intent.putExtra("id_student", msNotifications.get(position).getId_student());
                            context.startActivity(intent);
                        } else if ("parent".equals(teacherOrParent)) {
                            intent = new Intent(context, ParentChatActivity.class);
                            intent.putExtra("fromNotifCenter", true);
                            intent.putExtra("id_prof", msNotifications.get(position).getId_prof());
                            intent.putExtra("id_student", msNotifications.get(position).getId_student());
                            context.startActivity(intent);
                        }
                        break;

                    // Plain messages reuse the news detail screen and are told apart from news by
                    // the isMessage extra.
                    case Constants.NOTIFY_MSG_ID:
                        intent = new Intent(context, newsDetailsActivity.class);
                        intent.putExtra("isMessage", true);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        context.startActivity(intent);
                        break;

                    // The payment screen gets only the notification and no role extra.
                    case Constants.NOTIFY_PAYMENT_ID:
                        intent = new Intent(context, PaymentActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_STORE_STATUS_ID:
                        intent = new Intent(context, ReservationsActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_ACTIVITY_ID:
                        intent = new Intent(context, ActivitiesDetailsActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_RESERVATION_ID:
                        intent = new Intent(context, AdminStoreDetailsActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_NEW_STORE_ID:
                        intent = new Intent(context, StoreDetailsActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));

                        intent.putExtra("teacherOrParent", teacherOrParent);

                        context.startActivity(intent);
                        break;

                    // Class chat always goes through the student lookup, whatever the role. Unlike
                    // the one-to-one chat, it carries allClassChat and no notifParams.
                    case Constants.NOTIFY_CLASS_CHAT_ID:
                        intent = new Intent(context, ParentChatActivity.class);
                        intent.putExtra("fromNotifCenter", true);
                        intent.putExtra("allClassChat", true);
                        intent.putExtra("id_prof", msNotifications.get(position).getId_prof());
                        getStudentId(msNotifications.get(position).getId_class());
                        break;

                    case Constants.NOTIFY_TEACHER_MSG:
                        intent = new Intent(context, TeachersChatActivity.class);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("fromNotifCenter", true);
                        context.startActivity(intent);
                        break;

                    // Reports, class documents and daily evaluations also always wait on the
                    // student lookup, so they open nothing if the lookup returns no student.
                    case Constants.NOTIFY_REPORT:
                        intent = new Intent(context, StudentReportActivity.class);
                        intent.putExtra("fromNotifCenter", true);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        getStudentId(msNotifications.get(position).getId_class());
                        break;

                    // The PDF screen is opened with no extras, and the notification itself is not
                    // passed.
                    case Constants.NOTIFY_PDF:
                        intent = new Intent(context, PdfsActivity.class);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_CLASS_DOC:
                        intent = new Intent(context, StudentDocsActivity.class);
                        intent.putExtra("remoteNotif", true);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        getStudentId(msNotifications.get(position).getId_class());
                        break;

                    // Passes the teacher given to the constructor under the TEACHER key, along
                    // with the notification.
                    case Constants.NOTIFY_EXAM_ADDED_BY_ADMIN:
                        intent = new Intent(context, ModulesAndClassesActivity.class);
                        intent.putExtra("remoteNotif", true);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        intent.putExtra("TEACHER", teacher);
                        context.startActivity(intent);
                        break;

                    case Constants.NOTIFY_DAILY_REPORT_ID:
                        intent = new Intent(context, DailyEvaluationActivity.class);
                        intent.putExtra("remoteNotif", true);
                        intent.putExtra("notifParams", msNotifications.get(position));
                        getStudentId(msNotifications.get(position).getId_class());
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * Builds a new request carrying the login credential and the class id. It stores the request
     * in serviceGetStudentInClass for the identity check in onServiceSuccess, then hands it to the
     * service manager with this adapter as listener. The pending Intent opens only when that
     * listener receives students.
     */
    private void getStudentId(final String id_class) {
        // A null role uses the parent login. With a role other than "teacher" or "parent",
        // loginCredential keeps the value from an earlier call, or stays null if there was none.
        if (teacherOrParent != null && teacherOrParent.equals("teacher")) { // teacher
            loginCredential = getTeacherLoginCredential(context);
        } else if (teacherOrParent == null || teacherOrParent.equals("parent")) { // parent
            loginCredential = getParentLoginCredential(context);
        }

        MSServiceManager manager = MSServiceManager.getInstance();
        serviceGetStudentInClass = new MSService(0);
        serviceGetStudentInClass.addParam("id", loginCredential);
        serviceGetStudentInClass.addParam("id_class", id_class);
        manager.runGetStudentInClassService(serviceGetStudentInClass, this);
    }

    /**
     * Nothing is shown while the lookup runs.
     */
    @Override
    public void onServiceStarted(MSService msService) {

    }

    @Override
    public void onServiceSuccess(MSService msService, List<MSObject> list, Response response) {
        // Reference check against the latest request. Results for any other service object that
        // reach this listener are ignored.
        if (msService == serviceGetStudentInClass) {
            // The raw cast treats every element as MSStudent, and only the first one is used.
            List<MSStudent> students = (List) list;
            // A null or empty list opens nothing, so the tap that started the lookup has no
            // visible effect.
            if (students != null && students.size() != 0) {
                intent.putExtra("STUDENT", students.get(0));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Failures are dropped. The pending Intent is never started and stays in the field until the
     * next tap replaces it.
     */
    @Override
    public void onServiceFailed(MSService msService, RetrofitError error) {

    }

    /**
     * Finds each view of a freshly inflated row by id once, so getView works through the holder's
     * fields.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.contentTxt = (TextView) v.findViewById(R.id.contentTxt);
        holder.goToBtn = (ImageView) v.findViewById(R.id.goToBtn);
        holder.dateTxt = (TextView) v.findViewById(R.id.dateTxt);
        holder.notif_row = (RelativeLayout) v.findViewById(R.id.notif_row);
        holder.notifHeader = (VerticalTextView) v.findViewById(R.id.notifHeader);

        return holder;
    }

    /**
     * Views of one row, filled by createViewHolder and stored as the row's tag.
     */
    private static class ViewHolder {
        public RelativeLayout notif_row;
        public VerticalTextView notifHeader;
        public TextView contentTxt;
        public TextView dateTxt;
        public ImageView goToBtn;
        public ImageView notifTypeImg;
    }
}
