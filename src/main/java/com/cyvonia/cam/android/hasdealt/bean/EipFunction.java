/*
 * Filter type entry: id and name come from the type list response, and the id is sent back as a
 * list filter.
 */
package com.cyvonia.cam.android.hasdealt.bean;

import java.io.Serializable;

public class EipFunction implements Serializable{
    public String id;
    public String name;
    public boolean isSelected;
}
