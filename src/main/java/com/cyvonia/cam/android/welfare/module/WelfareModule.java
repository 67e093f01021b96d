/*
 * Weex module that gives a page hosted by WelfareListActivity its navigation and image calls. It
 * can close the list, pass on a callback that receives a query URL, hand an image list to the
 * activity, and open WelfareActivity for a tapped item. Every method casts the instance's context
 * to WelfareListActivity, so any other host type raises ClassCastException.
 */
package com.cyvonia.cam.android.welfare.module;

import android.content.Intent;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.welfare.activity.WelfareActivity;
import com.cyvonia.cam.android.welfare.activity.WelfareListActivity;
import com.cyvonia.cam.android.welfare.bean.Welfare;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.Map;

public class WelfareModule extends WXModule {

    @JSMethod( uiThread = true )
    public void goback(JSCallback callback) {
        ((WelfareListActivity) mWXSDKInstance.getContext()).finish();
    }

    @JSMethod( uiThread = true )
    public void getQueryUrl(JSCallback callback) {
        ((WelfareListActivity) mWXSDKInstance.getContext()).getBXUrl(callback);
    }

    @JSMethod
    public void downloadImage(ArrayList<String> images) {
        ((WelfareListActivity) mWXSDKInstance.getContext()).downloadImage(images);
    }

    @JSMethod
    public void itemClick(final Map item) {
        // The map keys are lowercase ("requesttype", "contenttype", "fileid") while the bean
        // fields are camel case. Each value is cast to String, so a value that is not a string
        // throws ClassCastException.
        WelfareListActivity context = (WelfareListActivity) mWXSDKInstance
                .getContext();
        // A null item opens nothing.
        if (item != null) {
            Welfare welfare = new Welfare();
            welfare.url = (String) item.get("url");
            welfare.requestType = (String) item.get("requesttype");
            welfare.contentType = (String) item.get("contenttype");
            welfare.fileId = (String) item.get("fileid");
            welfare.body = (String) item.get("body");
            Intent intent = new Intent();
            intent.setClass(context, WelfareActivity.class);
            // The bean travels as a Serializable extra under the key "welfare".
            intent.putExtra("welfare", welfare);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }
}
