/*
 * Describes a discussion group with its name, search spellings, members and flags. setName keeps
 * the phonetic, whole and simple spellings in step with the name. The read-only flag sets the type
 * code: 3 for read-only and 2 otherwise. getGroupName4Show returns the stored name unless that
 * name is empty or the literal 讨论组; in that case it builds a label from up to four member names,
 * loading the members on first use and keeping them in subStaff.
 */
package com.cyvonia.cam.android.communication.bean;

import android.text.TextUtils;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组
 */
public class Group extends BaseBean {

    private static final long serialVersionUID = -8880449760971217257L;

    private String description;

    private String memo;
    private String wholeSpell;
    private String simpleSpell;
    private int type;
    private String creatorId;

    public int lightStart;
    public int lightEnd;

    private ArrayList<Staff> subStaff = new ArrayList<Staff>();

    /**
     * Stays -1 until a creation time is given.
     */
    private long creatTime = -1;

    /**
     * Defaults to true while type starts at 0. Only the seven-argument constructor and setReadOnly
     * derive type from this flag.
     */
    private boolean isReadOnly = true;// 是否为只读讨论组

    private boolean isDelete = false;// 讨论组是否已删除

    private boolean isAcceptPush = true;

    public Group() {

    }

    public Group(String id, String name, String spell, String description,
            String creatorId, long creatTime, boolean bReadOnly) {
        this.id = id;
        // Goes through setName, so the spellings are derived. A non-empty spell then replaces only
        // phonetic; wholeSpell and simpleSpell stay as derived from the name.
        this.setName(name);
        this.description = description;
        this.creatorId = creatorId;
        this.creatTime = creatTime;
        isReadOnly = bReadOnly;
        type = bReadOnly ? 3 : 2;
        if (!TextUtils.isEmpty(spell)) {
            this.phonetic = spell;
        }
    }

    public void reset(String id, String name, String description, String spell) {
        this.id = null;
        this.name = null;
        this.id = id;
        // Assigns name directly, so unlike setName the spellings are not rebuilt. Only phonetic
        // changes, and only when spell is non-empty.
        this.name = name;
        this.description = description;
        if (!TextUtils.isEmpty(spell)) {
            this.phonetic = spell;
        }
    }

    /**
     * @return the wholeSpell
     */
    public String getWholeSpell() {
        return wholeSpell;
    }

    /**
     * @param wholeSpell
     *            the wholeSpell to set
     */
    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    /**
     * @return the simpleSpell
     */
    public String getSimpleSpell() {
        return simpleSpell;
    }

    /**
     * @param simpleSpell
     *            the simpleSpell to set
     */
    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // Lower-cases the name first, so a null name throws here.
        this.phonetic = PinYin.transform(name.toLowerCase());
        this.wholeSpell = SearchUtil.getWholeSpell(this.phonetic);
        this.simpleSpell = SearchUtil.getSimpleSpell(this.phonetic);
    }

    /*
     * 是否为只读讨论组
     */
    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            type = 3;
        } else {
            type = 2;
        }
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @Deprecated
    public int getType() {
        return type;
    }

    @Deprecated
    public void setType(int type) {
        this.type = type;
    }

    public boolean isAcceptPush() {
        return isAcceptPush;
    }

    public void setAcceptPush(boolean isAcceptPush) {
        this.isAcceptPush = isAcceptPush;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so additions made by callers also affect getGroupName4Show.
     */
    public ArrayList<Staff> getSubStaff() {
        return subStaff;
    }

    public void addSubStaff(Staff substaff) {
        this.subStaff.add(substaff);
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubStaff(ArrayList<Staff> subStaff) {
        this.subStaff = subStaff;
    }

    public String getGroupName4Show() {

        String temp = "";
        if (TextUtils.isEmpty(this.name) || "讨论组".equals(this.name)) {
            // Members are loaded only while subStaff is empty. Whatever is found is kept, so later
            // calls reuse it.
            if (subStaff.size() == 0) {
                // 先从数据库中获取全部的员工id
                List<String> staffidList = CAMApp.getInstance()
                        .getStaffidList(CAMApp.getInstance().getTenant(), id);
                // The staff id list is used first; the group member table is read only when that
                // list is null or empty.
                if (staffidList != null && staffidList.size() > 0) {
                    for (int i = 0; i < staffidList.size(); i++) {
                        Staff staff = CAMApp
                                .getInstance()
                                .getStaffMap(CAMApp.getInstance().getTenant(),
                                        false).get(staffidList.get(i));
                        // Ids missing from the staff map are skipped, so the label can have fewer
                        // names than the group has ids.
                        if (staff != null) {
                            subStaff.add(staff);
                        }
                    }
                } else {
                    // 查询所有的群成员
                    List<GroupMember> members = CAMApp.getInstance()
                            .getGroupMemberDbHelper(CAMApp.getInstance().getTenant())
                            .getGroupMembers(id);
                    if (members != null && members.size() > 0) {
                        for (int i = 0; i < members.size(); i++) {
                            Staff staff = CAMApp
                                    .getInstance()
                                    .getStaffMap(CAMApp.getInstance().getTenant(), false).get(members.get(i).getStaffId());
                            if (staff != null) {
                                subStaff.add(staff);
                            }

                        }
                    }
                }
            }
            if (subStaff.size() != 0) {
                // 最多取前4个成员的名字
                int flag = 0;
                int i = 0;
                // Stops after four names or at the end of the list. The first name has no
                // separator, and each later name is joined with "、".
                while (i < subStaff.size() && flag != 4) {
                    if (TextUtils.isEmpty(temp))
                    {
                        temp = subStaff.get(i).getName();
                    } else
                    {
                        temp += "、" + subStaff.get(i).getName();
                    }
                    flag++;
                    i++;
                }
                // Trimmed to 20 characters. For example, four six-character names plus three
                // separators give 27 characters, which are cut to the first 20.
                if (temp.length() > 20)
                {
                    temp = temp.substring(0, 20);
                }
            }
            // When no members are found, this is the empty string.
            return temp;
        } else {
            return this.name;
        }
    }
}
