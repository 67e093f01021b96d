/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served here: a request to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;
}
