/*
 * Builds a file-detail screen: a navigation bar with a back control and fixed title, whose body
 * area receives an inflated detail layout sized from the app's screen proportions and filled from
 * a FileBean passed in the launching intent under "extra_file_bean". onCreate must run
 * initNavigationBar before initBody, because initBody reads lp and body, which initNavigationBar
 * sets. Many views, buttons and the three tenant-scoped database helpers are public fields with
 * setter helpers, left for other code to drive. Sharing runs as a chain: a bottom dialog posts a
 * share type to shareDialogHandler, which starts GetShareLinkTask, and the reply to shareHandler
 * sends the link to DoQQShare, DoWXShare or the clipboard.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.task.GetShareLinkTask;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.view.FileBottomShareDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.AttachmentFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.share.DoQQShare;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDetailBaseActivity extends BaseWatcherActivity {
    /**
     * Screen proportions taken from CAMApp in initNavigationBar; every size computed in initBody
     * and initNavigationBar derives from it.
     */
    private LayoutProportion lp = null;
    /** 导航条布局 */
    private RelativeLayout layout = null;
    /** 标题布局 */
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    /** 编辑区域布局 */
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private final String backStr = "返回";
    private final String titleStr = "文件详情";
    private RelativeLayout bodyView = null;
    private RelativeLayout iconLayout = null;
    public RelativeLayout proAndCancelLayout = null;
    public RelativeLayout cancelLayout = null;
    public ProgressBar detailProgressBar = null;
    public ImageView cancelImg = null;
    private ImageView icon = null;
    private TextView name = null;
    private TextView size = null;
    private TextView deadline = null;
    public Button updBtn = null;
    public Button saveBtn = null;
    public Button shareBtn = null;
    public Button shareBtnOhter = null;
    public Button aclBtn = null;
    public Button delBtn = null;
    /**
     * Overlay shown while a share link is being fetched and hidden when the reply arrives;
     * setBafflePlater toggles it between VISIBLE and GONE.
     */
    public RelativeLayout bafflePlater = null;
    public FileBean mFileBean = null;
    public Intent intent = null;
    public LatelyFileDbHelper lateDbHelper = null;
    public AttachmentFileDbHelper attDbHelper = null;
    public ShareDocDbHelper shareDbHelper = null;
    public final String downStr = "下载原文件";
    public final String openStr = "查看";
    public final String conUpStr = "恢复上传";
    public final String conDownStr = "恢复下载";
    public final String shareStr = "共享";
    public final String unshareStr = "取消共享";
    public final String deleStr = "删除";
    public static final String TAG = "respone filedetail";
    private HashMap<String, Integer> iconMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate and before any content view exists.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        initNavigationBar();
        // All three helpers are looked up for the current tenant, so they point at that tenant's
        // data rather than a shared store.
        lateDbHelper = CAMApp.getInstance()
                .getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
        shareDbHelper = CAMApp.getInstance()
                .getShareDocDbHelper(CAMApp.getInstance().getTenant());
        attDbHelper = CAMApp.getInstance()
                .getAttachmentDbHelper(CAMApp.getInstance().getTenant());
        initBody();
        intent = getIntent();
        mFileBean = (FileBean) intent
                .getSerializableExtra("extra_file_bean");
        // Overrides the default back text only when the launcher passed a non-empty "backStr";
        // this must come after initNavigationBar, which writes the default.
        setBackStr(intent.getStringExtra("backStr"));
        // Without a FileBean the detail views keep their layout defaults and the share button gets
        // no click listener.
        if (mFileBean != null) {
            setView();
        }
    }

    /**
     * Created lazily on the first showShareDialog call and then reused, so it keeps the FileBean
     * that was current at that moment.
     */
    private FileBottomShareDialog shareDialog = null;

    private void setView() {
        if (!StringUtil.isEmpty(mFileBean.getName())) {
            name.setText(mFileBean.getName());
        }

        iconMap = FileUtil.getFileIconMap();
        icon.setBackgroundResource(
                FileUtil.getFileSuffixResId(mFileBean.getName()));

        size.setText(TextFormateUtil.getDataSize(mFileBean.getSize()));
        // The deadline line is filled only for beans that are not isYun and have a non-empty
        // deadline; otherwise the view keeps its layout text.
        if (!StringUtil.isEmpty(mFileBean.getDeadLine())
                && !mFileBean.isYun()) {
            deadline.setText(mFileBean.getDeadLine() + "到期");
        }
        // 设置分享按钮绑定事件
        shareBtnOhter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    /**
     * Repeats the name, icon, size and deadline filling of setView but attaches no share listener.
     */
    public void setViewDaKa() {
        setFileName();
        iconMap = FileUtil.getFileIconMap();
        icon.setBackgroundResource(
                FileUtil.getFileSuffixResId(mFileBean.getName()));
        size.setText(TextFormateUtil.getDataSize(mFileBean.getSize()));
        if (!StringUtil.isEmpty(mFileBean.getDeadLine())
                && !mFileBean.isYun()) {
            deadline.setText(mFileBean.getDeadLine() + "到期");
        }

    }

    public void setFileName() {
        if (!StringUtil.isEmpty(mFileBean.getName())) {
            name.setText(mFileBean.getName());
        }
    }

    public void setBtnText(Button btn, String str) {
        if (btn != null && !StringUtil.isEmpty(str)) {
            btn.setText(str);
        }
    }

    public void setBafflePlater(boolean isShow) {
        if (isShow) {
            bafflePlater.setVisibility(View.VISIBLE);
        } else {
            bafflePlater.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the item's whole extend value with a one-key JSON object; for example, a server
     * time of 12345 stores {"recenttime":12345}, discarding anything extend held before.
     */
    public void setRecentFileDate(FileBean item) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("recenttime", CAMApp.getInstance().getServerTimeLong());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if put failed, in which case an empty JSON object is stored.
        item.setExtend(ob.toString());
    }

    /**
     * Replaces the click handler of the back layout; the hardware back key is handled separately
     * in onKeyDown and is not affected.
     */
    public void setlistener(View.OnClickListener lis) {
        backLayout.setOnClickListener(lis);
    }

    /**
     * 设置返回标题
     * 
     * @param str
     *              标题文字
     */
    private void setBackStr(String str) {
        if (backText != null && !StringUtil.isEmpty(str)) {
            backText.setText(str);
        }
    }

    /**
     * 初始化编辑区
     */
    private void initBody() {
        // Inflated with a null parent, so the root attributes of body_docdetail are not applied;
        // body.addView gives bodyView default layout params.
        bodyView = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.body_docdetail, null);
        iconLayout = (RelativeLayout) bodyView
                .findViewById(R.id.doc_detail_icon_layout);
        proAndCancelLayout = (RelativeLayout) bodyView
                .findViewById(R.id.file_prog_cancel_layout);
        cancelLayout = (RelativeLayout) bodyView
                .findViewById(R.id.file_detail_updown_cancel);
        detailProgressBar = (ProgressBar) bodyView
                .findViewById(R.id.file_detail_progress);
        cancelImg = (ImageView) bodyView
                .findViewById(R.id.file_detail_updown_cancel_img);
        icon = (ImageView) bodyView.findViewById(R.id.doc_detail_icon);
        name = (TextView) bodyView.findViewById(R.id.doc_detail_name);
        size = (TextView) bodyView.findViewById(R.id.doc_detail_size);
        deadline = (TextView) bodyView.findViewById(R.id.doc_detail_deadline);
        updBtn = (Button) bodyView.findViewById(R.id.doc_detail_download);
        saveBtn = (Button) bodyView.findViewById(R.id.doc_detail_save);
        shareBtn = (Button) bodyView.findViewById(R.id.doc_detail_share);
        shareBtnOhter = (Button) bodyView.findViewById(R.id.shareBtn);
        aclBtn = (Button) bodyView.findViewById(R.id.doc_detail_acl);
        delBtn = (Button) bodyView.findViewById(R.id.doc_detail_delete);
        bafflePlater = (RelativeLayout) bodyView
                .findViewById(R.id.doc_detail_baffle_plater_layout);
        ProgressBar memberProgressBar = (ProgressBar) bodyView
                .findViewById(R.id.doc_detail_progressbar);
        Helper.setProgressFor6(memberProgressBar);
        body.addView(bodyView);

        // The icon area takes half the height left under the title bar, e.g. layoutH 1920 and
        // titleH 144 give (1920 - 144) / 2 = 888.
        iconLayout.getLayoutParams().height = (lp.layoutH - lp.titleH) / 2;

        icon.getLayoutParams().height = lp.more_item_otherH;
        icon.getLayoutParams().width = lp.more_item_otherH;
        // The action buttons and the progress bar share one width of 72% of the screen, truncated
        // to an int: a 1080 px screen gives 777.
        updBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
        detailProgressBar.getLayoutParams().width = (int) (lp.screenW * 0.72);
        saveBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
        shareBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
        shareBtnOhter.getLayoutParams().width = (int) (lp.screenW * 0.72);
        aclBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
        delBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);

        // Button and progress-row height is 88% of more_item_otherH, truncated; for example 160
        // gives 140.
        updBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);

        proAndCancelLayout.getLayoutParams().height = (int) (lp.more_item_otherH
                * 0.88);
        saveBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        shareBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        shareBtnOhter.getLayoutParams().height = (int) (lp.more_item_otherH
                * 0.88);
        aclBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        delBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);

        // The cancel image is a square half the icon size, e.g. 80 by 80 when more_item_otherH is
        // 160.
        Helper.setHeightAndWidth(cancelImg,
                (int) (lp.more_item_otherH * 0.5),
                (int) (lp.more_item_otherH * 0.5));

    }

    /**
     * 初始化导航条
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        title.setText(titleStr);
        backText.setText(backStr);
        // The title bar height set here is the same titleH that initBody subtracts when sizing the
        // icon area.
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish comes first so that the slide-right transition set next applies to this
            // activity's exit.
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the chosen share type as msg.what from FileBottomShareDialog; built with no Looper
     * argument, so it runs on the thread that constructs the activity.
     */
    private Handler shareDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            bafflePlater.setVisibility(View.VISIBLE);
            // Stored before the task starts because shareHandler reads share4Type when the link
            // arrives: 0 goes to DoQQShare, 1 to DoWXShare, 2 copies to the clipboard.
            share4Type = msg.what;
            ArrayList<String> idList = new ArrayList<String>();
            // The link request always covers exactly one id, the current file's.
            idList.add(mFileBean.getId());
            new GetShareLinkTask(FileDetailBaseActivity.this, shareHandler,
                    null).exe(idList);
            return true;
        }

    });

    /**
     * Share target chosen last in the dialog; it defaults to 0, the DoQQShare branch.
     */
    private int share4Type = 0;
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The overlay is hidden before the result is checked, so it goes away on success and
            // failure alike.
            bafflePlater.setVisibility(View.GONE);
            // Only msg.what 0 carries a link in msg.obj; any other value shows the same retry
            // message as an empty link.
            if (msg.what == 0) {
                String shareUrl = msg.obj.toString();
                if (TextUtils.isEmpty(shareUrl)) {
                    T.showLong(FileDetailBaseActivity.this, "获取分享内容失败，请稍后重试");
                } else {
                    switch (share4Type) {
                    case 0:
                        DoQQShare.share(FileDetailBaseActivity.this, "云盘分享文件",
                                mFileBean.getName(), shareUrl);
                        break;
                    case 1:
                        DoWXShare WXShare = new DoWXShare(
                                FileDetailBaseActivity.this);
                        WXShare.doShareToFriend("云盘分享文件", shareUrl,
                                mFileBean.getName());
                        break;
                    case 2:
                        // 复制分享链接
                        ClipboardManager clip = (ClipboardManager) FileDetailBaseActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // getSystemService can return null, so the copy is reported as failed
                        // instead of being attempted.
                        if (clip != null) {
                            clip.setText(shareUrl);
                            T.showLong(FileDetailBaseActivity.this,
                                    "复制成功，粘贴分享给朋友吧");
                        } else {
                            T.showLong(FileDetailBaseActivity.this,
                                    "复制失败");
                        }
                        break;
                    // Any share type other than 0, 1 or 2 leaves the fetched link unused and shows
                    // no message.
                    default:
                        break;
                    }
                }
            } else {
                T.showLong(FileDetailBaseActivity.this, "获取分享内容失败，请稍后重试");
            }
            return true;
        }
    });

    public void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new FileBottomShareDialog(FileDetailBaseActivity.this,
                    R.style.Dialog, mFileBean, shareDialogHandler);
        }

        // Gravity and animation are set on the window before show so the dialog opens from the
        // bottom with the chosen animation.
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);

        shareDialog.show(); // 显示对话框
        // The string "window" is the value of Context.WINDOW_SERVICE.
        Display d = ((WindowManager) getSystemService("window"))
                .getDefaultDisplay();
        WindowManager.LayoutParams p = shareDialog.getWindow().getAttributes(); // 获取对说框当前的参数值
        p.gravity = Gravity.BOTTOM;
        // The width is set after show and applied with setAttributes, stretching the dialog to the
        // full display width; on a 1080 px wide display p.width becomes 1080.
        p.width = d.getWidth();
        window.setAttributes(p);
    }
}
