/*
 * Plain serializable record of one bank: public fields only, no logic.
 */
package com.cyvonia.cam.android.expensemanage.bean;

import java.io.Serializable;

public class BankBean implements Serializable{
    public String id;
    public String name;
    public String phonetic;
    public String imageFullPath;
    public String fileid;
}
