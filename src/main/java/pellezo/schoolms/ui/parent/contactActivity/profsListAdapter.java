/*
 * Builds one row for each teacher-module entry: a module badge, the teacher's initials and full
 * name. Tapping a row opens ParentChatActivity for the student and that entry. The list comes from
 * ContactsActivity and is kept by reference. getView inflates and fills a new row on every call,
 * and it stores the row's position in a tag that the click listener reads back later.
 */
package pellezo.schoolms.ui.parent.contactActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherModule;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.parent.chatActivity.ParentChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class profsListAdapter extends ListDataAdapter {
    /**
     * The empty initializer is replaced in the constructor by the caller's list itself, not a
     * copy, so changes the caller makes to that list show up here.
     */
    ArrayList<MSTeacherModule> profsList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    Map<Integer, String> MAP_STATUS;
    MSStudent student;

    public profsListAdapter(Context context, ArrayList<MSTeacherModule> AllProfsList, MSStudent student) {
        this.profsList = AllProfsList;
        this.context = context;
        this.student = student;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public MSTeacherModule getItem(int i) {
        return profsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public int getCount() {
        return profsList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The map is rebuilt on every getView call and maps status codes to labels, with -1 giving
        // an empty string and 0, 1 and 2 giving localized texts.
        MAP_STATUS = new HashMap<Integer, String>() {
            {
                put(-1, "");
                put(0, context.getResources().getString(R.string.chatText4));
                put(1, context.getResources().getString(R.string.chatText5));
                put(2, context.getResources().getString(R.string.chatText6));
            }
        };
        // A new row is inflated each time; the view argument is not reused.
        View rowView = LayoutInflater.from(context).inflate(R.layout.prof_contact_item, null);

        final ViewHolder holder = new ViewHolder();

        String module = profsList.get(position).getModule();
        String name = profsList.get(position).getFirst_name() + " " + profsList.get(position).getLast_name();
        // The initials are the first character of the full name, which is the first name's first
        // letter, plus the first letter of the last name, both upper-cased: "marie dupont" gives
        // "MD". An empty last name makes charAt(0) throw StringIndexOutOfBoundsException.
        String firstLetter = Character.toString(name.charAt(0)).toUpperCase() + Character.toString(profsList.get(position).getLast_name().charAt(0)).toUpperCase();

        setAllTextsStyle((ViewGroup) rowView, "fonts/Montserrat-Regular.otf");

        holder.module = (TextView) rowView.findViewById(R.id.module);
        // The module background must be a GradientDrawable for this cast; it is filled darkGray.
        GradientDrawable drawable = (GradientDrawable) holder.module.getBackground();
        drawable.setColor(ContextCompat.getColor(context, R.color.darkGray));
        holder.module.setText(module);

        holder.prof_first_letter = (TextView) rowView.findViewById(R.id.prof_first_letter);
        holder.prof_first_letter.setText(firstLetter);

        holder.profName = (TextView) rowView.findViewById(R.id.profName);
        holder.profName.setText(name);

        holder.goToChat = (ImageView) rowView.findViewById(R.id.goToChat);
        // The position is kept in a tag so the click listener can read it back when the row is
        // tapped.
        holder.goToChat.setTag(position);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds an Integer, so the cast unboxes it to the row's position.
                int position =(int) holder.goToChat.getTag();
                Intent intent = new Intent(context, ParentChatActivity.class);
                intent.putExtra("STUDENT", student);
                // The chat screen gets both the student and the selected teacher-module entry as
                // extras.
                intent.putExtra("PROF", profsList.get(position));
                context.startActivity(intent);
            }
        });

        rowView.setTag(holder);
        return rowView;
    }

    public static class ViewHolder {
        public TextView module;
        public TextView prof_first_letter;
        public TextView profName;
        public ImageView goToChat;
    }
}
