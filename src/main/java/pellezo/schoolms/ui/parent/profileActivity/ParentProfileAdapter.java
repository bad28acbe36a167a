/*
 * Backs the parent's children list, with one row per MSStudent showing name, class, a locked or
 * unlocked mark and a picture. Rows reuse their views through a ViewHolder kept as the view tag. A
 * row whose activation is "0" opens a confirm dialog that starts BeeforumNewThreadActivity for
 * that student. A picture tap saves the row position in default shared preferences and calls
 * changePhoto. The activity later reads that position to route the picked image and to retry
 * through changePicture after a permission grant. The adapter also listens for an activation
 * request and updates the row marks in its callbacks.
 */
package pellezo.schoolms.ui.parent.profileActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.utils.CircleShape;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParentProfileAdapter extends ListDataAdapter implements MSServiceListener{

    Context context;
    List<MSStudent> students;
    Activity activity;
    /**
     * Compared by reference in the callbacks, so only the latest activation request is matched.
     */
    MSService activateStudentService;

    /**
     * Holder of the row bound by the latest getView call. changePicture and the service callbacks
     * act on that row, not on a chosen position.
     */
    ViewHolder holder;

    public ParentProfileAdapter(Activity activity, Context context,
                                List<MSStudent> students) {
        this.context = context;
        this.students = students;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // students must not be null; an empty list gives no rows.
        return students.size();
    }

    @Override
    public MSStudent getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id.
        return position;
    }

    private static class ViewHolder {
        public TextView studentName;
        public TextView studentClass;
        public TextView unlocked;
        public TextView locked;
        public RelativeLayout profile_adapter_layout;
        public ImageView studentImg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // New rows are inflated without a parent. Reused views get their holder back from the tag.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.profile_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = students.get(position).getFirstPlusLastName();
        // A null name or class skips both the text and the font for that view.
        if (name != null) {
            holder.studentName.setText(name);
            setTextStyle(holder.studentName, "fonts/Montserrat-Regular.otf");
        }

        String classroom = students.get(position).getClass_room();
        if (classroom != null) {
            holder.studentClass.setText(classroom);
            setTextStyle(holder.studentClass, "fonts/Montserrat-Light.otf");
        }

        // Activation "0" marks a locked child and the row becomes clickable. "1" shows the
        // unlocked mark. Any other value, or null, shows neither. Both marks and the row click are
        // cleared first, since a recycled view may carry them from an earlier row.
        holder.locked.setVisibility(View.INVISIBLE);
        holder.unlocked.setVisibility(View.INVISIBLE);
        holder.profile_adapter_layout.setOnClickListener(null);
        if (students.get(position).getActivated() != null && students.get(position).getActivated().equals("0")) {
            holder.locked.setVisibility(View.VISIBLE);
            holder.profile_adapter_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, BeeforumNewThreadActivity.class);
                            intent.putExtra("isDirectionMsg", true);
                            // The student at this row is passed as the STUDENT extra, along with
                            // flags marking a parent's activation message.
                            intent.putExtra("STUDENT", students.get(position));
                            intent.putExtra("teacherOrParent", "parent");
                            intent.putExtra("activation", true);
                            context.startActivity(intent);
                        }
                    };

                    String msg = context.getResources().getString(R.string.profileText13);
                    View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                    // The new thread opens only if the dialog runs ok.
                    showTwoBtnsDialog(context, dialogView, msg, ok, Constants.INFO_DIALOG);
                }
            });
        } else if (students.get(position).getActivated() != null && students.get(position).getActivated().equals("1")) {
            holder.unlocked.setVisibility(View.VISIBLE);
        }
        buttonEffect(holder.locked);

        CircleShape circle = new CircleShape();

        // The key is picturePath_ plus the row position, the same key the activity passes to
        // changeProfileImage for that row.
        String picturePath = PreferenceManager.getDefaultSharedPreferences(context).getString("picturePath_" + position, "");
        setPictureToImage(holder.studentImg, picturePath, BitmapFactory.decodeResource(context.getResources(), R.drawable.student) );

        holder.studentImg.setTag(position);
        holder.studentImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit writes synchronously, so the position is stored before changePhoto runs.
                // The activity reads it back in onActivityResult and in the permission callback
                // for code 2.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("position", position).commit();
                changePhoto(activity, context, (ImageView) v, position);
            }
        });

        return convertView;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.studentName = (TextView) v
                .findViewById(R.id.studentName);
        holder.studentClass = (TextView) v
                .findViewById(R.id.studentClass);
        holder.unlocked = (TextView) v
                .findViewById(R.id.unlocked);
        holder.locked = (TextView) v.findViewById(R.id.locked);
        holder.studentImg = (ImageView) v.findViewById(R.id.studentImg);
        holder.profile_adapter_layout = (RelativeLayout)v.findViewById(R.id.profile_adapter_layout);

        return holder;
    }

    /**
     * Sends an activation for the given student, with the parent id taken from
     * getParentLoginCredential. Results come back to this adapter's own callbacks.
     */
    private void activateStudent(String id_student) {
        String loginCredential = getParentLoginCredential(context);
        MSServiceManager manager = MSServiceManager.getInstance();
        activateStudentService = new MSService(0);
        MSParent parent = new MSParent();
        parent.setId(loginCredential);
        activateStudentService.addParam("id_student", id_student);
        manager.runActivateStudent(activateStudentService, this, parent);
    }
    @Override
    public void onServiceStarted(MSService service) {

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        // On success, the held row loses its click action and a dialog with one OK button is
        // shown. OK only cancels the dialog.
        if(service == this.activateStudentService) {
            holder.profile_adapter_layout.setOnClickListener(null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(R.string.profileText9);
            builder.setMessage(R.string.profileText10);
            builder.setCancelable(true);

            builder.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // On failure, the held row shows the locked mark again and hides the unlocked one.
        if(service == this.activateStudentService)
        {
            holder.locked.setVisibility(View.VISIBLE);
            holder.unlocked.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Called by the activity with its saved position once permission code 2 is granted. The image
     * view passed on is the held row's.
     */
    public void changePicture(int position) {
        changePhoto(activity, context, holder.studentImg, position);
    }
}
