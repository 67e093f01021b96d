/*
 * Integer and string codes shared across the messaging code: kinds of change notices, object
 * kinds, extra message kinds, chat content types, presence requests, send and delete types, and
 * recall keys.
 */
package com.cyvonia.cam.android.communication.util;

public class FunctionConsts {

    //变化的类型
    public static final int GROUP_INFOS_CHANGED = 1;        //群信息更改
    public static final int STAFFS_INFOS_CHANGED = 4;        //群成员信息发生改变
    /**
     * The same value appears in several groups. For example, 1 is GROUP_INFOS_CHANGED,
     * ADD_INTO_GROUP, READ_MESSAGE and USER_ON_LINE, so a code has meaning only together with the
     * field it is read from.
     */
    public static final int ADD_INTO_GROUP = 1;        //群成员信息发生改变
    public static final int REMOVE_FROM_GROUP = 2;        //群成员信息发生改变
    public static final int MODIFY_GROUP_MESSAGE = 2;        //群信息发生改变(名称和头像)
    public static final int UPDATE_GROUP_INFO = 3;        //群信息发生改变(名称和头像)
    public static final int MODIFY_GROUP_MEMBER = 5;        //群成员信息发生改变
    public static final int READ_MESSAGE = 1;           //消息已读
    public static final int ANNOUNCE_MESSAGE = 2;       //新公告
    public static final int TWOD_CODE_LOGIN = 5;        //二维码登陆

    /**
     * Object kinds are numbered 1 to 7. They differ from one another but overlap the change codes
     * above.
     */
    public static final int GROUP = 2;
    public static final int SINGLECHAT = 4;
    public static final int ANNOUNCEMENT = 6;
    public static final int GROUPCHAT = 5;
    public static final int STAFF = 3;
    public static final int ORGANIZATION = 1;
    public static final int READMSG = 7;

    /**
     * These kinds start at 10, above the object kinds 1 to 7.
     */
    public static final int KIND_RECALL = 10;       //消息撤回
    public static final int KIND_READSTATE = 11;    //消息已读未读
    public static final int KIND_TOP = 13;          //置顶
    public static final int KIND_NODISTURB = 14;    //消息免打扰


    /**
     * Chat content types: text, picture, voice and location.
     */
    public static final int CHAT_WORD = 1;
    public static final int CHAT_PIC = 2;
    public static final int CHAT_VOICE = 3;
    public static final int CHAT_LOCATION = 4;


    /**
     * 请求上线
     */
    public static final int USER_ON_LINE = 1;
    /**
     * 请求下线
     */
    public static final int USER_OFF_LINE = 2;

    /**
     * 请求离开
     */
    public static final int USER_GO_AWAY = 3;
    //群操作状态
    public static final int DELETE_GROUP = 4;

    /**
     * Send type for one-to-one sending versus group sending.
     */
    public static final int SEND_SINGLE = 1; //发送类型一对一
    public static final int SEND_GROUP = 2; //发送类型群发

    //聊天窗口的删除类型
    public static final int DEL_SINGLE_CHAT = 1;
    public static final int DEL_GROUP_CHAT = 2;
    public static final int DEL_ANNOUNCEMENT = 3;


    //是否被撤回 1:撤回
    public static final String ISRECALL = "isrecall";
    public static final String RECALLTIME = "recalltime";
}
