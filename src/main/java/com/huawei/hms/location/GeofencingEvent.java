package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * If the geofence is triggered, the relative data is added to the intent. In particular, the error object or the geofence ID list is added to the returned result.
 */
public class GeofencingEvent {
	
	/** error code */
	private final int errorCode;
	
	/** Transition type of the geofence. */
	private final int geofenceTransition;
	
	/** Geofences that triggered the event */
	private final List<Geofence> triggeringGeofences;
	
	/** location information */
	private final Location triggeringLocation;
	
	/**
	 * Private, so instances come only from fromIntent. All fields are final.
	 */
	private GeofencingEvent(int errorCode, int geofenceTransition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
		super();
		this.errorCode = errorCode;
		this.geofenceTransition = geofenceTransition;
		this.triggeringGeofences = triggeringGeofences;
		this.triggeringLocation = triggeringLocation;
	}
	
	/**
	 * Uses the intent to obtain the GeofencingEvent object.
	 *
	 * @param intent Intent object to be parsed
	 * @return GeofencingEvent, or null if the intent is null or cannot be parsed
	 */
	@SuppressWarnings("unchecked")
	public static GeofencingEvent fromIntent(Intent intent) {
      GeofencingEvent event = null;
      // A null intent returns null without throwing.
      if (intent != null) {
    	  try {
    		  // -1 is the default when no error extra is present, and hasError treats exactly -1
    		  // as no error. A sender must not use -1 as a real error code.
    		  int errorCode = intent.getIntExtra("hms_error_code", -1);
    		  // -1 when the transition extra is missing.
    		  int geofenceTransition = intent.getIntExtra("com.huawei.hms.location.intent.extra.transition", -1);
    		  List<Geofence> triggingGeofences = new ArrayList<Geofence>();
    		  // This is null when the extra is absent, so getTriggeringGeofences can return null.
    		  // An extra that is not an ArrayList throws ClassCastException, and the method then
    		  // returns null.
    		  triggingGeofences = (ArrayList<Geofence>)intent.getSerializableExtra("com.huawei.hms.location.intent.extra.geofence_list");
    		  Location triggerLocation = intent.getParcelableExtra("com.huawei.hms.location.intent.extra.triggering_location");
    		  event = new GeofencingEvent(errorCode, geofenceTransition, triggingGeofences, triggerLocation);
    	  }
    	  catch(Exception e) {
    		  return null;
    	  }
      }
      return event;
    }
	
	/**
	 * Whether the event carries an error.
	 *
	 * @return true if an error code is set, false otherwise
	 */
	public boolean hasError() {
        return this.errorCode != -1;
    }
	
	/**
	 * Get the error code.
	 *
	 * @return error code
	 */
	public int getErrorCode() {
        return this.errorCode;
    }
	
	/**
	 * Obtain the type of geofence transition.
	 *
	 * @return transition type of the geofence
	 */
	public int getGeofenceTransition() {
        return this.geofenceTransition;
    }
	

	/**
	 * Returns the geofences that triggered the event.
	 *
	 * @return triggering geofences
	 */
	public List<Geofence> getTriggeringGeofences() {
        return this.triggeringGeofences;
    }
	
	/**
	 * Returns the location that triggered the event.
	 *
	 * @return triggering location
	 */
	public Location getTriggeringLocation() {
        return this.triggeringLocation;
    }
}
