/*
 * Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which is not served here (it
 * needs its native detector and a licence): hears how the SDK's start went.
 */
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
