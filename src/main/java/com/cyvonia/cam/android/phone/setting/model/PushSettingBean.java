/*
 * Holds a user's push-notification preferences as a Serializable bean. It has one master accept
 * switch that defaults to true, a silent-period switch with start and stop times kept as strings,
 * and many per-kind receive flags that start false. It also keeps three strings for staff followed
 * under the uncheck, check and abnormal categories. Each field has a plain getter and setter with
 * no validation or cross-field rules.
 */
package com.cyvonia.cam.android.phone.setting.model;

import java.io.Serializable;

public class PushSettingBean implements Serializable {


    /**
     * Keep this value fixed so instances serialized earlier still deserialize after the class
     * changes.
     */
    private static final long serialVersionUID = -477269953273625984L;
    /**
     * This is the only flag that starts true. Every other boolean defaults to false until a setter
     * changes it.
     */
    private boolean isAcceptPush = true;// 接受推送通知
    private boolean isEnableSilentTime;// 开启静音时间
    private boolean isRecNocheckPush;// 接收漏签提醒
    private boolean isRecCheckPush;// 接收签到提醒
    private boolean isRecAbnormalPush;// 接收异常提醒
    private boolean isRecLeavePush;// 接收请假结果提醒
    private boolean isRecPatcheckPush;// 接收补卡结果提醒
    private boolean isRecPatchClockPush;// 接收补签给我提醒
    private boolean isRecOvertimePush;// 接收加班结果提醒
    private boolean isRecLOcPickPush;// 接收外勤地点提醒
    private boolean isRecFacePush;
    private boolean isRecVisitPush;
    private boolean isRecProjectPush;
    private boolean isRecMRPush;
    /**
     * The start and stop times are stored as raw strings. Nothing here checks their format or that
     * start comes before stop.
     */
    private String silentStartTime;// 静音开始时间
    private String silentStopTime;// 静音结束时间
    /**
     * Each attention list is kept as one opaque string. This class never splits or parses it.
     */
    private String uncheckAttentionStaffs;// 未签到关注员工
    private String checkAtttentionStaffs;// 已签到关注员工
    private String abnormalAttentionStaffs;// 异常关注员工

    private boolean isRecApplyPush;// 接收审批提醒

    /**
     * Leaves every field at its declared default: push accepted, all other flags false and all
     * strings null.
     */
    public PushSettingBean(){
        
    }

    /**
     * Accessor names drop the field's "is" prefix, so JavaBeans-style introspection sees the
     * property as acceptPush, not isAcceptPush.
     */
    public boolean isAcceptPush() {
        return isAcceptPush;
    }

    public void setAcceptPush(boolean isAcceptPush) {
        this.isAcceptPush = isAcceptPush;
    }

    public boolean isEnableSilentTime() {
        return isEnableSilentTime;
    }

    /**
     * Setting this flag does not require the silent times to be present, since the fields are
     * independent.
     */
    public void setEnableSilentTime(boolean isEnableSilentTime) {
        this.isEnableSilentTime = isEnableSilentTime;
    }

    public boolean isRecNocheckPush() {
        return isRecNocheckPush;
    }

    public void setRecNocheckPush(boolean isRecNocheckPush) {
        this.isRecNocheckPush = isRecNocheckPush;
    }

    public boolean isRecCheckPush() {
        return isRecCheckPush;
    }

    public void setRecCheckPush(boolean isRecCheckPush) {
        this.isRecCheckPush = isRecCheckPush;
    }

    public boolean isRecAbnormalPush() {
        return isRecAbnormalPush;
    }

    public void setRecAbnormalPush(boolean isRecAbnormalPush) {
        this.isRecAbnormalPush = isRecAbnormalPush;
    }

    public boolean isRecLeavePush() {
        return isRecLeavePush;
    }

    public void setRecLeavePush(boolean isRecLeavePush) {
        this.isRecLeavePush = isRecLeavePush;
    }

    public boolean isRecPatcheckPush() {
        return isRecPatcheckPush;
    }

    public void setRecPatcheckPush(boolean isRecPatcheckPush) {
        this.isRecPatcheckPush = isRecPatcheckPush;
    }

    public boolean isRecPatchClockPush() {
        return isRecPatchClockPush;
    }

    public void setRecPatchClockPush(boolean isRecPatchClockPush) {
        this.isRecPatchClockPush = isRecPatchClockPush;
    }

    public boolean isRecOvertimePush() {
        return isRecOvertimePush;
    }

    public void setRecOvertimePush(boolean isRecOvertimePush) {
        this.isRecOvertimePush = isRecOvertimePush;
    }

    public boolean isRecLOcPickPush() {
        return isRecLOcPickPush;
    }

    public void setRecLOcPickPush(boolean isRecLOcPickPush) {
        this.isRecLOcPickPush = isRecLOcPickPush;
    }

    public String getSilentStartTime() {
        return silentStartTime;
    }

    /**
     * Accepts null or any string as given.
     */
    public void setSilentStartTime(String silentStartTime) {
        this.silentStartTime = silentStartTime;
    }

    public String getSilentStopTime() {
        return silentStopTime;
    }

    public void setSilentStopTime(String silentStopTime) {
        this.silentStopTime = silentStopTime;
    }

    public String getUncheckAttentionStaffs() {
        return uncheckAttentionStaffs;
    }

    /**
     * Stores the string as given, with no trimming or dedup of the staff it lists.
     */
    public void setUncheckAttentionStaffs(String uncheckAttentionStaffs) {
        this.uncheckAttentionStaffs = uncheckAttentionStaffs;
    }

    /**
     * The getter and setter keep the field's triple-t spelling, so callers and any serialized
     * property name must use it exactly.
     */
    public String getCheckAtttentionStaffs() {
        return checkAtttentionStaffs;
    }

    public void setCheckAtttentionStaffs(String checkAtttentionStaffs) {
        this.checkAtttentionStaffs = checkAtttentionStaffs;
    }

    public String getAbnormalAttentionStaffs() {
        return abnormalAttentionStaffs;
    }

    public void setAbnormalAttentionStaffs(String abnormalAttentionStaffs) {
        this.abnormalAttentionStaffs = abnormalAttentionStaffs;
    }

    /**
     * This flag and the ones below follow the same plain pattern: they default to false and change
     * only through their setters.
     */
    public boolean isRecApplyPush() {
        return isRecApplyPush;
    }

    public void setRecApplyPush(boolean isRecApplyPush) {
        this.isRecApplyPush = isRecApplyPush;
    }

    public boolean isRecFacePush() {
        return isRecFacePush;
    }

    public void setRecFacePush(boolean isRecFacePush) {
        this.isRecFacePush = isRecFacePush;
    }

    public boolean isRecVisitPush() {
        return isRecVisitPush;
    }

    public void setRecVisitPush(boolean isRecVisitPush) {
        this.isRecVisitPush = isRecVisitPush;
    }

    public boolean isRecProjectPush() {
        return isRecProjectPush;
    }

    public void setRecProjectPush(boolean isRecProjectPush) {
        this.isRecProjectPush = isRecProjectPush;
    }

    public boolean isRecMRPush() {
        return isRecMRPush;
    }

    /**
     * Like every setter here, it overwrites the value with no check against isAcceptPush, so a
     * kind can be on while the master switch is off.
     */
    public void setRecMRPush(boolean isRecMRPush) {
        this.isRecMRPush = isRecMRPush;
    }
}
