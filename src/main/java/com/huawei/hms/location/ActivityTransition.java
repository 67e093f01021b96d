package com.huawei.hms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.internal.v;
import com.huawei.hms.common.internal.x;
import com.huawei.hms.core.aidl.IMessageEntity;

/**
 * This class indicates a transition of a certain type (for example, starting to walk) in a certain activity (for example, walking).
 */
public class ActivityTransition implements Parcelable, IMessageEntity {

	public static final Creator<ActivityTransition> CREATOR = new b();
	
	@com.huawei.hms.core.aidl.a.a
	private int activityType;
	
	@com.huawei.hms.core.aidl.a.a
	private int transitionType;
	/**
	 * The user enters an activity, for example, he starts walking.
	 */
	public static final int ACTIVITY_TRANSITION_ENTER = 0;
	/**
	 * The user exits an activity, for example, he stops walking.
	 */
	public static final int ACTIVITY_TRANSITION_EXIT = 1;
	/**
	 * Constructor to create an ActivityTransition instance.
	 */
	public ActivityTransition() {
	}
	/**
	 * No range check is done here. Only the Builder logs unknown activity types.
	 */
	public ActivityTransition(int activityType, int transitionType) {
		this.activityType = activityType;
		this.transitionType = transitionType;
	}
	/**
	 * Constructor to create an ActivityTransition instance in a parcel.
	 *
	 * @param parcel A parcel that contains data of the ActivityTransition instance to be restored.
	 */
	protected ActivityTransition(Parcel parcel) {
		// Must match writeToParcel: activity type first, then transition type.
		this.activityType = parcel.readInt();
		this.transitionType = parcel.readInt();
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public int getTransitionType() {
		return transitionType;
	}
	public void setTransitionType(int transitionType) {
		this.transitionType = transitionType;
	}
	@Override
	public int hashCode() {
		return v.a(new Object[]{activityType, transitionType});
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActivityTransition [").append("ActivityType=").append(this.activityType);
		builder.append(",").append("TransitionType=").append(this.transitionType);
		return builder.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// This uses instanceof, not getClass, so a subclass with the same two values counts as
		// equal.
		if (!(obj instanceof ActivityTransition)) {
			return false;
		}
		ActivityTransition transition = (ActivityTransition)obj;
		if (activityType != transition.getActivityType() || transitionType != transition.getTransitionType()) {
			return false;
		}
		return true;
	}
	
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.activityType);
		out.writeInt(this.transitionType);
		
	}
	public static class Builder {
		
		private int activityType;
		private int transitionType;
		public Builder() {
			// -1 marks a field not yet set, and build checks both against it. Every builder must
			// therefore set both values before calling build.
			activityType = -1;
			transitionType = -1;
		}
		
		public ActivityTransition build() {
			x.a(activityType != -1, "ActivityType not set.");
			x.a(transitionType != -1, "TransitionType not set.");
			return new ActivityTransition(activityType, transitionType);
		}
		
		public Builder setActivityType(int activityType) {
			// Only logs an invalid type, the value is kept anyway
			DetectedActivity.isValidType(activityType);
			this.activityType = activityType;
			return this;
		}
		
		public Builder setActivityTransition(int transitionType) {
			
			// Not checked against ACTIVITY_TRANSITION_ENTER (0) or ACTIVITY_TRANSITION_EXIT (1).
			// Setting -1 leaves the field counted as unset by build.
			this.transitionType = transitionType;
			return this;
		}
	}
	
}
