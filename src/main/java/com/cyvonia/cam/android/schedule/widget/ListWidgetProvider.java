/*
 * Runs a home-screen list widget that shows either items fetched for the current tenant or the
 * tenants to switch between. Every broadcast first rebuilds the full layout and click intents for
 * each widget id stored in config. It then reloads tenant state from config through showTenant,
 * and only then handles the action. Item clicks start a LoginTask, tenant clicks store the new
 * tenant, switch clicks show tenant rows, and refreshes set the query flag. When query or a
 * "request" extra is set and widget_show is non-empty, QueryWidgetTask fetches rows and
 * QueryHandler pushes them into ListRemoteViewsFactory and redraws the list. Widget ids are kept
 * as a JSON array string under PREFIX_WIDGET, maintained by onUpdate and onDeleted.
 */
package com.cyvonia.cam.android.schedule.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.cyvonia.cam.android.communication.http.LiteHttpJson;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.splash.task.LoginTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.schedule.bean.WidgetBean;
import com.cyvonia.cam.android.schedule.task.QueryWidgetTask;
import com.cyvonia.cam.android.schedule.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListWidgetProvider extends AppWidgetProvider {
	public static final String REFRESH_WIDGET = "com.cyvonia.cam.REFRESH_WIDGET";
	public static final String SWITH_WIDGET = "com.cyvonia.cam.SWIDTH_WIDGET";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String ITEM_TYPE = "item_type";
	public static final int ITEM_CLICK = 101;
	public static final int TENANT_CLICK = 102;
	/**
	 * Config key for the current tenant, stored as JSON with name, tenantid and inst; saveTenant
	 * and showTenant write it.
	 */
	public static final String PREFIX_TENANT_ID = "prefix_tenant_id";
	public static final String PREFIX_WIDGET = "prefix_widget";
	/**
	 * Config key whose non-empty value allows fetching; onUpdate sets it and onDisabled clears it.
	 */
	public static final String PREFIX_WIDGET_SHOW = "widget_show";
	private static Set idsSet = new HashSet();
	public static final String COLLECTION_VIEW_ACTION = "com.cyvonia.cam.COLLECTION_VIEW_ACTION";
	/**
	 * Set by onUpdate, REFRESH_WIDGET and TENANT_CLICK; onReceive starts a fetch when it is true
	 * and resets it afterwards.
	 */
	private boolean query = false;
	/**
	 * Filled from config by showTenant early in onReceive, together with cookie, so a fetch or
	 * LoginTask later in the same call uses the stored tenant.
	 */
	private String curTenantId;
	/**
	 * Rebuilt by showTenant from the stored tenant array; setTenantList hands it to the factory.
	 */
	private ArrayList<WidgetBean> tenantList = new ArrayList<WidgetBean>();
	private String cookie;
	private boolean send = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Keeps the stored id list if one exists and adds any new widget ids that it lacks.
		String widgets = WidgetUtils.getPropertiesConfig(context,
				PREFIX_WIDGET);
		JSONArray widgetIds = new JSONArray();
		// With no stored list the new ids become the list; otherwise a new id is appended only if
		// absent. For example, stored [3,5] and update [5,8] give [3,5,8].
		if (StringUtil.isEmpty(widgets)) {
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				for (int i : appWidgetIds) {
					widgetIds.put(i);
				}
			}
		} else {
			try {
				if (widgets != null && widgets.length() > 0) {
					widgetIds = new JSONArray(widgets);
				}
			} catch (Exception e) {
			}
			// If the stored string failed to parse, widgetIds is still empty and ends up holding
			// only the new ids.
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				for (int i : appWidgetIds) {
					boolean exsit = false;
					for (int j = 0; j < widgetIds.length(); j++) {
						if (widgetIds.optInt(j) == i) {
							exsit = true;
							break;
						}
					}
					if (!exsit) {
						widgetIds.put(i);
					}
				}
			}
		}
		query = true;
		WidgetUtils.savePropertiesConfig(context, PREFIX_WIDGET_SHOW,
				PREFIX_WIDGET_SHOW);
		WidgetUtils.savePropertiesConfig(context, PREFIX_WIDGET,
				widgetIds.toString());

		// onReceive treats REFRESH_WIDGET as a request to query.
		Intent intent = new Intent(REFRESH_WIDGET);
		context.sendBroadcast(intent);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Rebuilds the whole layout for each stored widget id and pushes it with updateAppWidget,
	 * which drops text and visibility set by earlier partial updates. The refresh and switch
	 * PendingIntents share request code 0 but differ in action, so they stay distinct broadcasts
	 * to this provider. A parse error stops the loop and leaves the remaining ids unchanged.
	 */
	private void updateAllAppWidgets(Context context,
			AppWidgetManager appWidManager, Set appWidgetIdSet) {
		String widgets = WidgetUtils.getPropertiesConfig(context,
				PREFIX_WIDGET);
		JSONArray widgetIds = new JSONArray();
		if (widgets != null && widgets.length() > 0) {
			try {
				widgetIds = new JSONArray(widgets);
				if (widgetIds.length() > 0) {
					for (int i = 0; i < widgetIds.length(); i++) {
						int appWidgetId = widgetIds.getInt(i);
						RemoteViews rv = new RemoteViews(
								context.getPackageName(),
								R.layout.layout_widget);

						Intent refreshIntent = new Intent()
								.setAction(REFRESH_WIDGET);
						refreshIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						refreshIntent.setComponent(new ComponentName(context,
								ListWidgetProvider.class));
						PendingIntent refreshPendingIntent = PendingIntent
								.getBroadcast(context, 0, refreshIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						rv.setOnClickPendingIntent(R.id.refresh_img,
								refreshPendingIntent);

						Intent swidthIntent = new Intent()
								.setAction(SWITH_WIDGET);
						swidthIntent.setComponent(new ComponentName(context,
								ListWidgetProvider.class));
						swidthIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent swidthPendingIntent = PendingIntent
								.getBroadcast(context, 0, swidthIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						rv.setOnClickPendingIntent(R.id.tenant_swidth_tv,
								swidthPendingIntent);

						Intent serviceIntent = new Intent(context,
								ListWidgetService.class);
						// Each row's RemoteViews come from ListRemoteViewsFactory through this
						// service.
						rv.setRemoteAdapter(R.id.lv_device, serviceIntent);

						Intent clickIntent = new Intent();
						clickIntent.setComponent(new ComponentName(context,
								ListWidgetProvider.class));
						clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						clickIntent.setAction(COLLECTION_VIEW_ACTION);
						clickIntent
								.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
										appWidgetId);

						PendingIntent clickPendingIntent = PendingIntent
								.getBroadcast(context, 0, clickIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						// Rows add TYPE, ID and other extras with setOnClickFillInIntent, and
						// these are merged into this template when a row is tapped.
						rv.setPendingIntentTemplate(R.id.lv_device,
								clickPendingIntent);
						appWidManager.updateAppWidget(appWidgetId, rv);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppWidgetManager.getInstance(context);
		// The full update here resets the layout, so showTenant below reapplies the tenant name
		// and selector visibility.
		updateAllAppWidgets(context,
				AppWidgetManager.getInstance(context), idsSet);
		// The "request" extra lets a sender force a fetch without setting query.
		boolean request = intent.getBooleanExtra("request", false);
		showTenant(context);
		if (action.equals(COLLECTION_VIEW_ACTION)) {
			int type = intent.getIntExtra(TYPE, 0);
			switch (type) {
			case ITEM_CLICK:
				// item_type chooses which CAMApp field takes the id and which schedule type
				// LoginTask gets. 14 gives setPushMissionId and 23, 13 gives push_Id and 53, and
				// 85 gives scheduleId and 60. Any other value sets no field and leaves the type at
				// 0.
				int itemType = intent.getIntExtra(ITEM_TYPE, 0);
				String id = intent.getStringExtra(ID);
				int type_schedule = 0;
				switch (itemType) {
				case 14:
					CAMApp.getInstance().setPushMissionId(id);
					type_schedule = 23;
					break;
				case 13:
					CAMApp.getInstance().push_Id = id;
					type_schedule = 53;
					break;
				case 85:
					CAMApp.getInstance().scheduleId = id;
					type_schedule = 60;
					break;
				}

				LoginTask task = new LoginTask(context,
						CAMApp.getInstance(), type_schedule, new Handler(),
						null, null);
				// curTenantId was loaded by showTenant earlier in this same call.
				task.setTenant(curTenantId);
				task.queryHomeServer();
				break;
			case TENANT_CLICK:
				curTenantId = intent.getStringExtra(ID);
				// "inst" is the tenant's cookie, carried by the tenant row.
				cookie = intent.getStringExtra("inst");
				String name = intent.getStringExtra(NAME);
				saveTenant(context, curTenantId, name, cookie);
				setTenant(context, name);
				// Clearing the rows and setting query makes the fetch below run for the new tenant
				// and its cookie.
				query = true;
				setDataList(context);
				break;
			}
		} else if (action.equals(REFRESH_WIDGET)) {
			query = true;
		} else if (action.equals(SWITH_WIDGET)) {
			// Replaces the rows with the tenants gathered by showTenant, so tapping one sends
			// TENANT_CLICK.
			setTenantList(context);
		}
		String widgets_str = WidgetUtils.getPropertiesConfig(context,
				PREFIX_WIDGET_SHOW);
		// An empty widget_show value, as left by onDisabled, blocks any fetch.
		if ((query || request) && !StringUtil.isEmpty(widgets_str)) {
			// Both HTTP clients get the current tenant's cookie before the query.
			HttpJson.setCookie(cookie);
			LiteHttpJson.setCookie(cookie);
			QueryWidgetTask mQueryWidgetTask = new QueryWidgetTask(context,
					new QueryHandler(context), null);
			mQueryWidgetTask.query(curTenantId);
			query = false;
		}
		super.onReceive(context, intent);
	}

	/**
	 * Stores the tenant in the same JSON shape that showTenant reads back; a failure keeps the
	 * earlier entry.
	 */
	private void saveTenant(Context context, String id, String name, String inst) {
		try {
			JSONObject object = new JSONObject();
			object.put(NAME, name);
			object.put("tenantid", id);
			object.put("inst", inst);
			WidgetUtils.savePropertiesConfig(context, PREFIX_TENANT_ID,
					object.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the tenant array stored under "prefix_tenants". With more than one tenant it shows the
	 * selector and divider and rebuilds tenantList. It takes the current tenant from
	 * PREFIX_TENANT_ID, or the first entry when none is stored. With one tenant it stores that
	 * tenant as current and hides the selector.
	 */
	private void showTenant(Context context) {
		String tenants = WidgetUtils.getPropertiesConfig(context,
				"prefix_tenants");
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		tenantList.clear();
		if (!StringUtil.isEmpty(tenants)) {
			try {
				JSONArray tenantAry = new JSONArray(tenants);
				if (tenantAry.length() > 1) {
					showAndhide(context, View.VISIBLE, R.id.select_tenant_lay);
					showAndhide(context, View.VISIBLE,
							R.id.tenant_swidth_line);
					for (int i = 0; i < tenantAry.length(); i++) {
						JSONObject obj = tenantAry.optJSONObject(i);
						WidgetBean tmp = new WidgetBean();
						String tenantName = obj.optString(NAME);
						String tenantId = obj.optString("tenantid");
						String inst = obj.optString("inst", "");
						tmp.setTitle(tenantName);
						tmp.setId(tenantId);
						tmp.cookie = inst;
						tenantList.add(tmp);
					}
					String curTenantAry = WidgetUtils.getPropertiesConfig(
							context, PREFIX_TENANT_ID);
					if (!StringUtil.isEmpty(curTenantAry)) {
						JSONObject obj = new JSONObject(curTenantAry);
						String tenantName = obj.optString(NAME);
						curTenantId = obj.optString("tenantid");
						cookie = obj.optString("inst", "");
						setTenant(context, tenantName);
					} else {
						JSONObject obj = tenantAry.optJSONObject(0);
						String tenantName = obj.optString(NAME);
						curTenantId = obj.optString("tenantid");
						cookie = obj.optString("inst", "");
						WidgetUtils.savePropertiesConfig(context,
								PREFIX_TENANT_ID, obj.toString());
						setTenant(context, tenantName);
					}
				} else {
					// An empty array also lands here: optJSONObject(0) returns null, and the
					// exception goes to the catch, which hides the selector.
					JSONObject obj = tenantAry.optJSONObject(0);
					curTenantId = obj.optString("tenantid");
					cookie = obj.optString("inst", "");
					String tenantName = obj.optString(NAME);
					WidgetUtils.savePropertiesConfig(context, PREFIX_TENANT_ID,
							obj.toString());
					setTenant(context, tenantName);

					showAndhide(context, View.GONE, R.id.select_tenant_lay);
					showAndhide(context, View.GONE, R.id.tenant_swidth_line);
				}
			} catch (Exception e) {
				showAndhide(context, View.GONE, R.id.select_tenant_lay);
				showAndhide(context, View.GONE, R.id.tenant_swidth_line);
			}

		} else {
			// Missing tenant config hides the selector layout only.
			showAndhide(context, View.GONE, R.id.select_tenant_lay);
		}
	}

	/**
	 * Because refreshWidget is called with true, the list is also made visible.
	 */
	private void setTenant(Context context, String name) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		rv.setTextViewText(R.id.tenant_name_tv, name);
		refreshWidget(context, rv, true, R.id.tenant_name_tv);
	}

	/**
	 * Switches the factory into tenant mode, then has the host reload lv_device.
	 */
	private void setTenantList(Context context) {
		ListRemoteViewsFactory.refreshTenant(tenantList);
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		refreshWidget(context, rv, true, R.id.lv_device);
	}

	/**
	 * Empties the rows in data mode while a fetch for the new tenant is pending.
	 */
	private void setDataList(Context context) {
		ListRemoteViewsFactory.refresh(new ArrayList<WidgetBean>());
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		refreshWidget(context, rv, true, R.id.lv_device);
	}

	/**
	 * Passes false because refreshWidget with true calls showAndhide, and true here would recurse
	 * without end.
	 */
	private void showAndhide(Context context, int show, int id) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		rv.setViewVisibility(id, show);
		refreshWidget(context, rv, false, id);
	}

	private void showList(Context context, int id) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		rv.setViewVisibility(id, View.VISIBLE);
		refreshWidget(context, rv, false, id);
	}

	private void hideList(Context context, int id) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		rv.setViewVisibility(id, View.GONE);
		refreshWidget(context, rv, true, id);
	}

	/**
	 * Created in onReceive, so it handles messages on that thread's Looper. what 0 carries the
	 * fetched ArrayList<WidgetBean> in obj, and other values are ignored. refresh puts the factory
	 * in data mode before lv_device is reloaded.
	 */
	class QueryHandler extends Handler {
		private Context context;

		public QueryHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ArrayList<WidgetBean> data = (ArrayList<WidgetBean>) msg.obj;
				ListRemoteViewsFactory.refresh(data);
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.layout_widget);
				refreshWidget(context, rv, true, R.id.lv_device);
			}
		}
	}

	/**
	 * partiallyUpdateAppWidget merges only rv's actions into every instance of this provider and
	 * keeps the rest of each layout. With update true it also forces lv_device visible.
	 * notifyAppWidgetViewDataChanged then makes the host reload the collection at id, which calls
	 * back into ListRemoteViewsFactory for lv_device.
	 */
	private void refreshWidget(Context context, RemoteViews rv, boolean update,
			int id) {
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		ComponentName componet = new ComponentName(context,
				ListWidgetProvider.class);
		awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(componet), rv);
		if (update) {
			showAndhide(context, View.VISIBLE, R.id.lv_device);
		}
		awm.notifyAppWidgetViewDataChanged(awm.getAppWidgetIds(componet), id);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	/**
	 * Saves back the stored ids that are not among the deleted ones. For example, stored [3,5,7]
	 * with [5] deleted saves [3,7]. An empty or unreadable stored list saves nothing.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		String widgets = WidgetUtils.getPropertiesConfig(context,
				PREFIX_WIDGET);
		JSONArray widgetIds = new JSONArray();
		query = false;
		try {
			if (widgets != null && widgets.length() > 0) {
				widgetIds = new JSONArray(widgets);
			}
			if (widgetIds.length() > 0) {
				JSONArray removeIds = new JSONArray();
				for (int i = 0; i < widgetIds.length(); i++) {
					int id = widgetIds.getInt(i);
					int length = appWidgetIds.length;
					boolean exsit = false;
					for (int j = 0; j < length; j++) {
						if (id == appWidgetIds[j]) {
							exsit = true;
							break;
						}
					}
					if (!exsit) {
						removeIds.put(id);
					}
				}
				WidgetUtils.savePropertiesConfig(context, PREFIX_WIDGET,
						removeIds.toString());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDisabled(Context context) {
		// Clearing widget_show blocks fetches in onReceive until onUpdate sets it again.
		WidgetUtils.savePropertiesConfig(context, PREFIX_WIDGET_SHOW, "");
	}

}
