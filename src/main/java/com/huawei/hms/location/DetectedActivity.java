package com.huawei.hms.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;

/**
 * This class defines an activity type. For example,
 *  it represents that a user's operation status and the corresponding confidence level.
 */
public class DetectedActivity implements Parcelable {
	
	/**
	 * The user is in a vehicle, such as a car.
	 */
	public static final int IN_VEHICLE = 0;
	
	/**
	 * The user is on a bike.
	 */
	public static final int ON_BICYCLE = 1;
	
	/**
	 * The user is on foot.
	 */
	public static final int ON_FOOT = 2;
	
	/**
	 * The user is in a static state.
	 */
	public static final int STILL = 3;
	
	/**
	 * The status cannot be recognized.
	 */
	public static final int UNKNOWN = 4;
	
	/**
	 * The device is tilting.
	 */
	public static final int TILTING = 5;
	
	/**
	 * The user is running.
	 */
	public static final int RUNNING = 8;
	
	/**
	 * The user is walking
	 */
	public static final int WALKING = 7;
	
	public static final Creator<DetectedActivity> CREATOR = new g();
	
	private int type;
	
	private int confidence;
	
	/** Sorted, as it is searched with a binary search. */
	private static final int[] VALID_TYPES = { 0, 1, 2, 3, 7, 8 };
	/**
	 * Constructor
	 *
	 * @param type Activity type.
	 * @param confidence Confidence level of the corresponding activity type. A larger value indicates a larger probability.
	 */
	public DetectedActivity(int type, int confidence) {
		this.type = type;
		this.confidence = confidence;
	}
	
	/**
	 * Reads type, then confidence, the order writeToParcel uses.
	 */
	DetectedActivity(Parcel in) {
		this.type = in.readInt();
		this.confidence = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.type);
		out.writeInt(this.confidence);
	}
	
	/**
	 * Returns the confidence level about this activity. A larger value indicates a larger probability.
	 *
	 * @return The confidence about the activity type.
	 */
	public int getConfidence() {
		return confidence;
	}
	
	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}
	
	/**
	 * Returns the type of this activity.
	 *
	 * @return Activity type.
	 */
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(type, confidence);
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		// The getClass check makes the instanceof test redundant. A subclass never equals a base
		// instance.
		if (object == null || getClass() != object.getClass() || !(object instanceof DetectedActivity)) {
			return false;
		}
		
		DetectedActivity that = (DetectedActivity) object;
		if (this.type != that.getType() || this.confidence != that.getConfidence()) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		String actType;
		int activityType = getType();
		// This covers more codes than the public constants, including 16 to 19. Any other value
		// prints as its number, for example 6 prints as "6".
		switch (activityType) {
		case 0:
			actType = "IN_VEHICLE";
			break;
		case 1:
			actType = "ON_BICYCLE";
			break;
		case 2:
			actType = "ON_FOOT";
			break;
		case 3:
			actType = "STILL";
			break;
		case 4:
			actType = "UNKNOWN";
			break;
		case 5:
			actType = "TILTING";
			break;
		case 7:
			actType = "WALKING";
			break;
		case 8:
			actType = "RUNNING";
			break;
		case 16:
			actType = "IN_ROAD_VEHICLE";
			break;
		case 17:
			actType = "IN_RAIL_VEHICLE";
			break;
		case 18:
			actType = "IN_TWO_WHEELER_VEHICLE";
			break;
		case 19:
			actType = "IN_FOUR_WHEELER_VEHICLE";
			break;
		default:
			actType = Integer.toString(type);
			break;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("DetectedActivity [type=").append(actType).append(",");
		builder.append("confidence=").append(confidence).append("]");
		return builder.toString();
	}
	
	/**
	 * Used by ActivityTransition.Builder, which ignores the result. An invalid type is only logged
	 * at error level.
	 */
	public static boolean isValidType(int type) {
		// VALID_TYPES leaves out UNKNOWN (4) and TILTING (5), so both fail here. For example, a
		// search for 4 returns -5 (insertion point 4), which is negative, so the type is logged
		// and rejected.
		if (Arrays.binarySearch(VALID_TYPES, type) < 0) {
			Log.e("DetectedActivity", type + " is not a valid DetectedActivity");
			return false;
		}
		return true;
	}
	
}
