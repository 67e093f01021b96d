/*
 * Carries a chosen file list with its total size and count. The constructor takes the totals as
 * given and does not compute them from the list.
 */
package com.cyvonia.cam.android.communication.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;

import java.util.ArrayList;

public class ChooseFileBean {
    public ChooseFileBean(ArrayList<FileBean> fileList, long sumSize, int sumCount) {
        this.fileList = fileList;
        this.sumSize = sumSize;
        this.sumCount = sumCount;
    }
    
    public ArrayList<FileBean> fileList; 
    public long sumSize;//总共选择的文件大小
    public int sumCount;//总共选择的文件数量
}
