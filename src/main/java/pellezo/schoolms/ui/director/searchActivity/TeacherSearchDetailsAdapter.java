/*
 * Lists a teacher's modules, one row per module, with its class rooms stacked under the module
 * name. The profile screen builds it from the loaded teacher's modules, and rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSModuleWithClasses;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

public class TeacherSearchDetailsAdapter extends ListDataAdapter{
	private Context context;
	List<MSModuleWithClasses> modules;
	public TeacherSearchDetailsAdapter(Context context, List<MSModuleWithClasses> modules) {
		this.context = context;
		this.modules = modules;
	}
	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public MSModuleWithClasses getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated only when there is no recycled view; otherwise its cached holder
		// is reused, so its text is overwritten below.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.search_modules_adapter, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String classes = "";
		if(modules.size()!=0){
			holder.module.setText(modules.get(position).getModule());
			// With several classes each room is followed by a newline, while a single class is set
			// without one; for example "6A" and "6B" give "6A\n6B\n", "6A" alone gives "6A", and
			// no classes give an empty text.
			for(int i=0;i<modules.get(position).getClasses().size();i++){
				//if there are more than one classroom in this module
				if(modules.get(position).getClasses().size()>1){
					classes += modules.get(position).getClasses().get(i).getClass_room()+"\n";				
				}
				else{
					classes = modules.get(position).getClasses().get(i).getClass_room();
				}
			}
			holder.classes.setText(classes);
				
		}
		return convertView;
	}
	private static class ViewHolder {
		public TextView module, classes;
	}
	

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.module = (TextView)v.findViewById(R.id.module);
		holder.classes = (TextView)v.findViewById(R.id.classes);
		return holder;
	}
}
