/*
 * Serializable pair of an id and a count.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class FormRedDot implements Serializable{
    public String id;
    public int count;
}
