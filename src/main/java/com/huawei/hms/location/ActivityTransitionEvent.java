package com.huawei.hms.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the result of the Activity Transition APIs. Stores the current activity and changes in the current activity.
 * This class indicates a transition of a certain type (for example, starting to walk) in a certain activity (for example, walking).
 */
public class ActivityTransitionEvent implements Parcelable {

	public static final Creator<ActivityTransitionEvent> CREATOR = new c();
	
	private int activityType;
	
	private int transitionType;
	
	/**
	 * Nanoseconds since the last system start, so it only compares with values taken during the
	 * same boot. It is not wall-clock time.
	 */
	private long elapsedRealTimeNanos;
	
	/**
	 * Constructor to create an ActivityTransitionEvent instance.
	 */
	public ActivityTransitionEvent() {

	}

	/**
	 * Constructor to create an ActivityTransitionEvent instance.
	 * This class indicates a transition of a certain type (for example, starting to walk) in a certain activity (for example, walking).
	 * 
	 * @param activityType specific activity type, constant values is DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.STILL, etc.
	 * @param transitionType specific Transition type,  constant values is ActivityTransition.ACTIVITY_TRANSITION_ENTER,  ActivityTransition.ACTIVITY_TRANSITION_EXIT
	 * @param elapsedRealTimeNanos The time(nanoseconds) when the transition event was triggered (from the last system startup)
	 */
	public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
		// Values are stored unchecked, so any int is accepted for both types.
		this.activityType = activityType;
		this.transitionType = transitionType;
		this.elapsedRealTimeNanos = elapsedRealTimeNanos;
	}
	
	/**
	 * Reads in writeToParcel order: activity type, transition type, then the nanosecond timestamp.
	 * Reordering either side misreads every later field.
	 */
	ActivityTransitionEvent(Parcel in) {
		activityType = in.readInt();
		transitionType = in.readInt();
		elapsedRealTimeNanos = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.activityType);
		out.writeInt(this.transitionType);
		out.writeLong(this.elapsedRealTimeNanos);
	}
	
	/**
	 * Get the Activity Type
	 * 
	 * @return the activity type, for example DetectedActivity.IN_VEHICLE,
	 * 			DetectedActivity.ON_BICYCLE or DetectedActivity.STILL
	 */
	public int getActivityType() {
		return activityType;
	}

	/**
	 * Get the Transition Type
	 * 
	 * @return ActivityTransition.ACTIVITY_TRANSITION_ENTER if the activity is beginning,
	 * 			ActivityTransition.ACTIVITY_TRANSITION_EXIT if the activity is ending
	 */
	public int getTransitionType() {
		return transitionType;
	}

	/**
	 * The time(nanoseconds) when the transition event was triggered (from the last system startup)
	 * @return  the time(nanoseconds) 
	 */
	public long getElapsedRealTimeNanos() {
		return elapsedRealTimeNanos;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// This uses instanceof, so a subclass can be equal. All three fields must match, including
		// the exact timestamp.
		if (!(obj instanceof ActivityTransitionEvent)) {
			return false;
		}

		ActivityTransitionEvent that = (ActivityTransitionEvent)obj;
		if (this.activityType != that.getActivityType()) {
			return false;
		}
		if (this.transitionType != that.getTransitionType()) {
			return false;
		}
		if (this.elapsedRealTimeNanos != that.getElapsedRealTimeNanos()) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return 31 * (31 * activityType + transitionType) + (int) (elapsedRealTimeNanos ^ (elapsedRealTimeNanos >>> 32));
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActivityType=").append(activityType);
		builder.append(",TransitionType=").append(transitionType);
		builder.append(",ElapsedRealTimeNanos=").append(elapsedRealTimeNanos);
		return builder.toString();
	}
}
