/*
 * Fills the phonetic, whole-spell and simple-spell search fields for a list of projects, writes
 * them back, then records a "project_spell" config flag. doInBackground converts each name with
 * PinYin.transform and derives both spellings from that phonetic string. It then updates all
 * projects in one dbHelper call. The flag is saved only when no value exists yet, and that check
 * runs even for a null or empty list.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;

public class UpdateSpellTask extends AsyncTask<String, Integer, String> {
	private CAMApp app;
	private Context mContext;
	private ArrayList<Project> list;
	private ProjectDBHelper dbHelper;

	public UpdateSpellTask(Context context, ArrayList<Project> list,
			ProjectDBHelper dbHelper) {
		this.list = list;
		this.dbHelper = dbHelper;
		mContext = context;
		app = CAMApp.getInstance();
	}

	@Override
	protected String doInBackground(String... params) {
		if (list != null && list.size() > 0) {
			Project pro;
			String name;
			String phonetic;
			for (int i = 0; i < list.size(); i++) {
				pro = list.get(i);
				name = pro.getName();
				// Both spellings are derived from this phonetic string rather than from the name,
				// so all three fields stay consistent.
				phonetic = PinYin.transform(name);
				pro.setPhonetic(phonetic);
				pro.setWholeSpell(SearchUtil.getWholeSpell(phonetic));
				pro.setSimpleSpell(SearchUtil.getSimpleSpell(phonetic));
			}
			// The Project objects are modified in place, so the caller's list sees the new fields
			// as well.
			dbHelper.updateProject(list);
		}
		String oldDate = PropertiesUtil.getPropertiesConfig(mContext,
				app.getTenant(), app.getSelfId(), "project_spell");
		if (oldDate == null || oldDate.equals("")) {
			PropertiesUtil.savePropertiesConfig(mContext, app.getTenant(),
					app.getSelfId(), "project_spell", "update_project_spell");
		}

		// The params and the return value are not used.
		return null;
	}

}
