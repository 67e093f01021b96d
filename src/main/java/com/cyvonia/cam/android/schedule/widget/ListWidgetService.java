/*
 * Answers the list widget's adapter requests with a new ListRemoteViewsFactory built from each
 * request intent.
 */
package com.cyvonia.cam.android.schedule.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListRemoteViewsFactory(this, intent);
	}

}
