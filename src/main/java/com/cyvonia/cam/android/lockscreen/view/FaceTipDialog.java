/*
 * A modal dialog with a red and a blue button whose click behaviour the caller supplies. The
 * constructor inflates dialog_facetip and looks up both buttons, so setRedListener and
 * setBlueListener can be called before showDialog. showDialog then attaches the view, sets the
 * window width and shows the dialog. Back presses and outside touches are disabled, so a supplied
 * listener must dismiss it.
 */
package com.cyvonia.cam.android.lockscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.R;

/**
 * address:com.cyvonia.cam.android.lockscreen.view.FaceTipDialog
 * 人脸识别提示dialog
 */
public class FaceTipDialog extends Dialog {

    private Context mContext;
    private View mView;

    public Button blueBtn, redBtn;

    public FaceTipDialog(@NonNull Context context) {
        super(context, R.style.Dialog);

        this.mContext = context;

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the layout root's own size attributes do not set the window
        // width; initDialogSize sets it instead.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_facetip, null);

        redBtn = (Button) mView.findViewById(R.id.redBtn);
        blueBtn = (Button) mView.findViewById(R.id.blueBtn);
    }

    /**
     * The button only runs the given listener; it does not close the dialog by itself.
     */
    public void setRedListener(View.OnClickListener onClickListener) {
        redBtn.setOnClickListener(onClickListener);
    }

    public void setBlueListener(View.OnClickListener onClickListener) {
        blueBtn.setOnClickListener(onClickListener);
    }

    private void initDialogSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080*12/13 = 996 pixels.
        params.width = dm.widthPixels * 12 / 13;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
    }

    public void showDialog() {
        // The content view is attached here rather than in the constructor, and the width is
        // applied to the window just before it is shown.
        setContentView(mView);
        initDialogSize();
        show();
    }
}
