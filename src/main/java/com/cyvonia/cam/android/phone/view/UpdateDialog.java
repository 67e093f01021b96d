/*
 * Shows a new-version notice with selectable buttons and a progress bar. The constructor builds
 * the layout, lists the version and explanation lines, and sizes the window. Callers then pick
 * buttons through chainable setters and call showDialog, which attaches the layout and shows it.
 * In forced mode, hideForceBtn swaps the force button for the progress bar, which upddateProgress
 * then advances.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

public class UpdateDialog extends Dialog {

    private Context mContext;
    private View mView;
    private Button wait_btn,update_btn,force_btn;
    private TextView title_tv,body_tv;
    private RelativeLayout title_layout,body_layout,bottom_layout;
    private TextView updatepass_tv,force_updateTv;
    /**
     * Shown by hideForceBtn in place of the force button; upddateProgress sets its value.
     */
    public ProgressBar proBar;
    private String versionName;//最新版本号
    private ArrayList<String> updateExplain;
    /**
     * Starts false and flips on each tap of updatepass_layout; read through isSelect().
     */
    private boolean isSelect = false;
    private LinearLayout updateBody_layout,updatepass_layout;
    private ImageView updatepass_iv;
    public UpdateDialog(Context context,String versionName,ArrayList<String> updateExplain) {
        super(context, R.style.dialog);
        Helper.getPermission(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"}, null);
        this.mContext = context;
        // Taps outside the window do not dismiss the dialog; the back key is handled in
        // dispatchKeyEvent.
        this.setCanceledOnTouchOutside(false);
        this.versionName = versionName;
        this.updateExplain  = updateExplain;
        // Order matters: initView creates updateBody_layout, setUpdateExplan fills it, then
        // initDialogSize measures the filled body to cap its height. updateExplain must not be
        // null, since its size is read.
        initView();
        setUpdateExplan();
        initDialogSize();
    }
	public void hideForceBtn(){
        force_btn.setVisibility(View.GONE);
        proBar.setVisibility(View.VISIBLE);
    }
    public void upddateProgress(int progress){
        proBar.setProgress(progress);
    }
    private void initDialogSize(){
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window is 4/5 of the screen width and half its height, using integer division: a
        // 1080x1920 screen gives 864x960.
        lp.width = dm.widthPixels*4/5;
        lp.height = dm.heightPixels*1/2;
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.CENTER);
        title_layout.getLayoutParams().width = lp.width;
        body_layout.getLayoutParams().width = lp.width;
        //测量内容实际高度
        body_layout.measure(0,0);
        // Caps the body at 80% of the window height: on a 1920-pixel screen that is
        // (int)(960*0.8)=768 pixels; shorter bodies keep their own height.
        if(body_layout.getMeasuredHeight() > (int)((dm.heightPixels*1/2)*0.8f)){
            body_layout.getLayoutParams().height = (int)((dm.heightPixels*1/2)*0.8f);
        }
        bottom_layout.getLayoutParams().width = lp.width;
    }
    private void initView(){
        // Inflated without a parent and attached only in showDialog, though the setters can change
        // its children before that.
        mView = LayoutInflater.from(mContext).inflate(R.layout.updateexplan_dialog, null);
        title_layout = (RelativeLayout) mView.findViewById(R.id.updatedialog_titlelayout);
        body_layout = (RelativeLayout) mView
                .findViewById(R.id.updatedialog_bodylayout);
        bottom_layout = (RelativeLayout) mView
                .findViewById(R.id.updatedialog_bottomlayout);
        updateBody_layout = (LinearLayout) mView
                .findViewById(R.id.updatedialog_bodyexplain);
        updatepass_layout = (LinearLayout) mView
                .findViewById(R.id.updatedialog_updatepass_layout);
        updatepass_tv = (TextView) mView
                .findViewById(R.id.updatedialog_updatepasstext);
        force_updateTv = (TextView) mView
                .findViewById(R.id.updatedialog_force_updatepasstext);
        title_tv = (TextView) mView
                .findViewById(R.id.updatedialog_titletext);
        proBar = (ProgressBar) mView.findViewById(R.id.updatedialog_progress);
        wait_btn = (Button) mView.findViewById(R.id.updatedialog_wait);
        update_btn = (Button) mView.findViewById(R.id.updatedialog_update);
        force_btn = (Button) mView.findViewById(R.id.updatedialog_force_update);
        updatepass_iv = (ImageView) mView.findViewById(R.id.updatedialog_updatepass);
        updatepass_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(isSelect){//被选中
                    isSelect = !isSelect;
                    updatepass_iv.setBackgroundResource(R.drawable.item_unselect);
                }else{//未被选中
                    isSelect = !isSelect;
                    updatepass_iv.setBackgroundResource(R.drawable.item_selected);
                }
            }
        });
    }
    public boolean isSelect(){
        return isSelect;
    }
    /**
     * An overload taking String, so String arguments land here and set the custom title text
     * instead of the window title.
     */
    public void setTitle(String title) {
        title_tv.setText(title);
    }
    /**
     * Appends a version line, a header and one line per entry, and each call appends again; the
     * constructor already calls it once. An empty list hides the header and replaces the version
     * line with a fixed message.
     */
    public void setUpdateExplan(){
        TextView versionNameTv = new TextView(mContext);
        versionNameTv.setText("最新版本号："+versionName);
        versionNameTv.setTextColor(Color.rgb(41, 157, 252));
        versionNameTv.setTextSize(15);
        TextView updateExplainTv = new TextView(mContext);
        updateExplainTv.setText("更新内容:");
        updateExplainTv.setTextColor(Color.rgb(41, 157, 252));
        updateExplainTv.setTextSize(15);
        LinearLayout.LayoutParams versionNameTvParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        versionNameTvParam.setMargins(0,DensityUtil.dip2px(mContext, 10),0, DensityUtil.dip2px(mContext, 10));
        updateBody_layout.addView(versionNameTv, versionNameTvParam);
        
        LinearLayout.LayoutParams updateExplainTvParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        updateExplainTvParam.setMargins(0, 0, 0, DensityUtil.dip2px(mContext, 10));
        updateBody_layout.addView(updateExplainTv, updateExplainTvParam);
        
        int count = updateExplain.size();
        if(count > 0){
            updateExplainTv.setVisibility(View.VISIBLE);
        }else{
            updateExplainTv.setVisibility(View.GONE);
            versionNameTv.setText("亲~强烈推荐下载更新哦~新版本更稳定~");
        }
        for(int i=0;i<count;i++){
            TextView context_tv = new TextView(mContext);
            context_tv.setTextColor(Color.parseColor("#777777"));
            context_tv.setText(updateExplain.get(i));
            context_tv.setTextSize(16);
            RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            updateBody_layout.addView(context_tv, updateParams);
        }
    }
    /**
     * setContentView must come before show so that the inflated layout, with any button setup made
     * so far, is what appears.
     */
    public void showDialog() {
        this.setContentView(mView);
        this.show();
    }

    /**
     * Sets the wait button's text and listener and returns this for chaining; a null listener
     * calls dismiss() instead of wiring the button, but the text is still set.
     */
    public UpdateDialog setPositiveButton(String name,
            android.view.View.OnClickListener listener) {
        initPositiveButton(listener);
        wait_btn.setText(name);
        return this;
    }
    /**
     * Switches to forced mode, where only the force button and force notice stay visible. The
     * positive and negative setters never change visibility, so calling them later does not bring
     * their buttons back.
     */
    public UpdateDialog setForceButton(String name,
            android.view.View.OnClickListener listener) {
        initForceButton(listener);
        force_btn.setText(name);
        force_updateTv.setVisibility(View.VISIBLE);
        updatepass_layout.setVisibility(View.GONE);
        wait_btn.setVisibility(View.GONE);
        update_btn.setVisibility(View.GONE);
        force_btn.setVisibility(View.VISIBLE);
        return this;
    }

    private void initPositiveButton(View.OnClickListener listener) {
        if (listener == null) {
            dismiss();
        } else {
            wait_btn.setOnClickListener(listener);
        }
    }
    private void initNegativeButton(View.OnClickListener listener) {
        if (listener == null) {
            dismiss();
        } else {
            update_btn.setOnClickListener(listener);
        }
    }
    private void initForceButton(View.OnClickListener listener) {
        if (listener == null) {
            dismiss();
        } else {
            force_btn.setOnClickListener(listener);
        }
    }
    public UpdateDialog setNegativeButton(String name,
            android.view.View.OnClickListener listener) {
        initNegativeButton(listener);
        update_btn.setText(name);
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first back press (ACTION_DOWN with no repeat): when the context is
        // SplashActivity, that activity is finished. The event still goes on to normal dialog
        // handling in every case.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if(mContext instanceof SplashActivity){
                ((SplashActivity)mContext).finish();
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
