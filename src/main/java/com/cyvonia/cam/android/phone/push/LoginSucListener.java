/*
 * Callback pair that reports login success or failure, each with JSON data.
 */
package com.cyvonia.cam.android.phone.push;

import org.json.JSONObject;

public interface LoginSucListener
{
    public void onLoginSuc(JSONObject data);
    public void onLoginFail(JSONObject data);
}
