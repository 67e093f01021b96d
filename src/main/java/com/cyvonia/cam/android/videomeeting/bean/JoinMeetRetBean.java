/*
 * Serializable result holding a meeting ID and a list of staff IDs, initially empty.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class JoinMeetRetBean implements Serializable {
   public String id; // 会议ID
   public ArrayList<String> staffids = new ArrayList<String>();
}
