/*
 * Shows one meeting message with its author, time and avatar above a list of replies, and lets the
 * user reply to it or to any reply, or copy its text from a long-press popup. onCreate reads the
 * CommentBean from the intent and passes it to setData. When the bean reports more than two
 * replies, GetMeetMsgReplyTask fetches the list and handler rebuilds the adapter. Submitting sends
 * the current draft through MeetReplyTask to commentHandler, which either patches an edited reply
 * in place or fetches the list again. Drafts live in saveNewsComment or saveReply: EdtTextWatcher
 * fills them, showInput picks the mode, and baffleLayout covers the screen while a request runs.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.meeting.adapter.MsgReplyAdapter;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgReplyTask;
import com.cyvonia.cam.android.meeting.task.MeetReplyTask;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.news.view.SetMaxHeightScrollView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class MeetMsgDetailActivity extends BaseWatcherActivity{
    /**
     * Intent key for the serialized CommentBean; onCreate finishes the screen when it is missing.
     */
    public static final String EXTRA_DATA = "extra_data";
    private CAMApp app;
    private LayoutProportion lp;
    private ImageView img_back;
    private TextView tv_back;
    private ListView listView;
    private CommentBean commentBean;
    private MsgReplyAdapter adapter;

    private RelativeLayout inputLayout;
    private View inputLine;
    private TextView tv_info;
    private TextView tv_name;
    private TextView tv_content;
    private CircleTextImageView iv_avatar;
    private RelativeLayout titeLayout;
    private RelativeLayout zanLay;
    private PopupWindow mPopupWindow;
    private TextView tv_delete, tv_reply, tv_copy, tv_edit;
    private EditText edt_content;
    private Button btn_submit;
    private View popupWindow;
    private EdtTextWatcher edtTextWatcher;

    /**
     * Selects the draft that the watcher writes and submit reads: true uses saveNewsComment, false
     * uses saveReply plus saveReplyCId. Only showInput changes it.
     */
    private boolean isNewsComment = true;
    private String saveNewsComment;
    /**
     * Edit target recorded by showInput in comment mode; hideInput clears it together with
     * saveNewsComment.
     */
    private String saveEditCommentId;
    private String saveReply;
    /**
     * Id of the current reply target; showInput restores saveReply only when it is reopened for
     * this same id.
     */
    private String saveReplyCId;
    /**
     * dp_8 and popTVWidth feed the popup width estimate in WordMsgLongClickListener.
     */
    private int dp_8;
    private int popTVWidth;

    private ClipboardManager clipboard;
    private RelativeLayout noDataLayout;
    private RelativeLayout baffleLayout;
    private ImageWorker mImageWorker;
    private String backText;
    /**
     * Set after a successful post, so goback returns RESULT_OK (-1) to the caller.
     */
    private boolean hasDataChange = false;
    private SetMaxHeightScrollView scrollView;
    /**
     * Compared directly with screen-pixel coordinates when the popup is placed.
     */
    private int popHeight = 53;

    /**
     * Receives GetMeetMsgReplyTask results: what 0 carries the reply list in obj, any other value
     * carries an error string. The overlay is hidden first in both cases.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                ArrayList<ReplyBean> list = (ArrayList<ReplyBean>) msg.obj;
                if (list != null && list.size() > 0) {
                    // A new adapter is built around the fetched list, so later in-place edits in
                    // commentHandler must change this same list before calling
                    // notifyDataSetChanged.
                    commentBean.replylist = list;
                    //加载回复
                    listView.setVisibility(View.VISIBLE);
                    adapter = new MsgReplyAdapter(MeetMsgDetailActivity.this, commentBean.replylist, adapterHandeler, commentBean.commentid);
                    listView.setAdapter(adapter);
                } else {
                    // A null or empty result hides the reply list instead of showing an empty one.
                    listView.setVisibility(View.GONE);
                }

            } else {
                T.showShort(MeetMsgDetailActivity.this, (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Receives MeetReplyTask results. On success, a "commentid" in the data bundle marks an edit
     * of an existing reply; without one, the post was new.
     */
    private Handler commentHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                //发布成功
                Helper.hideInputMethod(MeetMsgDetailActivity.this, edt_content);
                hasDataChange = true;
                Bundle bd = msg.getData();
                String cId = bd.getString("commentid");
                // Edit path: the first reply whose id matches gets the draft text, with no
                // refetch. For example, cId "c7" matching replylist[2] changes only that item's
                // content.
                if (!TextUtils.isEmpty(cId)) {
                    for (int i = 0; i < commentBean.replylist.size(); i++) {
                        if (cId.equals(commentBean.replylist.get(i).commentid)) {
                            commentBean.replylist.get(i).content = saveNewsComment;
                            break;
                        }
                    }
                    saveNewsComment = "";
                    //编辑
                    adapter.notifyDataSetChanged();
                    baffleLayout.setVisibility(View.GONE);
                    return true;
                }
                hasDataChange = true;
                //发布新
                new GetMeetMsgReplyTask(MeetMsgDetailActivity.this, handler, null).exe(commentBean.commentid);
                // Clears only the draft of the mode just submitted, so the other draft survives.
                if (isNewsComment) {
                    saveNewsComment = "";
                } else {
                    saveReply = "";
                    saveReplyCId = "";
                }
            } else {
                baffleLayout.setVisibility(View.GONE);
                String result = (String) msg.obj;
                T.showShort(MeetMsgDetailActivity.this, result);
            }
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle icicle) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(icicle);
        setContentView(R.layout.activity_commentdetail);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Optional label for the back button; an empty value keeps the layout's text.
        backText = getIntent().getStringExtra("back");
        commentBean = (CommentBean) getIntent().getSerializableExtra(
                EXTRA_DATA);
        // Without a bean there is nothing to show; the return stops initUI and setData from
        // running.
        if (commentBean == null) {
            T.showShort(this, "无评论内容");
            goback();
            return;
        }
        //设置默认头像
        mImageWorker = app.getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        initUI();
        setData(commentBean);
        // With 0 to 2 replies, only the bean's own replylist is shown. With 3 or more, the overlay
        // appears and the full list is requested, and handler then replaces it.
        if (commentBean.replycount > 2) {
            baffleLayout.setVisibility(View.VISIBLE);
            new GetMeetMsgReplyTask(this, handler, null)
                    .exe(commentBean.commentid);
        }
    }

    /**
     * Fills the header from the bean, draws the avatar, shows any replies carried in the bean, and
     * wires the keyboard listener, the submit button and the long-press popup. It is called once,
     * from onCreate.
     */
    private void setData(final CommentBean dr) {
        tv_content.setText(dr.content);
        tv_name.setText(dr.staffname);
        // str starts empty, so the separator branch adds nothing; the info line shows the friendly
        // date only when time is positive, and stays empty otherwise.
        String str = "";
        if (dr.time > 0) {
            if (!TextUtils.isEmpty(str)) {
                str += "  ";
            }
            str += DatePeriodUtil.getFriendlyDate(dr.time, true);
        }
        tv_info.setText(str);

        // Keeps the last two characters as avatar initials: "ABCDE" becomes "DE", and names of one
        // or two characters stay unchanged.
        String shortName = dr.staffname;
        if (shortName.length() > 2) {
            shortName = shortName.substring(shortName.length() - 2,
                    shortName.length());
        }
        if (dr.avatar != null) {
            // Type 0 uses the first face color with initials. Type 1 treats the avatar name as a
            // 1-based index into osFaceImg, so name "3" uses osFaceImg[2]. Type 2 hands off to
            // setHeadImage. Any other type leaves the view as it is.
            switch (dr.avatar.getType()) {
                case 0:
                    iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
                    iv_avatar.setText(shortName);
                    iv_avatar.setImageDrawable(null);
                    break;
                case 1:
                    iv_avatar.setText(shortName);
                    iv_avatar.setTextColor(Color.WHITE);
                    iv_avatar
                            .setFillColor(getResources().getColor(
                                    CAMApp.osFaceImg[Integer.valueOf(
                                            dr.avatar.getName()).intValue() - 1]));
                    iv_avatar.setImageDrawable(null);
                    break;
                case 2:
                    setHeadImage(iv_avatar, 0, dr.staffid, shortName, dr.avatar);
                    break;
                default:
                    break;
            }
        } else {
            iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
            iv_avatar.setText(shortName);
            iv_avatar.setImageDrawable(null);
        }
        if (dr.replylist != null && dr.replylist.size() > 0) {
            //加载回复
            listView.setVisibility(View.VISIBLE);
            adapter = new MsgReplyAdapter(this, dr.replylist, adapterHandeler, dr.commentid);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }

        // Hiding the keyboard also collapses the input bar through hideInput, which drops any edit
        // draft.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                hideInput();
            }
        });

        // Reads the draft for the current mode and stops with a toast if it is empty. In reply
        // mode saveReplyCId goes as the target id; comment mode sends an empty id. The overlay
        // stays up until commentHandler or handler hides it.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content;
                String cId = "";
                if (isNewsComment) {
                    if (TextUtils.isEmpty(saveNewsComment)) {
                        T.showShort(MeetMsgDetailActivity.this, "请输入评论内容");
                        return;
                    }
                    content = saveNewsComment;
                } else {
                    if (TextUtils.isEmpty(saveReply)) {
                        T.showShort(MeetMsgDetailActivity.this, "请输入回复内容");
                        return;
                    }
                    content = saveReply;
                    cId = saveReplyCId;
                }
                //发布新或回复
                baffleLayout.setVisibility(View.VISIBLE);
                new MeetReplyTask(MeetMsgDetailActivity.this, commentHandler, null).exe(dr.newsid, 1, content, commentBean.commentid, 0.0, 0.0, cId);
            }
        });

        // A long press on the main text opens the reply/copy popup.
        tv_content.setOnLongClickListener(new WordMsgLongClickListener());
    }


    /**
     * Binds the views and sizes the title bar and back icon from LayoutProportion. It puts a
     * progress view inside baffleLayout and hides the like area and the popup's delete and edit
     * items, so the popup offers only reply and copy.
     */
    private void initUI() {
        //初始化
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar probar = (ProgressBar) view
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(probar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        ImageView noDataBg = (ImageView) findViewById(R.id.leavehistory_list_none_img);
        // The empty-state image is a square of 2.5 title heights, so titleH 96 gives 240 by 240.
        Helper.setHeightAndWidth(noDataBg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        baffleLayout.addView(view);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        ViewGroup.LayoutParams param = titeLayout.getLayoutParams();
        param.height = lp.titleH;
        RelativeLayout backRl = (RelativeLayout) findViewById(R.id.back_lay);
        backRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        Helper.setHeightAndWidth(img_back, lp.title_backH, lp.title_backW);
        tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        listView = (ListView) findViewById(R.id.listview);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0x00000000);
        listView.setDividerHeight(0);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_avatar = (CircleTextImageView) findViewById(R.id.iv_avatar);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_content = (TextView) findViewById(R.id.tv_content);
        zanLay = (RelativeLayout) findViewById(R.id.zanLay);
        zanLay.setVisibility(View.GONE);
        inputLine = findViewById(R.id.inputLine);
        inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edt_content = (EditText) findViewById(R.id.edt_content);
        edtTextWatcher = new EdtTextWatcher();
        // The watcher is attached once here; showInput detaches it only around its own setText.
        edt_content.addTextChangedListener(edtTextWatcher);

        //点击弹出菜单
        popupWindow = LayoutInflater.from(this).inflate(R.layout.pop_comment, null);
        tv_delete = (TextView) popupWindow.findViewById(R.id.tv_delete);
        tv_delete.setVisibility(View.GONE);
        tv_edit = (TextView) popupWindow.findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);
        tv_reply = (TextView) popupWindow.findViewById(R.id.tv_reply);
        tv_copy = (TextView) popupWindow.findViewById(R.id.tv_copy);

        dp_8 = DensityUtil.dip2px(this, 8.0f);
        // The measured width of a two-character label serves as the width of each popup item in
        // the popup size estimate.
        popTVWidth = (int) tv_delete.getPaint().measureText("删除");
        //复制
        if (Build.VERSION.SDK_INT >= 11) {
            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        } else {
            tv_copy.setVisibility(View.GONE);
        }

        scrollView = (SetMaxHeightScrollView) findViewById(cn.bertsir.zbar.R.id.scrollView);

    }


    /**
     * Shows the input bar and sets the mode. In comment mode it remembers cId as the edit target
     * and uses the given content, or else the saved comment draft. In reply mode it restores
     * saveReply only when cId equals the previous target, otherwise it starts empty, and then
     * records cId as the new target.
     */
    private void showInput(boolean isNews, String cId, String name, String content) {
        inputLayout.setVisibility(View.VISIBLE);
        inputLine.setVisibility(View.VISIBLE);
        isNewsComment = isNews;
        if (isNewsComment) {
            edt_content.setHint("");
            String saved = TextUtils.isEmpty(saveNewsComment) ? "" : saveNewsComment;
            saveEditCommentId = cId;
            if (TextUtils.isEmpty(content)) {
                content = saved;
            }
        } else {
            edt_content.setHint("回复" + name + "：");
            content = (TextUtils.isEmpty(saveReply) || TextUtils.isEmpty(saveReplyCId) || !(cId.equals(saveReplyCId))) ? "" : saveReply;
            saveReplyCId = cId;
        }
        // The watcher is removed so that loading text into the field does not overwrite the stored
        // drafts; it is added back at the end.
        edt_content.removeTextChangedListener(edtTextWatcher);
        edt_content.setText(content);
        edt_content.setFocusable(true);
        edt_content.setFocusableInTouchMode(true);
        edt_content.requestFocus();
        // Moves the cursor to the end of the loaded text; any exception is printed and ignored.
        try {
            edt_content.setSelection(content.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edt_content, InputMethodManager.SHOW_FORCED);
        edt_content.addTextChangedListener(edtTextWatcher);
    }

    /**
     * An open edit is discarded together with its comment draft, while reply drafts are kept so
     * that reopening the same target restores them.
     */
    private void hideInput() {
        if (!TextUtils.isEmpty(saveEditCommentId)) {
            saveEditCommentId = null;
            saveNewsComment = null;
        }
        inputLayout.setVisibility(View.GONE);
        inputLine.setVisibility(View.GONE);
    }

    /**
     * Chooses between initials and downloading an uploaded avatar. A download needs a file name, a
     * file id, and an upload time parsed from the name between the first "_" and the first "." (or
     * the end of the name), so "x_12345.png" gives 12345. A parse failure is swallowed and leaves
     * PicInfo's stored time, and a zero time falls back to initials.
     */
    private void setHeadImage(CircleTextImageView imageView, int type,
                              String staffId, String staffName, AvatarImage img) {
        String fileName = img.getName();
        String staffNameShort = staffName;
        if (staffName.length() > 2) {
            staffNameShort = staffName.substring(staffName.length() - 2);
        }
        if (!StringUtil.isEmpty(fileName)) {
            //兼容所有情况：fileName不空
            int index = fileName.indexOf(".");
            PicInfo info = new PicInfo();
            info.setPicName(fileName);

            if (!StringUtil.isEmpty(img.getFileId())) {
                info.setFileId(img.getFileId());
                try {
                    //fileId不空且解析得到有效uploadTime（上传头像)
                    if (index == -1) {
                        //应对特殊头像ic_2B4Byg093ng_1373958144000:无.之类后缀
                        info.setUploadTime(Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        info.setUploadTime(Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, index)));
                    }
                } catch (Exception e) {

                }
                if (info.getUploadTime() == 0) {
                    imageView.setFillColorResource(CAMApp.osFaceImg[0]);
                    imageView.setText(staffNameShort);
                } else {
                    // Clears the initials so they are not drawn over the loaded picture; both
                    // download callbacks are empty.
                    imageView.setText("");
                    info.setStaffID(staffId);
                    mImageWorker.loadImage(type, info, imageView, null,
                            "small", new PhotoTransfer.DownloadPicCallBack() {

                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onPostExecute(int flag) {

                                }

                            }, 5);
                }
            } else {
                // A file name without a file id gets the header6 color with white initials.
                imageView.setFillColorResource(R.color.header6);
                imageView.setTextColor(Color.WHITE);
                imageView.setText(staffNameShort);
                imageView.setImageDrawable(null);
            }
        } else {
            imageView.setBackgroundColor(CAMApp.osFaceImg[0]);
            imageView.setText(staffNameShort);
        }
    }


    /**
     * Sends the back key through goback so the result and the slide animation apply, and returns
     * true to consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets RESULT_OK (-1) only after a successful post; the transition is overridden after finish
     * so the screen slides out to the right.
     */
    private void goback() {
        if (hasDataChange) {
            setResult(-1);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Creates the popup lazily on first use and reuses it on later calls.
     */
    public void getPopupWindowInstance() {
        if (null != mPopupWindow) {
            return;
        } else {
            mPopupWindow = new PopupWindow(popupWindow,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);
            //加上下面语句，点击空白处能消失
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        }
    }


    /**
     * Copies every text change into the draft field that matches the current mode, either
     * saveNewsComment or saveReply.
     */
    private class EdtTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isNewsComment) {
                //评论
                saveNewsComment = s.toString();
            } else {
                //回复
                saveReply = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Places the popup above the scroll view. If the scroll view top minus the status bar height
     * exceeds popHeight, it goes popHeight higher, otherwise a whole scroll view height higher.
     * For example, a top of 400 with a 60 status bar gives 340 > 53, so 347, and 22dp is then
     * subtracted.
     */
    private class WordMsgLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            //dismiss
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int[] location2 = new int[2];
            scrollView.getLocationOnScreen(location2);
            int statusHeight = CAMApp.getInstance().getStatusHeight();
            if (location2[1] - statusHeight > popHeight) {
                //显示全展示
                location2[1] = location2[1] - popHeight;
            } else {
                location2[1] = location2[1] - scrollView.getHeight();
            }

            // Counts the visible items: reply always shows, and copy only when a clipboard exists.
            // The width is n × (2·dp_8 + popTVWidth): with dp_8 24 and popTVWidth 90, two items
            // give 276. The popup is centred on the view, so a left of 100 and a width of 600 give
            // x = 100 + 300 − 138 = 262.
            int visibleNum = 1;
            if (clipboard != null) {
                visibleNum++;
            }
            // Listeners are attached again on each long press; the delete and edit items stay
            // hidden.
            tv_delete.setOnClickListener(new PopClickListener());
            tv_edit.setOnClickListener(new PopClickListener());
            tv_reply.setOnClickListener(new PopClickListener());
            tv_copy.setOnClickListener(new PopClickListener());
            int tvWidth = visibleNum * 2 * dp_8 + popTVWidth * visibleNum;
            int xOffset = location[0] + v.getWidth() / 2 - tvWidth / 2;
            int yOffset = location2[1] - DensityUtil.dip2px(MeetMsgDetailActivity.this, 22f);
            getPopupWindowInstance();
            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xOffset, yOffset);
            // Returning false reports the long click as not consumed.
            return false;
        }
    }

    /**
     * Closes the popup before acting. Copy puts the main message's text on the clipboard, and
     * reply opens the input targeting the main message and its author.
     */
    private class PopClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_copy:
                    if (clipboard != null) {
                        //保存到粘贴板
                        clipboard.setText(commentBean.content);
                        T.showShort(MeetMsgDetailActivity.this, "已复制");
                    }
                    break;
                case R.id.tv_reply:
                    showInput(false, commentBean.commentid, commentBean.staffname, null);
                    break;
            }
        }
    }

    /**
     * Receives messages from MsgReplyAdapter. Code 102 carries a ReplyBean and opens reply input
     * aimed at that reply and its author, and other codes are ignored.
     */
    private Handler adapterHandeler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 102) {
                //回复
                ReplyBean reply = (ReplyBean) msg.obj;
                showInput(false, reply.commentid, reply.staffname, null);
            }
            return true;
        }
    });

}
