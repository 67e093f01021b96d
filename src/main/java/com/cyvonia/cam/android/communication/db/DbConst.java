/*
 * Groups the integer codes used across the messaging code for read, send, file, presence and
 * message-type states, plus converters between group-type names and numbers. The codes are plain
 * ints and several repeat across groups, so a stored value only has meaning alongside the column
 * it came from.
 */
package com.cyvonia.cam.android.communication.db;

/** 数据库常量 */
public class DbConst {

    /////////////是否显示时间////////////////
    public static final int HIDE_TIME = 0;
    public static final int SHOW_TIME = 1;

    ////////////我是否是发送方//////////////////
    public static final int IS_SELF_SEND = 0;
    public static final int IS_COME = 1;
    public static final int IS_PC_SEND = 2;

    //////////是否是新消息//////////////////
    public static final int IS_NEW = 1;
    public static final int NO_NEW = 0;

    //////////数据库消息状态////////////////
    public static final int WAIT_SEND = 0;
    /**
     * Shares the value 2 with HAS_REC, so a stored status of 2 matches both names.
     */
    public static final int SEND_FAIL = 2;
    public static final int FAIL_SEND = 3;
    public static final int HAS_REC = 2;
    public static final int HAS_SEND = 1;

    ///////////客户端上下线提示//////////////
    public static final int PHONE_CLIENT = 1;
    public static final int PC_CLIENT = 2;

    /**
     * Phone and PC have separate online and away values, while OFF_LINE is one value for both.
     */
    public static final int ON_LINE_PHONE = 1;
    public static final int ON_LINE_PC = 4;
    public static final int GO_AWAY_PHONE = 3;
    public static final int GO_AWAY_PC = 6;
    public static final int OFF_LINE = 2;
    /**
     * Same value as ON_LINE_PC.
     */
    public static final int SELF = 4;


    ////////////客户端文件状态/////////////////
    public static final int FILE_LENGHT_10M = 10 * 1024 * 1024; //10M
    /**
     * Upload states 0 to 3 are consecutive; the later upload values 4, 6, 7 and 11 are spread
     * among the download codes below.
     */
    public static final int FILE_UPLOAD_DEFAULT = 0;        //默认
    public static final int FILE_UPLOAD_INPROGRESS = 1;    //上传中
    public static final int FILE_UPLOAD_SUCCESS = 2;       //上传成功
    public static final int FILE_UPLOAD_FAIL = 3;          //上传失败
    public static final int PIC_UP_SUC = 4;            //图片收到上传成功状态
    public static final int FILE_UPLOAD_CANCEL = 7;        //上传取消(失败)
    public static final int FILE_UPLOAD_WAITING = 6;       //上传等待
    public static final int FILE_UPLOAD_SUCCESS_BYPC = 11; //上传直接成功(PC)

    public static final int FILE_NOT_DOWNLOAD = 5;         //默认状态--文件未下载
    public static final int FILE_DOWNLOAD_WAITING = 13;     //文件下载等待
    public static final int FILE_DOWNLOAD_INPROGRESS = 12; //文件下载中
    /**
     * Same value as PIC_UP_SUC, so status 4 matches both an upload name and a download name.
     */
    public static final int FILE_DOWNLOAD_SUCCESS = 4;     //文件下载成功
    public static final int FILE_DOWNLOAD_FAIL = 9;        //文件下载失败
    public static final int FILE_DOWNLOAD_CANCEL = 8;      //文件取消下载
    public static final int FILE_MD5_FAIL = 10;            //文件下载MD5校验失败

    /////////////消息类型///////////////////////
    public static final int MSG_RICH_TEXT = 1997;   //富文本信息
    public static final int MSG_WORD = 1;      //自定义的文本信息
    public static final int MSG_PIC = 2;       //图片
    public static final int MSG_VOICE = 3;
    public static final int MSG_LOC = 4;
    public static final int MSG_TIP = 5;
    public static final int MSG_FILE = 6;      //文件类型
    /**
     * Same value as MSG_TIP.
     */
    public static final int MSG_FILE_POST_TYPE = 5;
    public static final int MSG_HTML = 8;
    public static final int MSG_CHATHISTORY = 11;    //聊天记录消息
    public static final int MSG_CUSTOM = 12;      //聊天消息自定义消息类型

    /////////////群聊类型///////////////////////////
    public static final int COLLEAGUE = 1;    //同事群
    public static final int DISCUSSION = 2;   //讨论群
    public static final int DEPARTMENT = 3;   //部门群	

    /**
     * 消息推送类型
     *
     * @param msgrectype
     * @return int
     */

    public static int getMsgRecType(String msgrectype) {
        // contains is checked in this order, so the first matching word decides:
        // "discussion_colleague" gives 1. Anything with none of the three words, including "",
        // gives 4, and a null argument throws NullPointerException.
        if (msgrectype.contains("colleague")) {
            // The results 1 to 3 equal COLLEAGUE, DISCUSSION and DEPARTMENT.
            return 1;
        } else if (msgrectype.contains("discussion")) {
            return 2;
        } else if (msgrectype.contains("department")) {
            return 3;
        } else {
            return 4;
        }

    }

    /**
     * Inverse of the string overload for 1 to 3 only; 4 or any other value gives "", which the
     * string overload turns back into 4.
     */
    public static String getMsgRecType(int msgRecType) {
        switch (msgRecType) {
            case 1:
                return "colleague";
            case 2:
                return "discussion";
            case 3:
                return "department";
            default:
                return "";
        }

    }

    /**
     * 共享类型
     *
     * @param msgrectype
     * @return String
     */

    public static String getSharedFileType(int msgrectype) {
        // Unlike getMsgRecType, 4 maps to "self" and 3 has no name, so a department value returns
        // "".
        switch (msgrectype) {
            case 1:
                return "colleague";
            case 2:
                return "discussion";
            case 4:
                return "self";
            default:
                return "";
        }
    }

    //////////////个人详情///////////////////
    /** 性别 0：未知1：男2：女, 3: 女男**/
    public static final int SEX_NO = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    public static final int SEX_FEMALE_MALE = 3;

    //////////////消息未读状态///////////////////////
    public static final int NO_READ = 0;
    /**
     * The announcement helper writes NO_READ and HAS_READ into its isread column and counts unread
     * rows by matching NO_READ.
     */
    public static final int HAS_READ = 1;

    ////////////聊天监听状态/////////////////////////
    /** 2：未监听 3：已监听 **/
    public static final int HASREAD_HAS_LISTEN = 3;
    /**
     * The values 2 and 3 sit just above NO_READ and HAS_READ and do not collide with them.
     */
    public static final int HASREAD_NO_LISTEN = 2;

    ///////////头像类型///////////////////////
    /** 0：默认头像 1：系统头像 2：自定义头像 **/

    public static final int AVATAR_TYPE_DEFAULT = 0;
    public static final int AVATAR_TYPE_SYSTEM = 1;
    public static final int AVATAR_TYPE_CUSTOM = 2;
}
