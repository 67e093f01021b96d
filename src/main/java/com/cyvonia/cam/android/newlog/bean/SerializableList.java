package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可序列化的图片列表，用于在Intent/广播中传递
 */
public class SerializableList implements Serializable {

    private static final long serialVersionUID = 1L;
    private ArrayList<HashMap<String, Object>> list;

    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    public void setList(ArrayList<HashMap<String, Object>> list) {
        this.list = list;
    }
}
