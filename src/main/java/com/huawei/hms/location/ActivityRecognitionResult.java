package com.huawei.hms.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.core.aidl.IMessageEntity;

import java.util.List;
import java.util.Objects;

/**
 * Encapsulates the results returned when user activity sensitizing is triggered.
 * It contains the list of the possible activities and their probabilities.
 */
public class ActivityRecognitionResult implements Parcelable, IMessageEntity {

    /**
     * Extra flag passed by an intent.
     */
    private static final String EXTRA_CONSTANT = "com.huawei.hms.location.internal.EXTRA_ACTIVITY_RESULT";

    public static final Creator<ActivityRecognitionResult> CREATOR = new a();

    /**
     * List of possible activities.
     */
    @com.huawei.hms.core.aidl.a.a
    private List<DetectedActivity> probableActivities;

    /**
     * Timestamp of the event.
     */
    @com.huawei.hms.core.aidl.a.a
    private long time;

    /**
     * Real-time timestamp of the event.
     */
    @com.huawei.hms.core.aidl.a.a
    private long elapsedRealtimeMillis;

    /**
     * result code
     */
    private int resultCode;

    /**
     * Extra Bundle Object
     */
    private Bundle extras;

    /**
     * Constructor
     */
    public ActivityRecognitionResult() {
    }

    /**
     * Constructor
     *
     * @param probableActivities Possible activities list.
     * @param time Timestamp of the event.
     * @param elapsedRealtimeMillis Real-time timestamp of the event.
     */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = probableActivities;
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    /**
     * Fields are read in the order writeToParcel writes them: time, elapsedRealtimeMillis, then
     * the activity list. Changing one order without the other misreads every later field.
     * resultCode and extras are not parcelled, so they come back as 0 and null.
     */
    ActivityRecognitionResult(Parcel parcel) {
        this.time = parcel.readLong();
        this.elapsedRealtimeMillis = parcel.readLong();
        this.probableActivities = parcel.createTypedArrayList(DetectedActivity.CREATOR);
    }

    /**
     * Returns the first activity in the list of possible activities.
     *
     * @return The most probable activity.
     */
    public DetectedActivity getMostProbableActivity() {
        // Index 0 is taken as the most probable, so the list order decides the answer. A null list
        // throws NullPointerException and an empty one throws IndexOutOfBoundsException.
        return probableActivities.get(0);
    }

    /**
     * Returns the confidence level of a specified activity.
     *
     * @param detectedActivityType Activity type.
     * @return The confidence level of a specified activity, or 0 if it is not in the list.
     */
    public int getActivityConfidence(int detectedActivityType) {
    	// A null or empty list, or a type not in the list, gives 0, the same as a listed activity
    	// with confidence 0. If a type appears twice, the first match wins.
    	if(probableActivities != null && probableActivities.size() > 0) {
    		for(DetectedActivity detectedActivity : probableActivities) {
    			if(detectedActivity.getType() == detectedActivityType) {
    				return detectedActivity.getConfidence();
    			}
    		}
    	}
        return 0;
    }

    /**
     * Extract user activity sensitization results.
     *
     * @param intent Intent used to report results.
     * @return ActivityRecognitionResult
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
    	ActivityRecognitionResult result = null;
  	  try {
  		  // hasResult also returns false for a null intent, so no separate null check is needed.
  		  if (!hasResult(intent)) {
  	            return result;
  	        }
  		  Object object = intent.getParcelableExtra(EXTRA_CONSTANT);
  	      // A missing extra or one of another Parcelable type gives null instead of a
  	      // ClassCastException.
  	      if (object instanceof ActivityRecognitionResult) {
  	    	  result = (ActivityRecognitionResult)object; 
  	      }
  	  }
  	  catch (Exception e) {
  		  // Any failure while unparcelling the extra gives null, the same as an intent without a
  		  // result.
  		  return result;
  	  }
  	  return result;
    }

    /**
     * Checks whether the intent includes an extract result to extract from the intent.
     *
     * @param intent Intent used for sensitization.
     * @return true if the intent includes an extract result. Otherwise, false is returned.
     */
    public static boolean hasResult(Intent intent) {
		try {
	        if (intent == null) {
	            return false;
	        }
	        if (!intent.hasExtra(EXTRA_CONSTANT)) {
	            return false;
	        }
	        return true;
		}
		catch(Exception e) {
			return false;
		}
	}

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ActivityRecognitionResult [probableActivities=").append(probableActivities);
        builder.append(",time=").append(time);
        builder.append(",elapsedRealtimeMillis=").append(elapsedRealtimeMillis).append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a base instance.
        // resultCode and extras take no part in equality.
        if (object == null || getClass() != object.getClass() || !(object instanceof ActivityRecognitionResult)) {
            return false;
        }
        ActivityRecognitionResult that = (ActivityRecognitionResult) object;
        return this.time == that.getTime() && this.elapsedRealtimeMillis == that.getElapsedRealtimeMillis() &&
                Objects.equals(probableActivities, that.getProbableActivities());
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, elapsedRealtimeMillis, resultCode, probableActivities, extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.time);
        parcel.writeLong(this.elapsedRealtimeMillis);
        // Written last to match the read order in the Parcel constructor.
        parcel.writeTypedList(this.probableActivities);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public void setProbableActivities(List<DetectedActivity> probableActivities) {
        this.probableActivities = probableActivities;
    }

    public long getTime() {
        return time;
    }


    public void setTime(long time) {
        this.time = time;
    }

    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }

    public void setElapsedRealtimeMillis(long elapsedRealtimeMillis) {
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }
}
