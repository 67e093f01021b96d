/*
 * Serializable holder for one entrust record: staff id and name, start and end times as longs, a
 * remark, a state, an id and a list of FlowFunctionBean flows.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.io.Serializable;
import java.util.ArrayList;

public class Entrust implements Serializable
{
    public String staffid;
    public String staffname;
    public long starttime;
    public long endtime;
    public String remark;
    /**
     * Defaults to -1 rather than Java's default 0 when never assigned.
     */
    public int state = -1;
    public String id;
    public ArrayList<FlowFunctionBean> flows;
}
