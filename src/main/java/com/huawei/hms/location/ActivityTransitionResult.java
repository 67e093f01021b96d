package com.huawei.hms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the result of the Activity Transition APIs. Stores the current activity and changes in the current activity.
 */
public class ActivityTransitionResult implements Parcelable {

	public static final Parcelable.Creator<ActivityTransitionResult> CREATOR = new f();
	
	/**
	 * Starts empty so a default-constructed result has a non-null list. The list constructor may
	 * still store null.
	 */
	private List<ActivityTransitionEvent> transitionEvents = new ArrayList<>();

	/**
	 * Constructor to create an ActivityTransitionResult instance.
	 */
	public ActivityTransitionResult() {

	}
	
	private ActivityTransitionResult(Parcel in) {
		// Reads the typed list written by writeToParcel, using ActivityTransitionEvent.CREATOR.
		transitionEvents = in.createTypedArrayList(ActivityTransitionEvent.CREATOR);
	}

	/**
	 * Constructor to create an ActivityTransitionResult instance.
	 * @param transitionEvents transition events
	 */
	public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
		this.transitionEvents = transitionEvents;
	}
	
	/**
	 * Get a list of transition events.
	 * @return transition events
	 */
	public List<ActivityTransitionEvent> getTransitionEvents() {
		return transitionEvents;
	}
	
	/**
	 * Check whether the intent contains a detection event that needs to be extracted
	 *
	 * @param intent The intention to check.
	 * @return true if the intent contains an event that needs to be extracted
	 */
	public static boolean hasResult(Intent intent) {
		try {
			if (intent != null) {
				// A missing extra gives false, and an exception from the intent also gives false.
				return intent.hasExtra("com.huawei.hms.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
			}
			return false;
		} catch (Exception error) {
			return false;
		}
	}

	/**
	 * Extract the detection event from the intent.
	 *
	 * @param intent The intent to be extracted.
	 * @return Extracted ActivityTransitionResult object. If an object fails to be detected, null is returned.
	 */
	public static ActivityTransitionResult extractResult(Intent intent) {
		Parcelable parcelable = null;
		try {
			if (hasResult(intent)) {
				parcelable = intent.getParcelableExtra("com.huawei.hms.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
				// An extra of another Parcelable type is dropped, which keeps the cast at the
				// return always valid.
				if ((parcelable != null) && (!(parcelable instanceof ActivityTransitionResult)))
					parcelable = null;
			}
		}
		catch(Exception e) {
			// A failure while reading the extra gives null, the same as no result.
			return null;
		}
		return (ActivityTransitionResult) parcelable;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(transitionEvents);
	}


	@Override
	public int describeContents() {
		return 0;
	}
	
	

	@Override
	public int hashCode() {
		return transitionEvents.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ActivityTransitionResult that = (ActivityTransitionResult)obj;
		// Lists are compared element by element with ActivityTransitionEvent.equals, so order
		// matters.
		return transitionEvents.equals(that.transitionEvents);
	}

}
