/*
 * A list of actions with a message and a flag; the list starts empty rather than null.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionReturnBean implements Serializable {
    public ArrayList<ActionBean> actionBeans = new ArrayList<ActionBean>();
    public String actionmsg;
    public boolean tolist;
}
