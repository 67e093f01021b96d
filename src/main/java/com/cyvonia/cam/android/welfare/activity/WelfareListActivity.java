/*
 * Hosts a Weex page for the welfare list and provides methods for it: the list URL with the inst
 * value, image downloads and the waiting overlay. onCreate sets up the container and the image
 * helper. It stops before building the overlay or loading anything when Weex reports the CPU
 * unsupported; otherwise it loads the URL passed in the Intent.
 */
package com.cyvonia.cam.android.welfare.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.cyvonia.cam.android.welfare.utils.WeexPicDownloadUtil;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WelfareListActivity extends AbsWeexActivity {

    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout baffLay;
    private WeexPicDownloadUtil picUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);
        mContainer = (ViewGroup) findViewById(R.id.container);

        app = CAMApp.getInstance();
        lp = app.getProportion();
        picUtil = new WeexPicDownloadUtil(this, mInstance);

        String url = getIntent().getStringExtra("url");
        // Returning here leaves baffLay null and no page loaded, so showBaffler must not be
        // reached in that case.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            return;
        }

        initView();
        loadUrl(url);
    }

    private void initView() {
        baffLay = findViewById(R.id.bafferLay);
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate,null);
        ProgressBar progressBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffLay.addView(baffleView);
        // Overlay height is the screen minus the title bar minus 50 px, e.g. 1280 - 96 - 50 =
        // 1134.
        baffLay.getLayoutParams().height = lp.screenH-lp.titleH-50;
    }


    /**
     * Answers the callback with a map holding "listurl", the Welfared request URL, and "inst".
     */
    public void getBXUrl(JSCallback callback) {
        String url = app.getRequestUrl().req(RequestURL.Path.Welfared);
        Map<String, Object> map = new HashMap<>();
        map.put("listurl", url);
        map.put("inst", getInst());
        callback.invoke(map);
    }

    /**
     * When HttpJson holds no inst yet, a saved "cookie" property is handed to HttpJson first and
     * inst is then read from it.
     */
    private String getInst() {
        String inst;
        if(HttpJson.hasInst()){
            inst = HttpJson.getInst();
        } else {
            Properties prop = new PropertiesConfig().loadConfig(CAMApp.getInstance());
            if(prop.containsKey("cookie")){
                HttpJson.setCookie(prop.getProperty("cookie", ""));
            }
            inst = HttpJson.getInst();
        }
        return inst;
    }


    public void downloadImage(ArrayList<String> imageKyes) {
        // Always requests the "small" variant of each key.
        picUtil.loadImage(imageKyes, "small", 8);
    }

    /**
     * Switches between VISIBLE and GONE; needs initView to have run.
     */
    public void showBaffler(boolean show) {
        if (show) {
            baffLay.setVisibility(View.VISIBLE);
        } else {
            baffLay.setVisibility(View.GONE);
        }
    }

}
