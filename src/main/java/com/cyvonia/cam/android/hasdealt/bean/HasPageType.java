/*
 * Category entry whose id and name are parsed by HasDealtTypeTask; type is not set there.
 */
package com.cyvonia.cam.android.hasdealt.bean;

import java.io.Serializable;

public class HasPageType implements Serializable{
    public String id;
    public String name;
    public int type;
}
