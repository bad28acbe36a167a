/*
 * Feeds an ExpandableListView whose groups are the module names in groupList and whose children
 * are the MSDocument lists found under those names in docsCollections. Each child row shows the
 * title, a formatted date and a PDF or IMG badge worked out from the document's photo sources. The
 * badge step also writes a type onto the document, and the row's click handler reads that type to
 * open StudentReportActivity for a PDF or ActivitiesDetailsActivity for images. fromStudent
 * chooses whether that details screen is told the viewer is a parent or a teacher. Group and child
 * views are inflated anew on every call instead of reusing convertView.
 */
package pellezo.schoolms.ui.parent.studentDocsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSArticle;
import pellezo.schoolms.model.MSDocument;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesDetailsActivity;
import pellezo.schoolms.ui.parent.reportsActivity.StudentReportActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class StudentDocsAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Map<String, List<MSDocument>> docsCollections;
    private List<String> groupList;
    /**
     * True when built from the parent path; it is read only when opening an image document.
     */
    Boolean fromStudent;
    MSClassWithEvaluations clickedClass;
    List<String> entities ;

    /**
     * Every name in groupList must be a key in docsCollections with a non-null list; otherwise
     * getChild and getChildrenCount throw NullPointerException on the missing list.
     */
    public StudentDocsAdapter(Activity context, List<String> groupList, Map<String, List<MSDocument>> docsCollections,Boolean fromStudent) {

        this.context = context;
        this.docsCollections = docsCollections;
        this.groupList = groupList;
        this.clickedClass = this.clickedClass;
        this.entities = this.entities;
        this.fromStudent = fromStudent;

    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return docsCollections.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position within the group is used, so children in different groups share the
        // same ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {

        final MSDocument document = (MSDocument) getChild(groupPosition, childPosition);

        final View row = context.getLayoutInflater().inflate(R.layout.reports_adapter, null);
        TextView docTitle = (TextView) row.findViewById(R.id.reportTitle);
        TextView date = (TextView) row.findViewById(R.id.date);
        RelativeLayout doc_row = (RelativeLayout) row.findViewById(R.id.report_row);

        TextView pdfIcon = (TextView) row.findViewById(R.id.pdfIcon);

        docTitle.setText(document.getTitle());

        setTextStyle(docTitle,"fonts/Montserrat-Bold.otf");

        // The pattern gives the day without a leading zero, a short month name in the default
        // locale, a four-digit year and 24-hour time.
        String dateTxt = new SimpleDateFormat("d MMM yyyy HH:mm").format(document.getDate());
        date.setText(dateTxt);
        setTextStyle(date,"fonts/Montserrat-Regular.otf");

        String extension = "";
        // With one photo the extension is the lowercased text after its last dot, so
        // "files/Report.PDF" gives "pdf", while a dot at index 0 or no dot gives "". Several
        // photos count as "png", and no photos give "".
        int sizeArray = document.getPhotos().size();
        if(sizeArray == 1) {
            String src = document.getPhotos().get(0).getSrc();
            int i = src.lastIndexOf('.');
            if (i > 0) {
                extension = src.substring(i + 1).toLowerCase();
            }
        } else if (sizeArray > 1)  {
            extension = "png";
        }
        else extension = "";


        // The type is stored on the document because the click handler reads it later; anything
        // other than pdf or an image extension gets an empty badge and a click that does nothing.
        if(extension.equals("pdf")) {
            pdfIcon.setText("PDF");
            document.setType("pdf");
        }
        else if(extension.equals("png")  || extension.equals("jpeg") || extension.equals("jpg")){
            pdfIcon.setText("IMG");
            document.setType("img");
        } else{
            pdfIcon.setText("");
            document.setType("");
        }

        // The badge's background must be a GradientDrawable or the cast throws ClassCastException;
        // it gets a transparent fill, a 1-pixel red stroke and a 5-pixel corner radius.
        setDrawableBackground(context ,pdfIcon,R.color.transparent, R.color.red,5);

        doc_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A PDF opens the report viewer with the source of the first photo only.
                if(document.getType().equals("pdf")) {

                    Intent intent = new Intent(context, StudentReportActivity.class);
                    intent.putExtra("document",document.getPhotos().get(0).getSrc());
                    context.startActivity(intent);
                }
                else if(document.getType().equals("img")) {

                    String content = "";
                    // Images are passed as an MSArticle with empty body text, so the details
                    // screen can show the title, photos, date and id.
                    MSArticle documentAdapter = new MSArticle(document.getTitle(),document.getPhotos(),
                            document.getDateAsStr(),content,document.getId());

                    Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
                    intent.putExtra("articleItem", documentAdapter);
                    // Tells the details screen which role is viewing, based on the path that built
                    // the adapter.
                    if(fromStudent)
                        intent.putExtra("teacherOrParent","parent");
                    else
                        intent.putExtra("teacherOrParent","teacher");
                    intent.putExtra("origin","sharedDocs");
                    context.startActivity(intent);
                }
            }
        });
        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return docsCollections.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {

        String module = (String) getGroup(groupPosition);
        LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated each time, so colors set on earlier group views never carry over.
        convertView = inf.inflate(R.layout.agenda_group, null);



        TextView moduleTxt = (TextView)convertView.findViewById(R.id.module);
        moduleTxt.setTypeface(Typeface.createFromAsset(moduleTxt.getContext().getAssets(),
                "fonts/Montserrat-Bold.otf"));
        // A module "Math" with three documents shows as "Math (3)".
        moduleTxt.setText(module + " (" + getChildrenCount(groupPosition) + ")");

        // Even positions get a light grey background and odd ones keep the layout's own
        // background, giving alternating bands.
        if((groupPosition % 2) == 0) {
            moduleTxt.setBackgroundColor(Color.parseColor("#f2f2f4"));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Loads the typeface from the given asset path on every call, so each row reads the font file
     * again; a view that is not a TextView is left unchanged.
     */
    public void setTextStyle(View view, String font) {

        if(view instanceof TextView) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
                    font);

            TextView txt = (TextView)view;
            txt.setTypeface(typeFace);
        } else if(view instanceof Button) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
                    font);
            Button button = (Button)view;
            button.setTypeface(typeFace);
        }
        else if(view instanceof EditText) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
                    font);
            EditText editText = (EditText)view;
            editText.setTypeface(typeFace);
        }
        else if(view instanceof RadioButton) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(),
                    font);
            RadioButton radioButton = (RadioButton)view;
            radioButton.setTypeface(typeFace);
        }


    }


    /**
     * color and stroke are color resource ids that ContextCompat resolves to color values; the
     * corner radius is in pixels. The view's current background drawable is changed in place
     * rather than replaced.
     */
    public void setDrawableBackground(Context context , View v, int color, int stroke, int corner) {

        GradientDrawable drawable = (GradientDrawable) v.getBackground();
        drawable.setColor(ContextCompat.getColor(context, color));      // it expects a color, not a resource id
        drawable.setStroke(1, ContextCompat.getColor(context,stroke));         // set stroke width and stroke color
        drawable.setCornerRadius(corner);

    }
}
