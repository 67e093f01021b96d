/*
 * Builds the same two inverted indexes as the group index, but for group members. Their pinyin and
 * name are read from the Staff record that staffMap holds for the member's staff id, not from the
 * member itself. The constructor clears both indexes, then indexes phonetics and names in list
 * order, and entries hold the member's position in contactList. Every member's staff id is
 * expected to have an entry in staffMap, and each staff name must be non-null.
 */
package com.cyvonia.cam.android.communication.group.utils;

import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建群成员索引
 */
public class CreMemberpIndex {
    private ArrayList<GroupMember> contactList;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
    /**
     * Maps a staff id to the Staff whose phonetic and name get indexed.
     */
    private HashMap<String,Staff> staffMap;

    public CreMemberpIndex(ArrayList<GroupMember> contactList,
                           Index4phonetic index4phonetic, Index4Str index4name,HashMap<String,Staff>staffMap) {
        this.staffMap=staffMap;
        this.contactList = contactList;
        this.index4phonetic = index4phonetic;
        this.index4name = index4name;

        // Clearing before building means each new member list fully replaces the previous index
        // contents.
        this.index4phonetic.clear();
        this.index4name.clear();
        createIndex4Phonetic();
        createIndex4Name();
    }

    /**
     * 创建拼音的索引信息
     */
    public void createIndex4Phonetic() {
        int size = 0;
        GroupMember item = null;
        // A null list is treated as empty.
        if (contactList != null) {
            size = contactList.size();
        }

        for (int i = 0; i < size; i++) {
            item = contactList.get(i);
            indexItem4phonetic(item, i);
        }
    }

    /**
     * 将一条人员的拼音信息加入倒排索引
     */
    private void indexItem4phonetic(GroupMember groupMember, int index) {
        // The member's own fields are not indexed; only the looked-up Staff's phonetic is.
        Staff item = staffMap.get(groupMember.getStaffId());
        String phonetic = item.getPhonetic();

        if (!StringUtil.isEmpty(phonetic)) {
            // Each semicolon-separated reading is one entry: "li;lai" at position 0 adds (li, 0,
            // 0) and (lai, 1, 0). An empty phonetic adds nothing for that member.
            String arr[] = phonetic.split(";");
            String polyphone;
            for (int i = 0; i < arr.length; i++) {
                // 多音字数组
                polyphone = arr[i];
                // 单音字
                InvertedPhonetic invert = new InvertedPhonetic(polyphone, i,
                        index);
                index4phonetic.put(invert);
            }
        }

    }

    /**
     * 创建姓名的索引信息
     */
    public void createIndex4Name() {
        int size = 0;
        GroupMember item = null;
        if (contactList != null) {
            size = contactList.size();
        }

        for (int i = 0; i < size; i++) {
            item = contactList.get(i);
            indexItem4name(item, i);
        }
    }

    /**
     * 将一条人员的姓名信息加入倒排索引
     */
    private void indexItem4name(GroupMember item, int index) {
        Staff staff=staffMap.get(item.getStaffId());
        String name = staff.getName();
        char word;
        InvertedIndex invert;

        // Each character of the staff name is keyed separately with its offset and the member's
        // list position, so a three-character name adds three entries.
        for (int i = 0; i < name.length(); i++) {
            word = name.charAt(i);
            // 构建单个的索引项
            invert = new InvertedIndex(i, index);

            index4name.put(word, invert);
        }
    }
}
