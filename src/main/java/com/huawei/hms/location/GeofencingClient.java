package com.huawei.hms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.b.a_2;
import com.huawei.hms.support.api.b.b_2;

import java.util.List;

/**
 * Provides APIs for a user to define geofences centered on certain real-world locations.
 */
public class GeofencingClient {
	
	/**
	 * client
	 */
	private b_2 client;
	
	/**
	 * Context
	 */
	private Context context;
	/**
	 * Activity Context
	 */
	private Activity activity;
	
	/**
	 * Constructor to create a GeofencingClient instance.
	 *
	 * @param context context
	 */
	public GeofencingClient(Context context) {
		super();
		// Only one of context and activity is set, depending on the constructor. The other stays
		// null.
		this.context = context;
		client = a_2.a(this.context, null);
	}
	
	/**
	 * Constructor to create a GeofencingClient instance.
	 *
	 * @param activity activity
	 */
	public GeofencingClient(Activity activity) {
		super();
		this.activity = activity;
		client = a_2.a(activity, null);
	}
	
	/**
	 * Invoke addGeofence to add a geofence list.
	 *
	 * @param request geofence list
	 * @param pendingIntent Intent to be notified when the monitored geofence changes.
	 * @return Task which add the list of geo-fenced objects
	 */
	public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
		// The client's task is returned unchanged. This class does no checks on the request or the
		// intent.
		return client.a(request, pendingIntent);
	}
	
	/**
	 * Invoke removeGeofence to remove the geofence list.
	 *
	 * @param requestIds geofence list IDs
	 * @return Task which remove the list of geo-fenced objects
	 */
	public Task<Void> removeGeofences(List<String> requestIds) {
		return client.a(requestIds);
	}
	
	/**
	 * Invoke removeGeofence to remove the geofence list.
	 *
	 * @param pendingIntent Intent for sensitive requests to remove geofences.
	 * @return Task which remove the list of geo-fenced objects
	 */
	public Task<Void> removeGeofences(PendingIntent pendingIntent) {
		// Removes by PendingIntent rather than by the request IDs of the other overload.
		return client.d(pendingIntent);
	}
}
