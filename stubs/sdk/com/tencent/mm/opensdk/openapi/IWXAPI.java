/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served here: the WeChat entry point.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    void detach();
}
