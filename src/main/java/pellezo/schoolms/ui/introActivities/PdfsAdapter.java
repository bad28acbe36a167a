/*
 * Turns a list of MSDocument records into rows that show a title, a formatted date and a type
 * badge, and opens a viewer when a row is tapped. getView reuses each row's ViewHolder through the
 * view tag. It works out a type from the document's file path or from its photo list, then writes
 * that type back into the document with setType, and also with setDoc for a PDF. The click
 * listener reads that stored type to choose StudentReportActivity for a PDF path or
 * ActivitiesDetailsActivity for images. The documents are therefore changed during rendering, and
 * a tap only acts once getView has bound that row.
 */
package pellezo.schoolms.ui.introActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSArticle;
import pellezo.schoolms.model.MSDocument;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesDetailsActivity;
import pellezo.schoolms.ui.parent.reportsActivity.StudentReportActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Calls setTextStyle and setDrawableBackground without qualification, so it relies on those
 * helpers from ListDataAdapter to style each row.
 */
public class PdfsAdapter extends ListDataAdapter {

    private Activity context;
    List<MSDocument> documents;
    MSStudent student;
    Boolean fromAdmin;

    public PdfsAdapter(Activity context, List<MSDocument> documents) {
        this.context = context;
        this.documents = documents;
    }

    // how many elements do we have
    @Override
    public int getCount() {
        return documents.size();
    }

    // a method to take an element in particular position
    @Override
    public MSDocument getItem(int position) {
        return documents.get(position);
    }

    // the id of element
    @Override
    public long getItemId(int position) {
        // The list position doubles as the id, so ids shift whenever the list is reordered or
        // changed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // A new row is inflated only when there is no recycled view to reuse; a recycled row
        // already carries its holder as a tag.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.reports_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder =  (ViewHolder) convertView.getTag();
        }

        final MSDocument document = documents.get(position);
        holder.docTitle.setText(document.getTitle());
        setTextStyle(holder.docTitle,"fonts/Montserrat-Bold.otf");

        // The pattern gives an unpadded day, a short month name and the time in 24-hour form, in
        // the device's default locale; a new formatter is built for each row.
        String date = new SimpleDateFormat("d MMM yyyy HH:mm").format(document.getDate());
        holder.date.setText(date);
        setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");
        int lastPoint;
        String pdfPath = "";
        String type = "";
        int sizeArray;

        // A non-null doc path takes priority: if it has no usable extension, type stays empty and
        // the photos are never consulted.
        if(document.getDoc() != null) {
            lastPoint = document.getDoc().lastIndexOf('.');
            // Requiring lastPoint > 0 rejects both a missing dot (-1) and a name that starts with
            // its only dot; for "report.pdf", lastIndexOf gives 6 and substring(7) gives "pdf".
            // This extension is not lowercased, unlike the photo branch.
            if(lastPoint > 0) {
                type = document.getDoc().substring(lastPoint+1);
                pdfPath = document.getDoc();
            }
        }

        else if (document.getPhotos() != null){
            sizeArray = document.getPhotos().size();
            if (sizeArray == 1){
                // With exactly one photo, its src serves as both the path and the source of the
                // extension.
                pdfPath = document.getPhotos().get(0).getSrc();
                lastPoint = pdfPath.lastIndexOf('.');
                if (lastPoint > 0){
                    type = pdfPath.substring(lastPoint +1).toLowerCase();
                }
            }
            // several photos are shown as an image gallery
            else if (sizeArray > 1){
                type = "png";
            }
            else type = "";
        }

        // Only "pdf", "png", "jpeg" and "jpg" are recognised; any other extension falls through
        // to an empty badge and no click action.
        if(type.equals("pdf")) {
            holder.pdfIcon.setText("PDF");
            // pdfPath is either the original doc or the single photo's src, so a single photo
            // ending in .pdf gets its src copied into doc for the click handler.
            document.setType("pdf");
            document.setDoc(pdfPath);
        }

        else if (type.equals("png") || type.equals("jpeg") || type.equals("jpg")){
            holder.pdfIcon.setText("IMG");
            document.setType("img");
        }

        else {
            holder.pdfIcon.setText("");
            document.setType("");
        }

        // The badge background is applied to every row, including rows whose badge text is empty.
        setDrawableBackground(context, holder.pdfIcon, R.color.transparent, R.color.red, 5);

        // A fresh listener is set on each bind, capturing this position's document, so a recycled
        // row never opens the item it showed before.
        holder.doc_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type checked here is the one getView just stored; an empty type makes the
                // tap do nothing.
                if (document.getType().equals("pdf")) {

                        Intent intent = new Intent(context, StudentReportActivity.class);
                        intent.putExtra("document", document.getDoc());
                        context.startActivity(intent);

                }
                else if (document.getType().equals("img"))
                {
                    MSArticle documentAdapter = null;
                    String content = "";
                    // Images are wrapped as an MSArticle built from the title, the photo list, the
                    // date string and the id, with empty content, so the article detail screen can
                    // show them.
                    documentAdapter = new MSArticle(document.getTitle(), document.getPhotos(), document.getDateAsStr(), content, document.getId());
                    Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
                    intent.putExtra("articleItem", documentAdapter);
                    // The role sent is always "teacher", whoever is viewing the list.
                    intent.putExtra("teacherOrParent", "teacher");
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Views are looked up once per inflated row; recycled rows reuse these references.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.docTitle = (TextView) v.findViewById(R.id.reportTitle);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.doc_row = (RelativeLayout) v.findViewById(R.id.report_row);
        holder.pdfIcon = (TextView) v.findViewById(R.id.pdfIcon);
        return holder;
    }

    private static class ViewHolder {
        public TextView docTitle;
        public TextView date;
        public TextView pdfIcon;
        public RelativeLayout doc_row;
    }

}
