/*
 * Scans a book's ISBN barcode with the camera and sends each result to BookTask to lend, return or
 * add a book, depending on the current mode in operate. The mode starts from the EXTRA_OPERATE
 * extra and changes when one of the three mode buttons is tapped; setUI restyles the screen to
 * match. The lower button either opens LibInputActivity for manual entry or, in add mode, opens it
 * to choose a category. That category is saved through SharedPrefsUtils and passed to every
 * BookTask. After a scan, BookTask reports to handler: on success the screen returns RESULT_OK and
 * closes, and on failure a message is shown and scanning resumes.
 */
package com.cyvonia.cam.android.fecolibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.cyvonia.cam.android.fecolibrary.LibraryConst;
import com.cyvonia.cam.android.fecolibrary.SharedPrefsUtils;
import com.cyvonia.cam.android.fecolibrary.task.BookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.util.List;

public class ISBNScanActivity extends BaseWatcherActivity implements QRCodeView.Delegate {
    private static final String TAG = "ISBNScanActivity";

    private CAMApp app;
    private LayoutProportion lp;
    private String backText;
    private QRCodeView mQRCodeView;
    /**
     * Overlay holding a progress bar; onScanQRCodeSuccess shows it while BookTask runs, and
     * handler hides it again.
     */
    private RelativeLayout baffleLayout;

    private TextView tv_borrow, tv_return, tv_add, tv_input, tv_tip;
    private ImageView img_borrow, img_return, img_add;
    private RelativeLayout borrowLayout, returnLayout, addLayout;

    /**
     * Int extra that selects the starting mode, one of the LibraryConst.OPERATE_* values.
     */
    public static final String EXTRA_OPERATE = "extra_operate";
    private final String TIP_BORROW = "将ISBN码放入框内，即可自动借阅图书";
    private final String TIP_RETURN = "将ISBN码放入框内，即可自动归还图书";
    private final String TIP_ADD = "将ISBN码放入框内，即可自动添加图书";
    private int operate = LibraryConst.OPERATE_LEND;
    /**
     * Request codes that tell apart the LibInputActivity results in onActivityResult, one per
     * mode.
     */
    private final int FORRESULT_BORROW = 1001;
    private final int FORRESULT_RETURN = 1002;
    private final int FORRESULT_SETCATEGORY = 1003;
    private SharedPrefsUtils sharedPrefsUtils;
    /**
     * Category applied when adding books; after onCreate it holds the saved value, or "" if none
     * was ever saved.
     */
    private String category = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_isbnscan);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        // A missing extra gives 0, which is OPERATE_LEND.
        operate = getIntent().getIntExtra(EXTRA_OPERATE, 0);
        sharedPrefsUtils = new SharedPrefsUtils(this);
        category = sharedPrefsUtils.getValuesByKey(SharedPrefsUtils.SHARE_CATEGORY);
        initUI();
        // The camera starts only from the granted callback; if permission is denied, a toast is
        // shown and the camera stays off.
        NewPhotoUitl.scanIsCanUse(this, new PermissionManager.PermissionsListener() {

            @Override
            public void onPermissionGranted() {
                mQRCodeView.startCamera();
                mQRCodeView.showScanRect();
                mQRCodeView.startSpot();
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
                super.onPermissionDenied(deniedPermissions);
                T.showShort(ISBNScanActivity.this, "未开启拍照权限");
            }
        });
    }

    private void initUI() {
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        // Routes decoded results to onScanQRCodeSuccess and camera failures to
        // onScanQRCodeOpenCameraError.
        mQRCodeView.setDelegate(this);

        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        View baffleView = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) baffleView
                .findViewById(R.id.progressBar1));
        // The overlay view is added once here; later code only toggles baffleLayout's visibility.
        baffleLayout.addView(baffleView);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_lay);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        ImageView img_back = (ImageView) findViewById(R.id.back_list_img);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;

        tv_borrow = (TextView) findViewById(R.id.tv_borrow);
        img_borrow = (ImageView) findViewById(R.id.img_borrow);
        borrowLayout = (RelativeLayout) findViewById(R.id.borrowLayout);
        tv_return = (TextView) findViewById(R.id.tv_bookback);
        img_return = (ImageView) findViewById(R.id.img_back);
        returnLayout = (RelativeLayout) findViewById(R.id.backLayout);
        tv_add = (TextView) findViewById(R.id.tv_add);
        img_add = (ImageView) findViewById(R.id.img_add);
        addLayout = (RelativeLayout) findViewById(R.id.addLayout);
        tv_input = (TextView) findViewById(R.id.tv_input);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // setUI touches the mode views, so it must run after all of them have been looked up
        // above.
        setUI(operate);

        // The mode buttons only switch operate and restyle the screen; nothing is sent until the
        // next scan or manual entry.
        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operate = LibraryConst.OPERATE_ADD;
                setUI(operate);
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operate = LibraryConst.OPERATE_BACK;
                setUI(operate);
            }
        });
        borrowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operate = LibraryConst.OPERATE_LEND;
                setUI(operate);
            }
        });
        // The add button is made visible only when the caller passes canadd as true; otherwise it
        // keeps the visibility set in the layout.
        if (getIntent().getBooleanExtra("canadd", false)) {
            addLayout.setVisibility(View.VISIBLE);
        }

        // Opens LibInputActivity with intent_type 1, 2 or 3 for lend, return or add. In add mode a
        // non-empty saved category is passed in so it can be shown or changed.
        tv_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ISBNScanActivity.this, LibInputActivity.class);
                switch (operate) {
                    case LibraryConst.OPERATE_LEND:
                        intent.putExtra("intent_type", 1);
                        startActivityForResult(intent, FORRESULT_BORROW);
                        break;
                    case LibraryConst.OPERATE_BACK:
                        intent.putExtra("intent_type", 2);
                        startActivityForResult(intent, FORRESULT_RETURN);
                        break;
                    case LibraryConst.OPERATE_ADD:
                        if (!TextUtils.isEmpty(category)){
                            intent.putExtra(SharedPrefsUtils.SHARE_CATEGORY, category);
                        }
                        intent.putExtra("intent_type", 3);
                        startActivityForResult(intent, FORRESULT_SETCATEGORY);
                        break;
                }
            }
        });
    }

    /**
     * Highlights the chosen mode in #00c4ff with its "_b" icon and greys the other two with
     * #989898 and "_g" icons. In add mode the lower button reads "设置分类" instead of "手动输入". An
     * unknown value changes nothing.
     */
    private void setUI(int operate) {
        switch (operate) {
            case LibraryConst.OPERATE_LEND:
                tv_tip.setText(TIP_BORROW);

                tv_borrow.setTextColor(Color.parseColor("#00c4ff"));
                img_borrow.setImageResource(R.drawable.book_lend_b);

                tv_return.setTextColor(Color.parseColor("#989898"));
                img_return.setImageResource(R.drawable.book_return_g);

                tv_add.setTextColor(Color.parseColor("#989898"));
                img_add.setImageResource(R.drawable.book_add_g);

                tv_input.setText("手动输入");
                break;
            case LibraryConst.OPERATE_BACK:
                tv_tip.setText(TIP_RETURN);

                tv_borrow.setTextColor(Color.parseColor("#989898"));
                img_borrow.setImageResource(R.drawable.book_lend_g);

                tv_return.setTextColor(Color.parseColor("#00c4ff"));
                img_return.setImageResource(R.drawable.book_return_b);

                tv_add.setTextColor(Color.parseColor("#989898"));
                img_add.setImageResource(R.drawable.book_add_g);

                tv_input.setText("手动输入");
                break;
            case LibraryConst.OPERATE_ADD:
                tv_tip.setText(TIP_ADD);

                tv_borrow.setTextColor(Color.parseColor("#989898"));
                img_borrow.setImageResource(R.drawable.book_lend_g);

                tv_return.setTextColor(Color.parseColor("#989898"));
                img_return.setImageResource(R.drawable.book_return_g);

                tv_add.setTextColor(Color.parseColor("#00c4ff"));
                img_add.setImageResource(R.drawable.book_add_b);

                tv_input.setText("设置分类");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling manual entry leaves the scanner
        // open in the same mode.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // A lend or return completed by manual entry counts as done, so this screen also
                // reports RESULT_OK to its caller and closes.
                case FORRESULT_BORROW:
                    setResult(RESULT_OK);
                    goback();
                    break;
                case FORRESULT_RETURN:
                    setResult(RESULT_OK);
                    goback();
                    break;
                case FORRESULT_SETCATEGORY:
                    // The returned category replaces the one used for later scans straight away.
                    category = data.getStringExtra(SharedPrefsUtils.SHARE_CATEGORY);
                    if (TextUtils.isEmpty(category)) {
                        // An empty or missing category is stored as "", the same value
                        // getValuesByKey gives for a missing key, so the next start sees no
                        // category either way.
                        sharedPrefsUtils.saveValues(SharedPrefsUtils.SHARE_CATEGORY, "");
                    } else {
                        sharedPrefsUtils.saveValues(SharedPrefsUtils.SHARE_CATEGORY, category);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        // The camera is released when the screen stops. It is restarted in onRestart, through the
        // permission callback in onCreate or by startSpot after a failure.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the same start sequence as the permission-granted callback in onCreate.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onDestroy() {
        // Lets the scanner view release its resources before the activity is torn down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * Created on the first camera error and reused after that, so repeated errors show the same
     * dialog instead of stacking new ones.
     */
    private CustomDialog blueDialog;

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback that a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        baffleLayout.setVisibility(View.VISIBLE);
        // Stopping the camera means no further result arrives while this request runs.
        mQRCodeView.stopCamera();
        CAMLog.i(TAG, "onScanQRCodeSuccess:" + result);
        vibrate();
        // Sends the raw decoded text together with the current mode and category; the outcome
        // comes back through handler.
        new BookTask(this, handler, null).operate(result, operate, category);
    }

    @Override
    public void onScanQRCodeOpenCameraError(Exception e) {
        Log.e(TAG, "打开相机出错:" + e);
        if (blueDialog == null) {
            blueDialog = new CustomDialog(this);
            // The dialog cannot be dismissed by back or by an outside tap; its only button opens
            // this app's system settings page and then closes the dialog.
            blueDialog.setCancelable(false);
            blueDialog.setCanceledOnTouchOutside(false);
            blueDialog.setTitle("提示");
            blueDialog.setMessage("相机打开失败，请查看是否禁用了相机权限。");
            blueDialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(getAppDetailSettingIntent());
                    blueDialog.dismiss();
                }
            });
        }
        blueDialog.showDialog();
    }

    // 处理BookTask返回的结果，what为0表示成功
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);

            // On success the toast names the mode, for example "还书成功" when operate is
            // OPERATE_BACK; the screen then reports RESULT_OK and closes.
            if (msg.what == 0) {
                String toastString = "操作成功";
                switch (operate) {
                    case LibraryConst.OPERATE_LEND:
                        toastString = "借书成功";
                        break;
                    case LibraryConst.OPERATE_BACK:
                        toastString = "还书成功";
                        break;
                    case LibraryConst.OPERATE_ADD:
                        toastString = "录书成功";
                        break;
                }
                T.showShort(ISBNScanActivity.this, toastString);
                setResult(RESULT_OK);
                goback();
            } else {
                // On failure, msg.obj is read as the message to show; a null or empty message
                // shows no toast, but scanning still resumes.
                String info = (String) msg.obj;
                if (!TextUtils.isEmpty(info)) {
                    T.showShort(ISBNScanActivity.this, info);
                }
                mQRCodeView.startSpot();
                mQRCodeView.showScanRect();
                return true;
            }
            return true;
        }
    });
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an intent for this app's page in system settings, for the dialog's button. On SDK 9
     * and above it uses the APPLICATION_DETAILS_SETTINGS action with a package: URI. On 8 and
     * below it opens the settings app's InstalledAppDetails screen, passing the package name as an
     * extra. Since 8 and 9 are adjacent, the two branches together cover every SDK level.
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task rather than on top of
        // this screen's task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(),
                    null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        return localIntent;
    }

}
