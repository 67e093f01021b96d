/*
 * Holds a list of ActivityTransition entries as one request and moves it between processes as a
 * Parcelable and IMessageEntity. writeToParcel writes the list as a typed list, and the Parcel
 * constructor rebuilds it with ActivityTransition.CREATOR. serializeToIntentExtra stores the whole
 * object in an Intent extra. Equality and hashing depend only on the list, which is stored as
 * given.
 */
package com.huawei.hms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.core.aidl.IMessageEntity;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * This class provides data of Activity changes.
 */
public class ActivityTransitionRequest implements Parcelable, IMessageEntity {

	public static final Creator<ActivityTransitionRequest> CREATOR = new d();
	public static final Comparator<ActivityTransition> IS_SAME_TRANSITION = new e();
	
	@com.huawei.hms.core.aidl.a.a
	private List<ActivityTransition> transitions;
	/**
	 * Constructor to create an ActivityTransitionRequest instance.
	 */
	public ActivityTransitionRequest() {
	}

	protected ActivityTransitionRequest(Parcel in) {
		// Reads back the typed list that writeToParcel wrote, so any change to one method must be
		// matched in the other.
		transitions = in.createTypedArrayList(ActivityTransition.CREATOR);
	}
	/**
	 * Constructor to create an ActivityTransitionRequest instance with the given list of ActivityTransition objects as the parameter.
	 *
	 * @param transitions ActivityTransition List
	 */
	public ActivityTransitionRequest(List<ActivityTransition> transitions) {
		this.transitions = transitions;
	}
	
	public List<ActivityTransition> getTransitions() {
		return transitions;
	}
	
	public void setTransitions(List<ActivityTransition> transitions) {
		this.transitions = transitions;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(transitions);
	}

	public void serializeToIntentExtra(Intent intent) {
		// Stores this object as a Parcelable extra, and a receiver reads it back under the same
		// key.
		intent.putExtra("com.huawei.hms.location.internal.EXTRA_ACTIVITY_TRANSITION_REQUEST", this);
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		
		if (object instanceof ActivityTransitionRequest) {
			// List equality is element by element and depends on order, so the same transitions in
			// another order make a different request.
			return Objects.equals(transitions, ((ActivityTransitionRequest)object).getTransitions());
		}
		else {
			return false;
		}
		
	}

	@Override
	public int hashCode() {
		return transitions.hashCode();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActivityTransitionRequest [");
		builder.append("transitions=").append(transitions).append("]");
		return builder.toString();
	}
}
