package com.cyvonia.cam.android.expensemanage.bean;

import java.io.Serializable;

/**
 * Invoice fields are kept as strings exactly as entered or recognised, with no numeric parsing
 * done here.
 */
public class Invoice implements Serializable{
    public String sum;//发票金额
    public String sum1;//金额
    public String startPosition;//起点
    public String endPosition;//终点
    public String seat;//座位类别
    public String taxRate;//税率
    public String taxSum;//税额
    public String number;//发票号码
}
