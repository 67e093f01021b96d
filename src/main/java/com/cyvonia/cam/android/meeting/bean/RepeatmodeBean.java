/*
 * Serializable type with no fields, so its instances carry no data.
 */
package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;

public class RepeatmodeBean implements Serializable{

}
