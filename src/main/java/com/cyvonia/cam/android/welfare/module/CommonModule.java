/*
 * Weex module with two JS methods that run on the UI thread and turn a loading overlay on or off
 * in whichever of six known activities hosts the page. Each call checks the instance's context
 * against those activity types in a fixed order and calls showBaffler or showBafferLay with true
 * or false. A context of any other type is ignored, and the callback is never invoked.
 */
package com.cyvonia.cam.android.welfare.module;

import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.expensemanage.activity.BXListActivty;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.supervise.activity.SuperviseActivity;
import com.cyvonia.cam.android.welfare.activity.WelfareListActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class CommonModule extends WXModule {

    /**
     * Only the first matching type is used, so a context that extends two of these classes gets
     * the earlier branch's method. The options map and the callback are not read.
     */
    @JSMethod( uiThread = true )
    public void showLoad(Map options, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof WelfareListActivity) {
            ((WelfareListActivity) mWXSDKInstance.getContext()).showBaffler(true);
        } else if(mWXSDKInstance.getContext() instanceof NewMissionActivity) {
            ((NewMissionActivity)mWXSDKInstance.getContext()).showBaffler(true);
        } else if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
            ((SuperviseActivity)mWXSDKInstance.getContext()).showBaffler(true);
        } else if (mWXSDKInstance.getContext() instanceof BaoXiaoActivty) {
            ((BaoXiaoActivty) mWXSDKInstance.getContext()).showBafferLay(true);
        } else if (mWXSDKInstance.getContext() instanceof BXListActivty) {
            ((BXListActivty) mWXSDKInstance.getContext()).showBafferLay(true);
        } else if (mWXSDKInstance.getContext() instanceof AccountBookActivty) {
            ((AccountBookActivty) mWXSDKInstance.getContext()).showBafferLay(true);
        }
    }

    /**
     * This mirrors showLoad but passes false, with the same branch order, so show and hide reach
     * the same activity method for a given context.
     */
    @JSMethod( uiThread = true )
    public void hideLoad(Map options, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof WelfareListActivity) {
            ((WelfareListActivity) mWXSDKInstance.getContext()).showBaffler(false);
        } else if(mWXSDKInstance.getContext() instanceof NewMissionActivity) {
            ((NewMissionActivity)mWXSDKInstance.getContext()).showBaffler(false);
        } else if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
            ((SuperviseActivity)mWXSDKInstance.getContext()).showBaffler(false);
        } else if (mWXSDKInstance.getContext() instanceof BaoXiaoActivty) {
            ((BaoXiaoActivty) mWXSDKInstance.getContext()).showBafferLay(false);
        } else if (mWXSDKInstance.getContext() instanceof BXListActivty) {
            ((BXListActivty) mWXSDKInstance.getContext()).showBafferLay(false);
        } else if (mWXSDKInstance.getContext() instanceof AccountBookActivty) {
            ((AccountBookActivty) mWXSDKInstance.getContext()).showBafferLay(false);
        }
    }
}
