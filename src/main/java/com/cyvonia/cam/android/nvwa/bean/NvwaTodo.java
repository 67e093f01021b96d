/*
 * Serializable pending item, holding record, task and bill ids, four optional labels each with its
 * own show flag, a link, a definition code and title, and a list of key/value info rows.
 */
package com.cyvonia.cam.android.nvwa.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 需处理待办
 */
public class NvwaTodo implements Serializable
{
    public String id; // 待办单据任务记录id
    public String taskId; // 待办单据任务id
    public String billCode; // 待办单据code
    public boolean isShowLabelOne;
    public boolean isShowLabelTwo;
    public boolean isShowLabelThree;
    public boolean isShowLabelFour;
    public String labelOne;
    public String labelTwo;
    public String labelThree;
    public String labelFour;
    public String url;
    public String defineCode;
    public String defineTitle;
    public List<HashMap<String, String>> infos;
}
