package com.cyvonia.cam.android.opendoor.bean;

import java.io.Serializable;

/**
 * 门禁操作：名称与是否可用
 */
public class TheDoorOperation implements Serializable {

    private static final long serialVersionUID = 1L;
    private String operationName;
    private boolean operationIsused;

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public boolean isOperationIsused() {
        return operationIsused;
    }

    public void setOperationIsused(boolean operationIsused) {
        this.operationIsused = operationIsused;
    }
}
