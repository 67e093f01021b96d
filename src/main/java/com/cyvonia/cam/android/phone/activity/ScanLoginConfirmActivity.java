/*
 * Confirms a login request read from a scanned QR code. onCreate takes an optional back-button
 * label and the scanned text. initUI sizes the title from the app's layout proportions, strips the
 * URL prefix, and shows the login layout only when the rest starts with "login=", which it also
 * strips. The login button runs QrCodeLoginTask with the remaining text, the tenant, the user's id
 * and NewMissionUtil.getinst(). Its reply reaches handler, which closes the screen on what 0 and
 * otherwise shows the reply text.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.task.QrCodeLoginTask;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 二维码扫描登录确认页面
 */
public class ScanLoginConfirmActivity extends BaseWatcherActivity {
    
    /**
     * Removed from the scanned text wherever it occurs, because initUI uses replace rather than a
     * prefix cut.
     */
    public static final String URL_PREFIX = "http://m.scanlogin.example?qrcode_";
    
    public static final String LOGIN_PREFIX = "login=";
    
    private CAMApp app;
    
    /**
     * Optional label for the back button; when it is empty, the text from the layout is kept.
     */
    private String backText;
    
    private String data;
    
    private LayoutProportion lp;
    
    private RelativeLayout baffleLayout;
    
    public static final String EXTRA_DATA = "extra_data";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_scanloginconfirm);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        data = intent.getStringExtra(EXTRA_DATA);
        initUI();
    }
    
    private void initUI() {
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        View baffleView = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate,
                null);
        Helper.setProgressFor6((ProgressBar) baffleView
                .findViewById(R.id.progressBar1));
        baffleLayout.addView(baffleView);
        // The overlay starts hidden and is shown only while the login task runs.
        Helper.waitingOff(baffleLayout);
        
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        // 返回图片
        ImageView back_pic = (ImageView) findViewById(R.id.back_list_img);
        TextView backTv = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            backTv.setText(backText);
        }
        
        // 按比例
        titleLayout.getLayoutParams().height = lp.titleH;
        back_pic.getLayoutParams().height = lp.title_backH;
        back_pic.getLayoutParams().width = lp.title_backW;
        ImageView unSupportImg = (ImageView) findViewById(R.id.unSupportImg);
        // The icon is a square 5/2 of the title height in integer pixels, e.g. titleH 120 gives
        // 300.
        Helper.setHeightAndWidth(unSupportImg, lp.titleH * 5 / 2,
                lp.titleH * 5 / 2);
        
        findViewById(R.id.loginBtn).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The overlay covers the screen until handler receives the task's reply.
                        Helper.waitingOn(baffleLayout);
                        new QrCodeLoginTask(ScanLoginConfirmActivity.this,
                                handler, null).exe(data, app.getTenant(),
                                app.getSelfId(),
                                NewMissionUtil.getinst());
                    }
                });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        RelativeLayout loginLay = (RelativeLayout) findViewById(R.id.loginLay);
        RelativeLayout unSupportLay = (RelativeLayout) findViewById(R.id.unSupportLay);
        // For example, the prefix followed by "login=abc" becomes "login=abc" here and then "abc",
        // which is what the login button sends.
        data = data.replace(URL_PREFIX, "");
        if (data.startsWith(LOGIN_PREFIX)) {
            loginLay.setVisibility(View.VISIBLE);
            data = data.replace(LOGIN_PREFIX, "");
        }
        else {
            // Any other scanned text shows the unsupported layout, and the login layout stays
            // hidden.
            unSupportLay.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shared by the back area, the cancel button, the back key and a successful login, so every
     * exit uses the same right-slide animation.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // The overlay is hidden for every reply. A failure reply needs a non-null obj, because
            // its toString is shown.
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                goback();
            }
            else {
                T.showShort(ScanLoginConfirmActivity.this,
                        msg.obj.toString());
            }
            return true;
        }
    });
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback so the exit animation matches the on-screen back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
