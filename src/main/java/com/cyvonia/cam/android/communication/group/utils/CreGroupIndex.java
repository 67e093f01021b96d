/*
 * Builds two inverted indexes over a list of groups, so a search can map pinyin readings and
 * single name characters back to list positions. The constructor clears both caller-owned indexes
 * and then fills them, phonetic first and name second. Every entry stores the group's position in
 * contactList, so entries only stay meaningful while that list keeps the same order.
 */
package com.cyvonia.cam.android.communication.group.utils;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 创建群组索引
 */
public class CreGroupIndex {
    /**
     * Held by reference, and positions in this list are what the index entries point to.
     */
    private ArrayList<Group> contactList;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;

    public CreGroupIndex(ArrayList<Group> contactList,
                         Index4phonetic index4phonetic, Index4Str index4name) {
        this.contactList = contactList;
        this.index4phonetic = index4phonetic;
        this.index4name = index4name;
        // Clearing first drops entries built from any earlier list, whose positions would point at
        // the wrong groups.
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
        Group item = null;
        // A null list gives size 0, which leaves both indexes empty after the clear.
        if (contactList != null) {
            size = contactList.size();
        }

        for (int i = 0; i < size; i++) {
            item = contactList.get(i);
            indexItem4phonetic(item, i);
        }
    }

    /**
     * 将一条群组的拼音信息加入倒排索引
     */
    private void indexItem4phonetic(Group item, int index) {
        String phonetic = item.getPhonetic();

        if (!StringUtil.isEmpty(phonetic)) {
            // Semicolons separate alternative readings, and each reading becomes one entry tagged
            // with its slot in the split. For example, "zhang;chang" at list position 3 adds
            // (zhang, 0, 3) and (chang, 1, 3).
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
     * 创建名称的索引信息
     */
    public void createIndex4Name() {
        int size = 0;
        Group item = null;
        if (contactList != null) {
            size = contactList.size();
        }

        for (int i = 0; i < size; i++) {
            item = contactList.get(i);
            indexItem4name(item, i);
        }
    }

    /**
     * 将一条群组的名称信息加入倒排索引
     */
    private void indexItem4name(Group item, int index) {
        String name = item.getName();
        char word;
        InvertedIndex invert;

        // Adds one entry per character, keyed by the char and holding its offset in the name plus
        // the group's position. Name "ab" at position 2 adds 'a'→(0, 2) and 'b'→(1, 2). Each
        // group's name must be non-null here.
        for (int i = 0; i < name.length(); i++) {
            word = name.charAt(i);
            // 构建单个的索引项
            invert = new InvertedIndex(i, index);

            index4name.put(word, invert);
        }
    }
}
