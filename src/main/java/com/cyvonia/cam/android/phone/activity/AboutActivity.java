package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.CleanDataAsyncTask;
import com.cyvonia.cam.android.phone.common.UpdateConst;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.task.GetAboutInfoTask;
import com.cyvonia.cam.android.phone.update.UpdateManager;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.UpdateDialog;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseWatcherActivity {

    /**
     * onCreate compares these values with LOGO_NUM to choose the logo drawable and its size.
     */
    public static final int DAKAHR_LOGO = 0;// 默认logo
    public static final int FECO_LOGO = 1; // 备用logo
    /**
     * Read only in onCreate. Left at DAKAHR_LOGO, it selects the default logo with the about_logo
     * size from LayoutProportion.
     */
    private int LOGO_NUM = 0;//逻辑开关

    private RelativeLayout about_logo = null, title;
    private RelativeLayout about_text = null;
    private TextView about_copyright = null;
    private TextView about_privacy = null;
    TextView version;
    private TextView versionQuery = null;
    private ImageView goback = null;
    private RelativeLayout gobackLayout = null;
    CAMApp app;
    LayoutProportion lp;
    private EditText setTime;
    RequestURL requestUrl = null;
    private PropertiesConfig config = new PropertiesConfig();
    private RelativeLayout aboveLogoLayout;
    private RelativeLayout belowTextLayout;
    /**
     * Set from the latest version response in DoQueryVersion and read later by DownloadListener
     * when a download button is pressed, so it always holds the URL from the most recent query.
     */
    private String updateUrl;// 新版本下载地址
    private Handler getAboutInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            about_text.setVisibility(View.VISIBLE);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String text = (String) msg.obj;
                        if (!StringUtil.isEmpty(text)) {
                            about_text.setBackgroundResource(R.color.white);
                            about_copyright.setVisibility(View.VISIBLE);
                            about_copyright.setText(text);
                        } else {
                            about_text.setBackgroundResource(R.drawable.about_text);
                            about_copyright.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Codes 2 and 4 both fall back to the image background with no text. Any other
                // code leaves the panel visible with the background the layout gave it.
                case 2:
                    about_text.setBackgroundResource(R.drawable.about_text);
                    about_copyright.setVisibility(View.GONE);
                    break;
                case 4:
                    about_text.setBackgroundResource(R.drawable.about_text);
                    about_copyright.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate runs and before the content view is
        // inflated.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        this.setContentView(R.layout.activity_about1);
        about_logo = (RelativeLayout) findViewById(R.id.aboutview);
        title = (RelativeLayout) findViewById(R.id.about_title);
        app = (CAMApp) this.getApplication();
        requestUrl = app.getRequestUrl();
        lp = app.getProportion();
        // These sizes come from the app-wide LayoutProportion, so lp must be read from app before
        // this line.
        title.getLayoutParams().height = lp.titleH;
        aboveLogoLayout = (RelativeLayout) findViewById(R.id.about_above_logo);
        aboveLogoLayout.getLayoutParams().height = lp.about_above_logoH;
        belowTextLayout = (RelativeLayout) findViewById(R.id.about_bottom);
        belowTextLayout.getLayoutParams().height = lp.about_below_textH;
        about_text = (RelativeLayout) findViewById(R.id.about_text);
        about_text.getLayoutParams().height = lp.about_textH;
        about_text.getLayoutParams().width = lp.about_textW;
        about_text.setVisibility(View.INVISIBLE);
        about_copyright = (TextView) findViewById(R.id.about_copy_tv);
        about_privacy = (TextView) findViewById(R.id.privacy_tv);
        ViewGroup.LayoutParams copyLayoutParams = about_copyright.getLayoutParams();
        copyLayoutParams.width = (int) (lp.layoutW * 0.9);
        int scale = lp.screenW * 728 / 640;
        int a_logoW = scale * 385 / 728;
        int a_logoH = scale * 195 / 728;
        // 设置尺寸
        about_logo.getLayoutParams().width = lp.about_logoW;
        about_logo.getLayoutParams().height = lp.about_logoH;
        // 设置图片
        switch (LOGO_NUM) {
            case DAKAHR_LOGO: {
                about_logo.setBackgroundResource(R.drawable.about_logo);
            }
            break;
            case FECO_LOGO: {
                about_logo.getLayoutParams().width = lp.about_fecologoW;
                about_logo.getLayoutParams().height = lp.about_fecologoH;
                about_logo.setBackgroundResource(R.drawable.feco_logo);
            }
        }

        version = (TextView) findViewById(R.id.about_version);
        String versionName = app.getVersionName();
        // Falls back to a fixed unknown-version string when the application reports no version
        // name.
        if (versionName != null) {
            version.setText(getString(R.string.txt_version) + versionName);
        } else {
            version.setText(R.string.txt_unknown_version);
        }

        initGobackButton();
        initVersionButton();
        // Title taps advance serverURLSetting. The first tap moves it from 0 to 1, a second tap
        // strictly between 3000 and 6000 ms later moves it to 2, and a third within 1000 ms of
        // that moves it to 3. Any other timing, or any tap at 3 or -1, sets it to -1, and no path
        // in this class moves it off -1. For example, taps at 0, 4000 and 4500 ms reach 3.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serverURLSetting == 0) {
                    serverURLSetting++;
                } else {
                    if (serverURLSetting == 1) {
                        long elapsed = System.currentTimeMillis() - menuClickTime;
                        if (elapsed > 3000 && elapsed < 6000) {
                            serverURLSetting++;
                        } else {
                            serverURLSetting = -1;
                        }
                    } else if (serverURLSetting == 2) {
                        if (System.currentTimeMillis() - menuClickTime < 1000) {
                            serverURLSetting++;
                        } else {
                            serverURLSetting = -1;
                        }
                    } else {
                        serverURLSetting = -1;
                    }
                }
                // Set on every tap, including taps that reset the counter, so each interval is
                // measured from the previous tap. onKeyDown also measures from this last tap.
                menuClickTime = System.currentTimeMillis();
            }
        });

        // 获取关于信息
        if (CAMApp.getInstance().copyRight == null) {
            new GetAboutInfoTask(this, getAboutInfoHandler, null).getInfo();
        } else {
            if (StringUtil.isEmpty(CAMApp.getInstance().copyRight)) {
                about_text.setVisibility(View.VISIBLE);
                about_text.setBackgroundResource(R.drawable.about_text);
                about_copyright.setVisibility(View.GONE);
            } else {
                // Only on this cached, non-empty path is the bottom area resized to 100 dp. The
                // handler path keeps the LayoutProportion height.
                belowTextLayout.getLayoutParams().height = DensityUtil.dip2px(AboutActivity.this, 100);
                about_text.setVisibility(View.VISIBLE);
                about_text.setBackgroundResource(R.color.white);
                about_copyright.setVisibility(View.VISIBLE);
                about_copyright.setText(CAMApp.getInstance().copyRight);
            }

        }
        about_privacy.setOnClickListener(new PrivacyClickListener());
    }

    /**
     * Opens FAQActivity with the extra type set to 1 when the privacy text is tapped.
     */
    private class PrivacyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(AboutActivity.this, FAQActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }

    }

    /**
     * 初始化查询版本号按钮
     */
    private void initVersionButton() {
        versionQuery = (TextView) findViewById(R.id.version_query);
        // Each tap sends one query, and queryVersion disables the button until the response
        // arrives.
        versionQuery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                queryVersion();
            }
        });
    }

    /**
     * 初始化顶部返回按钮
     */
    private void initGobackButton() {
        goback = (ImageView) findViewById(R.id.about_back);
        gobackLayout = (RelativeLayout) findViewById(R.id.about_back_layout);
        // The back icon is sized from LayoutProportion, but taps are taken on the larger layout
        // around it.
        goback.getLayoutParams().width = lp.title_backW;
        goback.getLayoutParams().height = lp.title_backH;
        gobackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right-push animation is applied after finish, the same as on the back-key
                // path in onKeyDown.
                AboutActivity.this.finish();
                AboutActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }


    /**
     * 查询当前版本号
     */
    private void queryVersion() {
        // Disabled here and re-enabled in DoQueryVersion.onPostExecute, so this button starts only
        // one version query at a time.
        versionQuery.setClickable(false);
        // RequestURL.reqVersion builds the current version code into the request URL. The task
        // runs with no handler and no async manager.
        HttpPost request = new HttpPost(requestUrl.reqVersion(app.getVersionCode()));
        DoQueryVersion doQueryTask = new DoQueryVersion(this, null, null);
        HttpJson queryJson = new HttpJson(request);
        doQueryTask.execute(queryJson);
    }

    /**
     * Parses the version response and chooses a dialog. As an inner class, it can reach
     * versionQuery, updateUrl and the activity's context for its dialogs.
     */
    class DoQueryVersion extends BaseAsyncTask {

        public DoQueryVersion(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncManager) {
            super(context, handler, asyncManager);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A cancelled task returns before the button is re-enabled, and no dialog is shown.
            if (isCancelled()) {
                return;
            }
            versionQuery.setClickable(true);
            // Helper.check gates the response. Without a version object, no dialog is shown.
            if (Helper.check(jsonObject)) {
                JSONObject version = jsonObject.optJSONObject("version");
                if (version != null) {
                    String versionname = version.optString("versionname");
                    // A missing immediate field defaults to 2, which shows the no-update notice.
                    int immediateUpdate = version.optInt("immediate", 2);
                    updateUrl = version.optString("updateurl");
                    ArrayList<String> updateContent = new ArrayList<String>();
                    try {
                        // A missing or malformed des array is caught, keeping the lines read so
                        // far. The dialog still opens with that list, which may be empty.
                        JSONArray updateArray = version.getJSONArray("des");
                        for (int i = 0; i < updateArray.length(); i++) {
                            updateContent.add(updateArray.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showDialogMessage(immediateUpdate, versionname, updateContent);
                }
            }

        }

        /**
         * Maps the update flag to a dialog. A value of 2 gives a single-button notice, 1 gives an
         * UpdateDialog with a download button and a dismiss button, and 0 gives a BlueDialog whose
         * download and exit buttons both close it. Any other value shows nothing. The UpdateDialog
         * is built first even when it is not shown.
         */
        private void showDialogMessage(int update, String versionname, ArrayList<String> updateContent) {
            final UpdateDialog updateDialog = new UpdateDialog(AboutActivity.this, versionname, updateContent);
            if (update == 2) {
                final BlueDialog dialog = new BlueDialog(AboutActivity.this);
                dialog.setTitle(R.string.verion_update);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.verion_update4nothing)).setPositiveButton(R.string.dialog_positive,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).showDialog();
                return;
            }
            if (update == 1) {
                updateDialog.setTitle("软件更新提示：");
                // Here the negative slot carries the download action, and the positive slot only
                // closes the dialog.
                updateDialog.setNegativeButton("立即更新", new DownloadListener(updateDialog));
                updateDialog.setPositiveButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateDialog.dismiss();
                    }
                });
                updateDialog.showDialog();
            }
            if (update == 0) {
                final BlueDialog dialog = new BlueDialog(AboutActivity.this);
                dialog.setMessage(getString(R.string.verion_update4immediate)).setNegativeButton(R.string.version_download,
                        new DownloadListener(dialog)).setPositiveButton(R.string.dialog_exit, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);// 设置按钮标红
                dialog.showDialog();
                return;
            }
        }
    }

    /**
     * Shared by the download buttons of both UpdateDialog and BlueDialog, so it keeps one field
     * for each dialog type.
     */
    class DownloadListener implements View.OnClickListener {

        private UpdateDialog dialog;
        private BlueDialog bDialog;

        public DownloadListener(BlueDialog dialog) {
            this.bDialog = dialog;
        }

        public DownloadListener(UpdateDialog updateDialog) {
            this.dialog = updateDialog;
        }

        @Override
        public void onClick(View v) {
            // Saves UpdateConst.NO under no_update_dialog before the download starts, then passes
            // the most recent updateUrl to UpdateManager.
            config.saveProperty(AboutActivity.this,
                    UpdateConst.no_update_dialog, UpdateConst.NO);
            UpdateManager manager = new UpdateManager(AboutActivity.this);
            manager.showDownloadDialog(updateUrl);
            // 只有构造时传入的那个对话框不为空
            if (dialog != null) {
                dialog.dismiss();
            }
            if (bDialog != null) {
                bDialog.dismiss();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * State for the server-address sequence. menuClickTime is the time of the last title tap, and
     * serverURLSetting counts steps 0 to 3, with -1 as the stopped state.
     */
    private long menuClickTime = 0;
    private int serverURLSetting = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the dialog only at step 3 and within 1000 ms of the last title tap.
        // In any other state, or later than that, it sets the counter to -1.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (serverURLSetting == 3) {
                if (System.currentTimeMillis() - menuClickTime < 1000) {
                    showServerURLDialog();
                } else {
                    serverURLSetting = -1;
                }
            } else {
                serverURLSetting = -1;
            }
        }
        // On the first down event, back closes the screen with the same animation as the back
        // button, and repeats from holding the key are ignored. The event is still passed to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (event.getRepeatCount() == 0) {
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    break;

                case KeyEvent.ACTION_UP:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the server address editor from dialog_modify_url. The checkbox picks the scheme and
     * the text field holds the rest of the URL.
     */
    private void showServerURLDialog() {
        final CustomDialog mDialog = new CustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_modify_url, null);
        final CheckBox isBeginWithHTTPS = (CheckBox) layout.findViewById(R.id.is_begin_with_https);
        final EditText urlBody = (EditText) layout.findViewById(R.id.url_body);

        isBeginWithHTTPS.getLayoutParams().height = lp.item_enter;
        urlBody.setText(RequestURL.homeUrl.subSequence(RequestURL.homeUrl.lastIndexOf("/") + 1, RequestURL.homeUrl.length()));
        // The checkbox starts out matching whether requests currently go through the SSL client.
        if (CAMApp.getInstance().isRequestBySSLClient()) {
            isBeginWithHTTPS.setChecked(true);
        } else {
            isBeginWithHTTPS.setChecked(false);
        }
        mDialog.setTitle("服务器地址");
        mDialog.setView(layout);
        mDialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the values are read, and the edit text keeps its
                // content.
                mDialog.dismiss();
                String url = urlBody.getText().toString();
                // A non-empty entry is saved with the scheme the checkbox chooses, and byssl
                // stores 1 for https or 0 for http, so the two keys always agree.
                if (!(StringUtil.isEmpty(url))) {
                    if (isBeginWithHTTPS.isChecked()) {
                        config.saveProperty(AboutActivity.this, "homeurl", "https://" + url);
                        config.saveProperty(AboutActivity.this, "byssl", String.valueOf(1));
                    } else {
                        config.saveProperty(AboutActivity.this, "homeurl", "http://" + url);
                        config.saveProperty(AboutActivity.this, "byssl", String.valueOf(0));
                    }
                } else {
                    // An empty entry saves a fixed default host with the chosen scheme instead.
                    if (isBeginWithHTTPS.isChecked()) {
                        config.saveProperty(AboutActivity.this, "homeurl", "https://www.server.example");
                        config.saveProperty(AboutActivity.this, "byssl", String.valueOf(1));
                    } else {
                        config.saveProperty(AboutActivity.this, "homeurl", "http://www.server.example");
                        config.saveProperty(AboutActivity.this, "byssl", String.valueOf(0));
                    }
                }

                // CleanDataAsyncTask runs with argument 0, only after the new homeurl and byssl
                // values are saved.
                new CleanDataAsyncTask(AboutActivity.this).execute(0);
            }
        });
        mDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

}
