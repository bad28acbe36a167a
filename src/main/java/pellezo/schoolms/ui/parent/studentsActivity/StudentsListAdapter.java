/*
 * Builds one list row per Item for the parent's students, showing name, photo, birthdate, class,
 * sex and a locked or unlocked marker. Taps go to the activation dialog, the student home screen,
 * the profile screen or the photo picker. The Item list is the one StudentsActivity fills and
 * passes in, and getView inflates a fresh row on every call. The holder field is replaced on each
 * call, so changePicture and onServiceFailed act on the views of the row built last. Photo paths
 * and the tapped row index sit in default SharedPreferences under position-based keys that
 * StudentsActivity also uses.
 */
package pellezo.schoolms.ui.parent.studentsActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.ui.parent.homeStudentActivity.HomeStudentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StudentsListAdapter extends ListDataAdapter implements MSServiceListener
{
    Context context;
    Activity activity;

    Boolean locked = true;

    MSService activateStudentService;
    /**
     * Points at the views of the most recently built row; changePicture and onServiceFailed use
     * it.
     */
    RecordHolder holder = null;

    int layoutResourceId;
    ArrayList<Item> data = new ArrayList<Item>();

    public StudentsListAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<Item> data)
    {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.activity = activity;
    }

    public int getCount()
    {
        return data.size();
    }

    public Item getItem(int position)
    {
        return data.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row;

        // The context is replaced with the list's own, which must be an Activity for the cast
        // below and for starting activities from the row.
        context = parent.getContext();
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // convertView is not reused, so each call inflates and binds a new row with a new holder.
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new RecordHolder();
        holder.studentItem = (RelativeLayout) row.findViewById(R.id.studentItem);
        holder.txtTitle = (TextView) row.findViewById(R.id.student_name);
        holder.imageItem = (ImageView) row.findViewById(R.id.student_image);
        holder.txtBirth = (TextView) row.findViewById(R.id.student_birthdate);
        holder.txtClass = (TextView) row.findViewById(R.id.student_class);
        holder.unlocked = (TextView) row.findViewById(R.id.unlocked);
        holder.locked = (TextView) row.findViewById(R.id.locked);
        holder.studentProfileBtn = (Button) row.findViewById(R.id.studentProfileBtn);
        holder.student_sex = (TextView) row.findViewById(R.id.student_sex);

        buttonEffect(holder.locked);

        String font = "fonts/Montserrat-Regular.otf";
        setTextStyle(holder.txtTitle, font);
        setTextStyle(holder.txtBirth, font);
        setTextStyle(holder.txtClass, font);
        setTextStyle(holder.student_sex, font);

        // Set border
        setDrawableBackground(context, holder.studentItem, R.color.white, R.color.borderGray, 8);

        row.setTag(holder);

        // Set data
        final Item item = data.get(position);
        // Records on the Item itself the position the row was last drawn at.
        item.setListItemPosition(position);
        holder.txtTitle.setText(item.getStudent().getFirstPlusLastName());

        // StudentsActivity.onActivityResult stores the path under this same position key; when
        // none is stored, null is passed along with the Item's bitmap.
        String picturePath = PreferenceManager.getDefaultSharedPreferences(context).getString("picturePath_" + position, null);
        setPictureToImage(holder.imageItem, picturePath, item.getImage());

        // For example, a birthdate of 3 March 2010 gives studentsText1 followed by "3 Mar 2010" in
        // an English locale; without a birthdate the label ends in studentsText8 after a colon.
        String birthdateFormatted = "";
        if (item.getStudent().getBirthdate() != null)
        {
            SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
            birthdateFormatted = formatter.format(item.getStudent().getBirthdate());
            holder.txtBirth.setText(context.getResources().getString(R.string.studentsText1) + birthdateFormatted);
        }
        else
            holder.txtBirth.setText(context.getResources().getString(R.string.studentsText2) + ": " + context.getResources().getString(R.string.studentsText8));

        // Set student sex
        if (item.getStudent().getSex() == null)
        {
            // Null and any value other than the two sex constants both end in studentsText8.
            holder.student_sex.setText(context.getResources().getString(R.string.profileText5) + ": "
                    + context.getResources().getString(R.string.studentsText8));
        }
        else if (item.getStudent().getSex() != null && item.getStudent().getSex().equals(Constants.SEX_MALE))
        {// Male
            // The male and female labels are lowercased before appending, giving profileText5, a
            // colon, then profileText11 in lower case.
            holder.student_sex.setText(context.getResources().getString(R.string.profileText5) + ": "
                    + context.getResources().getString(R.string.profileText11).toLowerCase());
        }
        else if (item.getStudent().getSex() != null && item.getStudent().getSex().equals(Constants.SEX_FEMALE))
        {// Female
            holder.student_sex.setText(context.getResources().getString(R.string.profileText5) + ": "
                    + context.getResources().getString(R.string.profileText12).toLowerCase());
        }
        else
        {// Sex value out set
            holder.student_sex.setText(context.getResources().getString(R.string.profileText5) + ": "
                    + context.getResources().getString(R.string.studentsText8));
        }

        holder.txtClass.setText(context.getResources().getString(R.string.studentsText3) + item.getStudent().getClass_room());
        holder.imageItem.setTag(position);
        holder.imageItem.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // commit writes synchronously, so the position is stored before changePhoto
                // starts; StudentsActivity reads it back in onActivityResult and
                // onRequestPermissionsResult to know which row to update.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("position", position).commit();
                changePhoto(activity, context, (ImageView) v, position);
            }
        });

        // Only "0" and "1" switch the markers; any other value, null included, keeps the layout's
        // default visibility.
        if (item.getStudent().getActivated() != null && item.getStudent().getActivated().equals("0"))
        {// Not activated
            holder.locked.setVisibility(View.VISIBLE);
            holder.unlocked.setVisibility(View.GONE);
        }
        else if (item.getStudent().getActivated() != null && item.getStudent().getActivated().equals("1"))
        {// Activated
            holder.unlocked.setVisibility(View.VISIBLE);
            holder.locked.setVisibility(View.GONE);
        }

        holder.studentItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Any value other than "0" or "1", including null, makes the click do nothing.
                if ("0".equals(item.getStudent().getActivated()))
                {
                    /**
                     * go to beeforum activity with activation action
                     **/

                    Runnable actionRunnable = new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            Intent newThreadIntent = new Intent(context, BeeforumNewThreadActivity.class);
                            newThreadIntent.putExtra("isDirectionMsg", true);
                            newThreadIntent.putExtra("STUDENT", item.getStudent());
                            newThreadIntent.putExtra("teacherOrParent", "parent");
                            newThreadIntent.putExtra("activation", true);
                            context.startActivity(newThreadIntent);
                        }
                    };
                    String message = context.getResources().getString(R.string.profileText13);
                    View dialog_layout = ((Activity) context).getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                    // actionRunnable goes to showTwoBtnsDialog with the message profileText13; it
                    // opens an activation thread with the same extras as
                    // StudentProfileActivity.activateStudent.
                    showTwoBtnsDialog(context, dialog_layout, message, actionRunnable, Constants.INFO_DIALOG);
                }
                else if ("1".equals(item.getStudent().getActivated()))
                {
                    Intent intent = new Intent(context, HomeStudentActivity.class);
                    intent.putExtra("STUDENT", item.getStudent());
                    context.startActivity(intent);
                }
            }
        });

        // Go to student profile intent
        holder.studentProfileBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The list screen finishes after starting the profile, and
                // StudentProfileActivity.back starts a new StudentsActivity, so the list is
                // rebuilt on return.
                Intent intent = new Intent(context, StudentProfileActivity.class);
                intent.putExtra("STUDENT", item.getStudent());
                context.startActivity(intent);

                ((Activity) context).finish();
            }
        });
        return row;
    }

    /**
     * Sends an activation request whose body is a parent holding only the login credential, with
     * the student id as the id_student parameter. The service is kept in a field so the callbacks
     * can match it by reference.
     */
    private void activateStudent(String studentId)
    {
        String loginCredential = getParentLoginCredential(context);

        MSServiceManager manager = MSServiceManager.getInstance();

        activateStudentService = new MSService(0);
        MSParent parent = new MSParent();
        parent.setId(loginCredential);
        activateStudentService.addParam("id_student", studentId);
        manager.runActivateStudent(activateStudentService, this, parent);
    }

    @Override
    public void onServiceStarted(MSService service)
    {

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        // Replies for other services are ignored; on success a cancelable dialog shows
        // profileText9 and profileText10, and its ok button just closes it.
        if (service == activateStudentService)
        {
            locked = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.profileText9);
            builder.setMessage(R.string.profileText10);
            builder.setCancelable(true);

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error)
    {
        // Puts the lock marker back on the holder's row, which is the row built last; unlocked
        // becomes INVISIBLE here, not GONE, so it still takes up space.
        if (service == activateStudentService)
        {
            holder.locked.setVisibility(View.VISIBLE);
            holder.unlocked.setVisibility(View.INVISIBLE);
        }
    }

    public void changePicture(int position)
    {
        // StudentsActivity calls this after the permission with request code 2 is granted; the
        // position comes from preferences while the image view is the holder's, the row built
        // last.
        changePhoto(activity, context, holder.imageItem, position);
    }

    /**
     * Per-row view references, stored as the row's tag; getView creates a new one each time rather
     * than reading the tag back.
     */
    static class RecordHolder
    {
        RelativeLayout studentItem;
        TextView txtTitle;
        TextView txtClass;
        ImageView imageItem;
        TextView txtBirth;
        TextView unlocked;
        TextView locked;
        Button studentProfileBtn;
        TextView student_sex;
    }

}
