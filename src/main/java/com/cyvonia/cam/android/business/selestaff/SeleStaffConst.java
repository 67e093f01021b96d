/*
 * Holds the shared string keys and integer codes for the staff-selection screens. FROM is the key
 * for the code of the screen that opened the selector. The other integers name the kind of
 * selection, and every code is distinct.
 */
package com.cyvonia.cam.android.business.selestaff;

public class SeleStaffConst
{
    public static final String LIST = "list";
    
    public static final String BACK = "back";
    
    public static final String SELECT = "select";
    
    public static final String REPETE = "repete";

    /**
     * 标识从哪个页面点击跳转过来
     */
    public final static String FROM = "from";

    /**
     * 选择抄送人
     */
    public final static int FROM_CC = 3;
    
    public final static int FROM_BUSINESS = 10;
    
    /**
     * 审批人员选择
     */
    public final static int FROM_MISSION = 11;
    
    /**
     * 通讯录
     */
    public final static int FROM_MATES = 4;
    
    /**
     * 选择协助人或协同人
     */
    public final static int SELECT_CC = 2;
    
    /**
     * 选择配偶
     */
    public final static int SELECT_MATE = 1;
    
    /**
     * 选择成员，创建群聊
     */
    public final static int FROM_MEMBER = 5;
}
