package pellezo.schoolms.ui.parent.reportsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSReport;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * This is the adapter that fills the listView with the required data, it's an instance of ListDataAdapter
 **/

public class ReportsAdapter extends ListDataAdapter {

	private Activity context;

	List<MSReport> msReports;

	Boolean fromAdmin, classReports;

	MSStudent student;

	MSObject studentOrClass;

	MSClassWithEvaluations clickedClass;

	public ReportsAdapter(Activity context, List<MSReport> msReports, MSStudent student,
			MSClassWithEvaluations clickedClass, Boolean fromAdmin, Boolean classReports) {

		super();
		this.context = context;
		this.msReports = msReports;
		this.fromAdmin = fromAdmin;
		this.classReports = classReports;
		this.student = student;
		this.clickedClass = clickedClass;
	}

	@Override
	public int getCount() {
		// The list is assumed to be non-null; when it is empty, getView is never called.
		return msReports.size();
	}

	@Override
	public MSReport getItem(int pos) {
		return msReports.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Rows are recycled: a row is inflated only when no view is offered, and the holder keeps
		// its lookups cached.
		if (view == null) {
			view = vi.inflate(R.layout.reports_adapter, null);
			holder = createViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (msReports.size() != 0) {

			holder.reportTitle.setText(msReports.get(position).getName());
			setTextStyle(holder.reportTitle, "fonts/Montserrat-Bold.otf");

			String date;

			// show the release date of the report, or its creation date if
			// there's no release date
			if (msReports.get(position).getRelease_date() != null) {
				// The date is formatted with the default locale, for example "3 Feb 2020 14:05".
				// The creation date is used when there is no release date.
				date = new SimpleDateFormat("d MMM yyyy HH:mm").format(msReports.get(position)
						.getRelease_date());
			} else {
				date = new SimpleDateFormat("d MMM yyyy HH:mm").format(msReports.get(position)
						.getCreation_date());
			}

			holder.date.setText(date);
			setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");

			// set the style for the pdf icon
			setDrawableBackground(context, holder.pdfIcon, R.color.transparent, R.color.red, 5);

			// The listener is set again on every bind, so a recycled row opens the report for its
			// current position, not an old one.
			holder.report_row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// instantiate the intent that will open the student's
					// report activity
					Intent intent = new Intent(context, StudentReportActivity.class);
					intent.putExtra("reportDetails", msReports.get(position));

					// if the ListOfReport Activity received the value true for
					// classReports we send the extra clickedClass of the type
					// MClassWithEvaluations instead of the extra student (of
					// the type MSStudent)
					if (classReports) {
						// StudentReportActivity uses the "CLASS" extra to choose the teacher
						// credential and the class report service.
						intent.putExtra("CLASS", clickedClass);
					} else {
						intent.putExtra("STUDENT", student);
					}

					intent.putExtra("fromAdmin", fromAdmin);

					context.startActivity(intent);
				}
			});
		}

		return view;
	}

	private ViewHolder createViewHolder(View v) {

		ViewHolder holder = new ViewHolder();
		holder.reportTitle = (TextView) v.findViewById(R.id.reportTitle);
		holder.date = (TextView) v.findViewById(R.id.date);
		holder.report_row = (RelativeLayout) v.findViewById(R.id.report_row);
		holder.pdfIcon = (TextView) v.findViewById(R.id.pdfIcon);
		return holder;
	}

	private static class ViewHolder {

		public TextView date;
		public TextView pdfIcon;
		public TextView reportTitle;
		public RelativeLayout report_row;
	}
}
