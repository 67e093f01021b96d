package com.cyvonia.cam.android.evaluatestaff.bean;

import java.io.Serializable;

/**
 * 我收到的评价：评价人、评价项、内容、时间
 */
public class EvaMe implements Serializable {

    private static final long serialVersionUID = 1L;
    private String critic;
    private String evaName;
    private String content;
    private long time;

    public String getCritic() {
        return critic;
    }

    public void setCritic(String critic) {
        this.critic = critic;
    }

    public String getEvaName() {
        return evaName;
    }

    public void setEvaName(String evaName) {
        this.evaName = evaName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
