/*
 * Applies a project sync response to the local project database, then publishes the refreshed
 * project list app-wide. onPostExecute reads the added projects, the deleted ids and the version
 * from the response. It hands the database work to a new thread, which replaces the added rows,
 * starts a spelling update for them, deletes the removed ids, reloads the list into CAMApp, stores
 * the version and broadcasts a "project_filter" intent. Every path past the cancel check ends by
 * marking the load finished and broadcasting, so listeners are notified even when the response is
 * rejected or processing throws.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.utils.ProjectVersionUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryProjectTask extends BaseAsyncTask {
	private Intent intent;
	private ProjectVersionUtil versionUtil;
	private ProjectDBHelper dbHelper;
	/**
	 * These are fields so the worker thread started in onPostExecute can read them; they are
	 * assigned on the calling thread before start().
	 */
	private JSONArray addArry, delArry;
	private ArrayList<Project> proList;
	private Handler handler;
	/**
	 * Sync version taken from the response; it is stored only after the adds and deletes finish
	 * without throwing.
	 */
	private long version;

	public QueryProjectTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		this.handler = handler;
		// The helper is bound to the tenant current at construction; the worker's failure path
		// fetches it again after clearProject.
		dbHelper = CAMApp.getInstance().getProjectDbHelper(
				CAMApp.getInstance().getTenant());
		versionUtil = new ProjectVersionUtil(context, CAMApp.getInstance()
				.getProjVersionKey());
		// The same intent instance is broadcast on every completion path.
		intent = new Intent("project_filter");
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		super.onPostExecute(result);

		// A cancelled task returns before any broadcast, so it never sets the load-finished flag.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			try {
				addArry = result.optJSONArray("projects");
				delArry = result.optJSONArray("projects_del");
				proList = new ArrayList<>();
				
				// optLong with default 0 means a response without "version" yields 0.
				version=result.optLong("version",0);
				
				// Database writes and the reload run off the calling thread; the property saves
				// below run right after start(), without waiting for this thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							if (addArry != null && addArry.length() > 0) {
								int size = addArry.length();
								for (int i = 0; i < size; i++) {
									Project pro = new Project();
									JSONObject jsonObject = addArry.optJSONObject(i);
									pro.setId(jsonObject.optString("id"));
									pro.setName(jsonObject.optString("name"));
									pro.setRecentTime(jsonObject.optLong(
											"recenttime"));
									pro.manager = jsonObject.optString("manager");
									
									// code and isconfidential are packed into a JSON string in
									// memo, e.g. {"code":"","isconfidential":false} when both keys
									// are absent.
									JSONObject memo=new JSONObject();
									memo.put("code", jsonObject.optString("code", ""));
									memo.put("isconfidential", jsonObject.optBoolean("isconfidential", false));
									pro.memo = memo.toString();
									
									proList.add(pro);
								}
								// Added projects are written in one call before the spelling task
								// starts, so that task updates rows that already exist.
								dbHelper.replaceProjects(proList);
								
								// 更新拼音
								UpdateSpellTask updateSpellTask = new UpdateSpellTask(
										mContext, proList, dbHelper);
								// Spelling runs asynchronously on another pool, so the list reload
								// below can happen before the phonetic fields are written.
								updateSpellTask.executeOnExecutor(
										ThreadUtilUnlimited.getThreadPoolExecutor(), "");

							}

							if (delArry != null && delArry.length() > 0) {
								ArrayList<String> delList = new ArrayList<String>();
								for (int i = 0; i < delArry.length(); i++) {
									// A non-string entry throws ClassCastException here, which
									// sends control to the failure path.
									delList.add((String) delArry.opt(i));
								}
								dbHelper.delProjects(delList);
							}

							CAMApp.getInstance().setProList(
									dbHelper.getProjects());
							// Stored only on full success; the failure path resets the version to
							// 0 instead.
							versionUtil.setVersion(version);
							CAMApp.getInstance().setLoadProFinish(true);
							CAMApp.getInstance().sendBroadcast(intent);
							
							// Runs after the broadcast, so listeners may reload before empty rows
							// are removed.
							dbHelper.delEmpty();
						} catch (Exception e) {
							try {
								// On any failure, project data is cleared, the version is reset to
								// 0, the helper is re-fetched for the tenant and spelling runs on
								// whatever was parsed; errors here are ignored.
								CAMApp.getInstance().clearProject();
								
								new ProjectVersionUtil(
										mContext, CAMApp.getInstance()
												.getProjVersionKey()).setVersion(0);
								dbHelper = CAMApp.getInstance()
										.getProjectDbHelper(
												CAMApp.getInstance()
														.getTenant());
								UpdateSpellTask updateSpellTask = new UpdateSpellTask(
										mContext, proList, dbHelper);
								updateSpellTask.execute("");
								
							} catch (Exception e2) {
							}

							// The reload gets its own try so that its failure still reaches the
							// finish flag and the broadcast.
							try {
								CAMApp.getInstance().setProList(
										dbHelper.getProjects());
							} catch (Exception e3) {
							}
							CAMApp.getInstance().setLoadProFinish(true);
							CAMApp.getInstance().sendBroadcast(intent);
						}
					}
				}).start();

				// Both flags are saved once the worker thread starts, whether or not its database
				// writes succeed.
				PropertiesUtil
						.savePropertiesConfig(mContext, CAMApp.getInstance()
								.getTenant(), CAMApp.getInstance().getSelfId(),
								"update_project_all", "update_project_all");
				PropertiesUtil
						.savePropertiesConfig(
								mContext,
								CAMApp.getInstance().getTenant(),
								CAMApp.getInstance().getSelfId(),
								"update_project_all_4_codeandsecret",
								"update_project_all_4_codeandsecret");

			} catch (Exception e) {
				// If setup throws, the app falls back to publishing whatever the database
				// currently holds.
				new Thread(new Runnable() {

					public void run() {
						try {
							CAMApp.getInstance().setProList(
									dbHelper.getProjects());
							CAMApp.getInstance().setLoadProFinish(true);
							CAMApp.getInstance().sendBroadcast(intent);
						} catch (Exception e3) {
						}
					}
				}).start();

			}
		} else {
			// On a rejected response the database is not changed; the stored projects are
			// republished and the load is marked finished.
			new Thread(new Runnable() {

				public void run() {
					try {
						CAMApp.getInstance().setProList(
								dbHelper.getProjects());
						CAMApp.getInstance().setLoadProFinish(true);
						CAMApp.getInstance().sendBroadcast(intent);
					} catch (Exception e3) {
					}
				}
			}).start();
		}
	}
}
