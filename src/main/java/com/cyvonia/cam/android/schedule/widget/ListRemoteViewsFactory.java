/*
 * Supplies the rows of the widget's collection list from one static list of WidgetBean, which the
 * provider fills through refresh and refreshTenant. A static flag picks one of two row modes. Data
 * rows send ITEM_CLICK with an item id and type when tapped. Tenant rows send TENANT_CLICK with
 * the tenant name, id and cookie. Nothing is reloaded in onDataSetChanged, because the list is
 * already replaced before the provider asks the host to redraw it.
 */
package com.cyvonia.cam.android.schedule.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.schedule.bean.WidgetBean;

import java.util.ArrayList;
import java.util.List;

class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private static final String TAG = "Widget";
	/**
	 * Static, so the provider's static refresh calls and whichever factory instance the host uses
	 * read and write the same list.
	 */
	private static List<WidgetBean> mDevices = new ArrayList<WidgetBean>();
	private Context mContext;
	private int mAppWidgetId;
	/**
	 * True after refreshTenant and false after refresh or onCreate; getViewAt reads it for every
	 * row.
	 */
	private static boolean showTenant = false;

	public ListRemoteViewsFactory(Context mContext, Intent intent) {
		this.mContext = mContext;
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// Replaces the shared list with an empty one, so rows pushed before this factory was built
		// show nothing until the next refresh.
		mDevices = new ArrayList<WidgetBean>();
	}

	@Override
	public RemoteViews getViewAt(int p) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.item_widget_device);
		try {
			// An out-of-range position or a null bean throws here, and the catch below still
			// returns the bare layout.
			WidgetBean wd = mDevices.get(p);
			rv.setTextViewText(R.id.widge_title_tv, wd.getTitle());
			rv.setTextViewText(R.id.widge_sub_tv, wd.getTime());
			rv.setTextViewText(R.id.widge_tenant_tv, wd.getTitle());
			if (showTenant) {
				rv.setViewVisibility(R.id.widget_list_item_data_body, View.GONE);
				rv.setViewVisibility(R.id.widget_list_item_tenant_body,
						View.VISIBLE);
				// These extras are merged into the click template the provider sets on lv_device,
				// so the tap arrives as COLLECTION_VIEW_ACTION.
				Intent fillInIntent = new Intent(
						ListWidgetProvider.COLLECTION_VIEW_ACTION);
				fillInIntent.putExtra("type", ListWidgetProvider.TENANT_CLICK);
				fillInIntent.putExtra("name", wd.getTitle());
				fillInIntent.putExtra("id", wd.getId());
				fillInIntent.putExtra("inst", wd.cookie);
				rv.setOnClickFillInIntent(R.id.rl_widget_device, fillInIntent);
			} else {
				rv.setViewVisibility(R.id.widget_list_item_data_body,
						View.VISIBLE);
				rv.setViewVisibility(R.id.widget_list_item_tenant_body,
						View.GONE);
				Intent fillInIntent = new Intent(
						ListWidgetProvider.COLLECTION_VIEW_ACTION);
				fillInIntent.putExtra("type", ListWidgetProvider.ITEM_CLICK);
				// A non-empty linkId takes priority over the bean's own id as the "id" extra.
				if(!StringUtil.isEmpty(wd.linkId)){
					fillInIntent.putExtra("id", wd.linkId);
				}else{
					fillInIntent.putExtra("id", wd.getId());
				}
				fillInIntent.putExtra("item_type", wd.linkType);

				fillInIntent.putExtra(
						ListWidgetProvider.COLLECTION_VIEW_ACTION, p);
				rv.setOnClickFillInIntent(R.id.rl_widget_device, fillInIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	private void initListViewData() {
		showTenant = false;
	}

	public static void refresh(ArrayList<WidgetBean> data) {
		showTenant = false;
		if (mDevices == null) {
			mDevices = new ArrayList<WidgetBean>();
		} else {
			mDevices.clear();
		}
		// Null or empty data leaves the list empty; setDataList uses this to blank the rows.
		if (data != null && data.size() > 0) {
			mDevices.addAll(data);
		}
	}

	public static void refreshTenant(ArrayList<WidgetBean> data) {
		if (mDevices == null) {
			mDevices = new ArrayList<WidgetBean>();
		}
		mDevices.clear();
		showTenant = true;
		if (data != null && data.size() > 0) {
			mDevices.addAll(data);
		}
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		initListViewData();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public long getItemId(int position) {
		long _return = 0;
		if (mDevices != null) {
			if (mDevices.size() > 0) {
				// The position itself is the id whenever rows exist, otherwise 0.
				_return = position;
			}
		} else {
			_return = 0;
		}
		return _return;
	}

	@Override
	public void onDataSetChanged() {
		// do nothing
	}

	@Override
	public void onDestroy() {
		mDevices.clear();
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null lets the host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
