/*
 * Serializable city record of code, name and phonetic text, with no logic.
 */
package com.cyvonia.cam.android.expensemanage.bean;

import java.io.Serializable;

public class CityBean implements Serializable{
    public String code;
    public String city;
    public String phonetic;
}
