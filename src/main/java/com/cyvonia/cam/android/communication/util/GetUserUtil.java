/*
 * Resolves display names for the staff and groups of a tenant. It reads CAMApp's in-memory maps
 * first and falls back to the tenant's database helpers. getUserName and getFileDesc choose
 * between the two by receive type. Type 1 resolves a staff name from the sender, with one fixed
 * sender id mapped to the system-administrator label; every other type resolves a group name.
 */
package com.cyvonia.cam.android.communication.util;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class GetUserUtil {
    /**
     * An empty id gives "". A staff found in the map with an empty name, or not found at all, is
     * looked up by id in the staff database, and that result is returned as is.
     */
    public static String getStaffName(String tenant, String userId) {
        if (StringUtil.isEmpty(userId))
            return "";
        String name = "";
        Staff staff = (Staff) CAMApp.getInstance().getStaffMap(tenant, true).get(userId);
        if (staff != null) {
            name = staff.getName();
            if (StringUtil.isEmpty(name)) {
                name = CAMApp.getInstance().getStaffInfoDbHelper(tenant).getStaffName(userId);
            }
        } else {
            name = CAMApp.getInstance().getStaffInfoDbHelper(tenant).getStaffName(userId);
        }
        return name;
    }

    /**
     * Uses the same map-then-database order as getStaffName, keyed by group id. A group missing
     * from both places gives "", and an empty stored name becomes "".
     */
    public static String getGroupName(String tenant, String userId) {
        if (StringUtil.isEmpty(userId))
            return "";
        String name = "";
        Group group = (Group) CAMApp.getInstance().getGroupMap(tenant, true).get(userId);
        if (group != null) {
            name = group.getName();
            if (StringUtil.isEmpty(name)) {
                name = CAMApp.getInstance().getGroupInfoDbHelper(tenant).getGroup(userId).getName();
            }
        } else {
            Group group2 = CAMApp.getInstance().getGroupInfoDbHelper(tenant).getGroup(userId);
            if (group2 != null) {
                name = StringUtil.isEmpty(group2.getName()) ? "" : group2.getName();
            } else {
                name = "";
            }
        }
        return name;
    }

    /**
     * 根据消息获取对方名称
     */
    public static String getUserName(ChatMessage cm) {
        String name = "";
        // For receive type 1 the name comes from the sender. For any other type it comes from the
        // message's group id.
        if (cm.getReceiveType() == 1) {
            if ("00000000000000000000000000000000".equals(cm.getSenderId())) {
                name = "系统管理员";
            } else {
                name = getStaffName(CAMApp.getInstance().getTenant(), cm.getSenderId());
            }
        } else {
            name = getGroupName(CAMApp.getInstance().getTenant(), cm.getGroupId());
        }
        return name;
    }

    /**
     * Branches the same way as getUserName but takes plain arguments. For receive types other than
     * 1, senderId is used as the group id.
     */
    public static String getFileDesc(int receiveType, String senderId) {
        String fileDesc = "";
        if (receiveType == 1) {
            if ("00000000000000000000000000000000".equals(senderId)) {
                fileDesc = "系统管理员";
            } else {
                fileDesc = getStaffName(CAMApp.getInstance().getTenant(), senderId);
            }
        } else {
            fileDesc = getGroupName(CAMApp.getInstance().getTenant(), senderId);
        }
        return fileDesc;
    }
}
