/*
 * Shows a dialog with no title bar that lists ProjectFaces through ProjectListAdapter, so projects
 * can be picked for a staff member. The constructor sets the layout and wires the views. A submit
 * with at least one selection hands the adapter's selected project strings to the registered
 * ProjectDialogListener. Cancel dismisses the dialog.
 */
package com.cyvonia.cam.android.utils.choosemember.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.adapter.ProjectListAdapter;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class ProjectListDialog extends Dialog{
	private Context mContext;
	private String staffname;
	private ArrayList<ProjectFaces> projectFaceList;
	private TextView titleTv;
	private Button cancelBtn,submitBtn;
	private ProjectListAdapter adapter;
	private ProjectDialogListener proDialogListener;
	
	public ProjectListDialog(Context context,String staffname,ArrayList<ProjectFaces> projectFaceList) {
		super(context);
		mContext = context;
		this.staffname = staffname;
		this.projectFaceList = projectFaceList;
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.dialog_project_list, null);
			// Must come before setContentView, because Android rejects window features requested
			// after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(view);
			initView();
	}
	
	public void setProDialogListener(ProjectDialogListener listener){
		this.proDialogListener = listener;
	}
	
	private void initView() {
		titleTv = (TextView) findViewById(R.id.dialog_title_text);
		cancelBtn = (Button) findViewById(R.id.dialog_bluetitle_button_positive);
		submitBtn = (Button) findViewById(R.id.dialog_bluetitle_button_negative);
		ListView listView =(ListView) findViewById(R.id.dialog_list);
		// A zero cache color hint and a zero fading edge keep rows from showing a solid background
		// or faded edges while scrolling.
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(1);
		adapter = new ProjectListAdapter(mContext, projectFaceList);
		listView.setAdapter(adapter);
		// With no staff name the title keeps the layout's own text; otherwise it reads "select
		// projects for <name>".
		if (!StringUtil.isEmpty(staffname)) {
			titleTv.setText("为" + staffname + "选择项目");
		}
		submitBtn.setOnClickListener(new SubmitListener());
		cancelBtn.setOnClickListener(new CancelListener());	
	}
	
	private class SubmitListener  implements android.view.View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Without a listener a submit does nothing. With one, an empty or null selection
			// passes a prompt to pick at least one project to T.showShort instead. The dialog is
			// not dismissed here in either case.
			if (proDialogListener != null) {
				ArrayList<String> selectProjects = adapter.getSelectProjects();
				if (selectProjects != null && selectProjects.size() > 0) {
					proDialogListener.onSubmit(selectProjects);
				}else {
					T.showShort(CAMApp.getInstance(),"请至少选择一个项目");
				}
			}
		}
		
	}
	
	private class CancelListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			dismiss();
		}
		
	}
	
	public interface ProjectDialogListener{
		public void onSubmit(ArrayList<String> selectProjects);
	}
	
}
