/*
 * Shows one news item and its comment section. It renders the item passed in the starting Intent
 * at once, then fetches the full detail, renders it again, and loads comments when they are
 * enabled. Comments are kept in two lists, hot and newest, and a single adapter is switched
 * between them by the type field; each list has its own has-more and request-in-flight flags for
 * paging when the scroll view reaches its bottom. Likes, favourites, posting, editing and deleting
 * run background tasks whose results come back through separate Handlers, which update or roll
 * back the shared bean and lists on the main thread. A broadcast receiver applies like changes
 * made elsewhere, and comment-count changes are both broadcast and returned as the activity
 * result.
 */
package com.cyvonia.cam.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.news.adapter.CommentAdapter;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.bean.NewsBean;
import com.cyvonia.cam.android.news.task.GetCommentListTask;
import com.cyvonia.cam.android.news.task.GetNewsDetailTask;
import com.cyvonia.cam.android.news.task.NewsOperationTask;
import com.cyvonia.cam.android.news.view.ScrollLoadMoreView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListViewFooter;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * Reads the Intent extras "data" (a serializable NewsBean) and, optionally, "back" (the text shown
 * beside the back icon). Every callback, Handler and receiver here runs on the main thread, so the
 * fields below are shared without locking.
 */
public class NewsDetailActivity extends BaseWatcherActivity {

    private TextView tv_title,tv_category,tv_readcount,tv_info,tv_zan, tv_hot, tv_time,tv_commentCount,tv_comment,tv_back;

    private Button btn_submit;

    private LayoutProportion lp;

    private ImageView img_pic,img_zan, img_collect,img_back;

    private CAMApp app;

    private WebView webView;

    private ScrollLoadMoreView scrollview;

    private CommentAdapter commentAdapter;

    /**
     * baffleLayout is the overlay shown while a blocking request runs; each Handler that answers
     * such a request hides it again first.
     */
    private RelativeLayout noDataLayout,baffleLayout,titeLayout,noCommentLay,collectLay,zanLayout,commentBottmLay,commentLay,inputLayout;

    private EditText edt_content;

    private View hotLine,timeLine,inputLine;

    private NewsBean newsBean;

    /**
     * Registered in onCreate through registerUploadBroad and unregistered in onDestroy.
     */
    private LikeReceiver likeReceiver;

    /**
     * Draft state for the input box. saveNewsComment holds the text of a new or edited top-level
     * comment, and saveReply holds reply text for the comment whose id is in saveReplyCId.
     * saveEditCommentId is non-empty only while an existing comment is being edited.
     */
    private String backText,saveNewsComment,saveReply, saveReplyCId,saveEditCommentId;

    /**
     * This one watcher instance is removed and added back around the programmatic setText in
     * showInput, so preloaded text never reaches the draft fields.
     */
    private EdtTextWatcher edtTextWatcher;

    private boolean isNewsComment = true;//true,评论内容	false 回复评论
    private final String SPACE_STR="  ";
    /**
     * setData runs once for the Intent copy and again for the fetched detail; this flag keeps the
     * thumbnail from being requested a second time.
     */
    private boolean hasLoadPic = false;
    private final String COLOR_00C5FF = "#00C5FF";
    private final String COLOR_666666 = "#666666";
    /**
     * Set after a successful post so that the other tab reloads its first page the next time it is
     * selected, then cleared by the tab switch.
     */
    private boolean needReqComment = false;

    private ForScrollListView listView;

    /**
     * Both tabs share this one footer, so its visibility is reset on every tab switch and on every
     * comment-list response.
     */
    private XListViewFooter mFooterView;
    /**
     * hasHotMore/hasTimeMore come from the "hasmore" flag of the last response for each list.
     * isReqHot/isReqTime block a second page request while one is pending.
     */
    private boolean hasHotMore = false;
    private boolean isReqHot = false;
    private boolean hasTimeMore = false;
    private boolean isReqTime = false;
    /**
     * True while a first-page request (lastid 0) is pending; CommentHandler then clears the list
     * before adding, and otherwise appends.
     */
    private boolean isRefresh = true;
    public int type = 0;//0,当前选择的是最热评论	1.最新评论
    /**
     * The adapter holds these lists by reference, so changing them and then calling
     * notifyDataSetChanged redraws the visible tab.
     */
    private ArrayList<CommentBean> hotList = new ArrayList<CommentBean>();
    private ArrayList<CommentBean> timeList = new ArrayList<CommentBean>();

    private ImageWorker mImageWorker;
    /**
     * Becomes true once the comment count changes; goback then returns the new count to the
     * caller.
     */
    private boolean isSetResult = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        newsBean = (NewsBean) getIntent().getSerializableExtra("data");

        initUI();
        registerUploadBroad();
        // Reuses the app-wide image worker when one exists and restores it; otherwise a new
        // instance is obtained. Both paths set thumbnail mode and the placeholder.
        mImageWorker = app.getImageWorkerObj();
        if (null == mImageWorker) {
            mImageWorker = ImageWorker.getInstance(this);
        }else{
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // Without a news id no request is possible, so only the no-data view is shown.
        if(null == newsBean || TextUtils.isEmpty(newsBean.newsid)){
            scrollview.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            // Renders the Intent copy at once and keeps the overlay up until the detail task
            // replies to handler, which renders again.
            setData(newsBean);
            baffleLayout.setVisibility(View.VISIBLE);
            new GetNewsDetailTask(NewsDetailActivity.this, handler, null).exe(newsBean.newsid);
        }
    }
    /**
     * lastid 0 asks for the first page and marks isRefresh so the reply replaces the list; any
     * other value is the number of items already loaded (see ScrollLoadMore). The CommentHandler
     * captures the current type, so a reply still lands in the list of the tab that asked for it
     * even if the user has switched tabs in the meantime.
     */
    private void getCommentList(int lastid){//type: 0,获取最热评论列表	1，最新评论列表
        if(lastid == 0){
            isRefresh = true;
        }
        new GetCommentListTask(NewsDetailActivity.this, new CommentHandler(type), null).exe(newsBean.newsid,type,lastid);
    }
    /**
     * Fills every header field and binds the like, tab, comment and favourite listeners. Because
     * it runs twice, each listener is replaced, and the new one closes over the bean passed in
     * that call.
     */
    private void setData(final NewsBean bean) {
        commentAdapter.ismgr =bean.ismgr;
        tv_title.setText(bean.title);
        tv_category.setText(bean.category);
        if(bean.readcount > 0){
            tv_readcount.setText(bean.readcount+"阅读量");
            tv_readcount.setVisibility(View.VISIBLE);
        }else{
            tv_readcount.setVisibility(View.GONE);
        }

        // Joins the non-empty parts with two spaces and adds a separator only after a part already
        // present. With dept "A", author "B" and a positive publishtime the result is "A  B
        // <date>"; with only author and time it is "B  <date>"; with all three missing it is
        // empty.
        String str ="";
        if(!TextUtils.isEmpty(bean.dept)){
            str = bean.dept;
        }
        if(!TextUtils.isEmpty(bean.author)){
            if(!TextUtils.isEmpty(str)){
                str+=SPACE_STR;
            }
            str+= bean.author;
        }
        if(bean.publishtime > 0){
            if(!TextUtils.isEmpty(str)){
                str+=SPACE_STR;
            }
            str+= DateFormatUtil.NEWS_TIME_DATE.format(bean.publishtime);
        }
        tv_info.setText(str);

        if(TextUtils.isEmpty(bean.thumb)){
            img_pic.setVisibility(View.GONE);
        }else{
            if(!hasLoadPic){
                PicInfo pic = new PicInfo();
                pic.setFileId(bean.thumb);
                pic.setPicName(PhotoTransfer.getCamSuffixPicName(bean.thumb));
                mImageWorker.loadImage(0, pic, img_pic, null,"small",null,29);
                img_pic.setVisibility(View.VISIBLE);
                hasLoadPic = true;
            }
        }

        if(TextUtils.isEmpty(bean.content)){
            webView.setVisibility(View.GONE);
        }else{
            // Page template: a viewport that blocks user scaling, a 750px cap on body width, and
            // styles for headings, tables, quotes, code and lists. The article body goes into the
            // single {content} placeholder.
            String saveHtml = "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\">\n" +
                    "<style>\n" +
                    "    body {margin:0;line-height:1.5;overflow-x:hidden;-webkit-overflow-scrolling:touch;max-width:750px;margin:0 auto;}\n" +
                    "    .rich-text {\n" +
                    "        color:#333333;\n" +
                    "        line-height:1.5;\n" +
                    "        font-size:normal;\n" +
                    "        font-weight:400;\n" +
                    "        text-align:justify;\n" +
                    "    }\n" +
                    "    .rich-text h1,.rich-text h2,.rich-text h3,.rich-text h4,.rich-text h5{line-height: 1.5; font-weight: bold;}\n" +
                    "    .rich-text{word-break: break-all;}\n" +
                    "    .rich-text h1{font-size: xx-large;}\n" +
                    "    .rich-text h2{font-size: x-large;}\n" +
                    "    .rich-text h3{font-size: large;}\n" +
                    "    .rich-text h4{font-size: normal;}\n" +
                    "    .rich-text h5{font-size: small;}\n" +
                    "    .rich-text li{font-size: inherit !important;}\n" +
                    "    .rich-text i{font-size: inherit !important;}\n" +
                    "    .rich-text u,ins{font-size: inherit !important;}\n" +
                    "    .rich-text b,strong{font-size: inherit !important;}\n" +
                    "    .rich-text a{font-size: inherit !important;}\n" +
                    "\n" +
                    "    .rich-text p{margin-bottom: normal;}\n" +
                    "\n" +
                    "    .rich-text{overflow: auto;}\n" +
                    "    .rich-text p, .rich-text h1, .rich-text h2, .rich-text h3, .rich-text h4, .rich-text h5, .rich-text table, .rich-text pre{\n" +
                    "      line-height: 1.5;\n" +
                    "      margin: 10px 0;\n" +
                    "    }\n" +
                    "    /* table 样式 */\n" +
                    "    .rich-text table {\n" +
                    "      border-top: 1px solid #ccc;\n" +
                    "      border-left: 1px solid #ccc;\n" +
                    "    }\n" +
                    "    .rich-text table td,\n" +
                    "    .rich-text table th {\n" +
                    "      border-bottom: 1px solid #ccc;\n" +
                    "      border-right: 1px solid #ccc;\n" +
                    "      padding: 3px 5px;\n" +
                    "    }\n" +
                    "    .rich-text table th {\n" +
                    "      border-bottom: 2px solid #ccc;\n" +
                    "      text-align: center;\n" +
                    "    }\n" +
                    "    /* blockquote 样式 */\n" +
                    "    .rich-text blockquote {\n" +
                    "      display: block;\n" +
                    "      border-left: 8px solid #d0e5f2;\n" +
                    "      padding: 5px 10px;\n" +
                    "      margin: 10px 0;\n" +
                    "      line-height: 1.4;\n" +
                    "      font-size: normal;\n" +
                    "      background-color: #f1f1f1;\n" +
                    "    }\n" +
                    "    .rich-text blockquote p {\n" +
                    "      white-space: pre-wrap;\n" +
                    "      word-break: break-all;\n" +
                    "    }\n" +
                    "    /* code 样式 */\n" +
                    "    .rich-text code {\n" +
                    "      display: inline-block;\n" +
                    "      /*display: inline;\n" +
                    "      *zoom: 1;*/\n" +
                    "      background-color: #f1f1f1;\n" +
                    "      border-radius: 3px;\n" +
                    "      padding: 3px 5px;\n" +
                    "      margin: 0 3px;\n" +
                    "      font-size:normal;\n" +
                    "      max-width:750px;\n" +
                    "      white-space: pre-wrap;\n" +
                    "      word-break: break-all;\n" +
                    "    }\n" +
                    "    .rich-text pre code {\n" +
                    "      display: block;\n" +
                    "      max-width:750px;\n" +
                    "      font-size:normal;\n" +
                    "      margin:0 auto;\n" +
                    "      white-space: pre-wrap;\n" +
                    "      word-break: break-all;\n" +
                    "    }\n" +
                    "    /* ul ol 样式 */\n" +
                    "    .rich-text ul, .rich-text ol {\n" +
                    "      margin: 10px 0 10px 20px;\n" +
                    "      font-size:normal;\n" +
                    "    }\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "  <div class=\"rich-text\">{content}</div>\n" +
                    "</body>\n" +
                    "</html>\n";
            // The article HTML is inserted as is and loaded with a null base URL, so relative
            // links inside it have nothing to resolve against.
            saveHtml = saveHtml.replace("{content}", bean.content);
            webView.loadDataWithBaseURL(null, saveHtml, "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
        }

        // Likes are applied optimistically: a tap toggles haslike and adjusts the count before the
        // request is sent. For example, haslike false with 5 likes becomes true with 6. If the
        // request fails, likeHandeler flips it back to false with 5.
        if (bean.enablelike) {
            zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.haslike = !bean.haslike;
                    if( bean.haslike){
                        bean.likecount ++;
                        img_zan.setImageResource(R.drawable.zaned_icon);
                    }else{
                        bean.likecount --;
                        img_zan.setImageResource(R.drawable.zan_icon);
                    }
                    tv_zan.setText(bean.likecount+"赞");
                    new NewsOperationTask(NewsDetailActivity.this, likeHandeler, null).like(bean.newsid, null, bean.haslike);
                }
            });
            if( bean.haslike){
                img_zan.setImageResource(R.drawable.zaned_icon);
            }else{
                img_zan.setImageResource(R.drawable.zan_icon);
            }
            tv_zan.setText(bean.likecount+"赞");
            zanLayout.setVisibility(View.VISIBLE);
        }else{
            zanLayout.setVisibility(View.GONE);
        }

        if(bean.enablecomment){
            commentLay.setVisibility(View.VISIBLE);
            tv_hot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a real tab change does work. The adapter is pointed at that tab's list,
                    // an empty list triggers a first-page fetch, and a non-empty list is refetched
                    // only when a post has happened since (needReqComment).
                    if(type != 0){
                        type = 0;
                        tv_hot.setTextColor(Color.parseColor(COLOR_00C5FF));
                        hotLine.setVisibility(View.VISIBLE);
                        tv_time.setTextColor(Color.parseColor(COLOR_666666));
                        timeLine.setVisibility(View.GONE);
                        commentAdapter.setList(hotList);
                        if(hotList.size()== 0){
                            noCommentLay.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            getCommentList(0);
                        }else{
                            noCommentLay.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            if(needReqComment){
                                getCommentList(0);
                            }
                        }
                        // The footer shows the has-more state of the tab just selected, not of the
                        // tab that was just left.
                        if(hasHotMore){
                            mFooterView.setState(0);
                            mFooterView.show();
                        }else{
                            mFooterView.hide();
                        }
                        needReqComment = false;
                    }
                }
            });
            // Mirror of the hot tab handler for the newest tab (type 1), using timeList and
            // hasTimeMore.
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type != 1){
                        type = 1;
                        tv_hot.setTextColor(Color.parseColor(COLOR_666666));
                        hotLine.setVisibility(View.GONE);
                        tv_time.setTextColor(Color.parseColor(COLOR_00C5FF));
                        timeLine.setVisibility(View.VISIBLE);
                        commentAdapter.setList(timeList);
                        if(timeList.size() == 0 ){
                            noCommentLay.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            getCommentList(0);
                        }else{
                            noCommentLay.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            if(needReqComment){
                                getCommentList(0);
                            }
                        }
                        if(hasTimeMore){
                            mFooterView.setState(0);
                            mFooterView.show();
                        }else{
                            mFooterView.hide();
                        }
                        needReqComment = false;
                    }
                }
            });
            // Only the count is set here; the comment list itself is loaded by handler after the
            // detail arrives.
            tv_commentCount.setText(""+bean.commentcount);
            tv_comment.setText("说说你的看法...");
            commentBottmLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLocalVisibleRect returns true when any part of the comment section is on
                    // screen; in that case the view scrolls back to the top, otherwise it jumps to
                    // the section. Tapping the bar therefore toggles between the article and the
                    // comments.
                    Rect rect = new Rect();
                    if(commentLay.getLocalVisibleRect(rect)){
                        scrollview.fullScroll(View.FOCUS_UP);
                    }else{
                        int y = (int)commentLay.getY();
                        scrollview.scrollTo(0,y);
                    }
                }
            });
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the box for a new top-level comment, with no edit id and no preset
                    // text.
                    showInput(true,null,null,null);
                }
            });
            // Closing the soft keyboard also closes the input panel.
            SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {}

                @Override
                public void keyBoardHide(int height) {
                    hideInput();
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The draft is chosen by isNewsComment; an empty draft shows a message and
                    // sends nothing. The local saveReplyCId shadows the field and stays empty for
                    // top-level comments. saveEditCommentId is non-empty only in edit mode.
                    String content="";
                    String saveReplyCId = "";
                    if(isNewsComment){
                        if (TextUtils.isEmpty(saveNewsComment)) {
                            T.showShort(NewsDetailActivity.this, "请输入评论内容");
                            return;
                        }else{
                            content = saveNewsComment;
                        }
                    }else{
                        if (TextUtils.isEmpty(saveReply)) {
                            T.showShort(NewsDetailActivity.this, "请输入回复内容");
                            return;
                        }else{
                            content = saveReply;
                            saveReplyCId = NewsDetailActivity.this.saveReplyCId;
                        }
                    }
                    // The overlay stays until commentHandler answers.
                    baffleLayout.setVisibility(View.VISIBLE);
                    new NewsOperationTask(NewsDetailActivity.this, commentHandler, null).commentNews(newsBean.newsid, content,saveReplyCId,saveReplyCId,saveEditCommentId);
                }
            });
        } else{
            // With comments disabled, the section is hidden and the count reads 0 no matter what
            // the bean holds.
            tv_commentCount.setText("0");
            tv_comment.setText("该文章的评论功能已关闭");
            commentLay.setVisibility(View.GONE);
        }
        // Paging for both tabs is driven from the scroll view's bottom event, because the list
        // sits inside the scroll view.
        scrollview.setOnScrollToBottomLintener(new ScrollLoadMore());

        if( bean.iscollect){
            img_collect.setImageResource(R.drawable.starsmall_b_icon);
        }else{
            img_collect.setImageResource(R.drawable.starsmall_g_icon);
        }
        // Favourite also toggles optimistically; collectHandler reverts the icon and flag if the
        // request fails.
        collectLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.iscollect = !bean.iscollect;
                if(bean.iscollect){
                    img_collect.setImageResource(R.drawable.starsmall_b_icon);
                }else{
                    img_collect.setImageResource(R.drawable.starsmall_g_icon);
                }
                new NewsOperationTask(NewsDetailActivity.this, collectHandler, null).collect(bean.newsid, bean.iscollect);
            }
        });
    }

    /**
     * Reply from GetNewsDetailTask: what 0 carries the full NewsBean in obj, and any other value
     * carries a message string.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if(msg.what==0){
                newsBean = (NewsBean)msg.obj;
                setData(newsBean);
                // When copylimit is false, the long-click listener returns true and so consumes
                // every long press on the WebView.
                if(!newsBean.copylimit){
                    webView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick (View v){
                            return true;
                        }
                    });
                }
                // Comments are requested only after the detail confirms they are enabled; the
                // Intent copy never triggers this.
                if(newsBean.enablecomment){
                    getCommentList(0);
                }
            } else {
                T.showShort(NewsDetailActivity.this,(String)msg.obj);
            }
            return true;
        }
    });
    /**
     * Reply to a post, edit or reply from NewsOperationTask.commentNews.
     */
    private Handler commentHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if(msg.what==0){
                Helper.hideInputMethod(NewsDetailActivity.this,edt_content);
                Bundle bundle = msg.getData();
                // A commentid in the reply data means an existing comment was edited. Its text is
                // replaced in both lists, because the same comment can be in hot and newest. The
                // method then returns early, with no count change and no refetch.
                if(!TextUtils.isEmpty(bundle.getString("commentid"))){
                    String commentID = bundle.getString("commentid");
                    for (int i = 0; i < hotList.size(); i++) {
                        if(commentID.equals(hotList.get(i).commentid)){
                            hotList.get(i).content = saveNewsComment;
                            break;
                        }
                    }
                    for (int i = 0; i < timeList.size(); i++) {
                        if(commentID.equals(timeList.get(i).commentid)){
                            timeList.get(i).content = saveNewsComment;
                            break;
                        }
                    }
                    saveNewsComment = "";
                    commentAdapter.notifyDataSetChanged();
                    return true;
                }else{
                    // A new comment or reply: the other tab is marked for reload, and the current
                    // tab is refreshed by the getCommentList(0) below.
                    needReqComment = true;
                    // Only new top-level comments change the count; replies just clear their
                    // draft.
                    if(isNewsComment){
                        saveNewsComment = "";
                        isSetResult = true;
                        newsBean.commentcount ++;
                        tv_commentCount.setText(newsBean.commentcount + "");
                        // Lets other screens update their count for this news id. isSetResult
                        // makes goback return the same values.
                        Intent intent = new Intent("update_commentcount_filter");
                        intent.putExtra("newsid", newsBean.newsid);
                        intent.putExtra("commentcount", newsBean.commentcount);
                        sendBroadcast(intent);
                    }else{
                        saveReply= "";
                        saveReplyCId= "";
                    }
                    getCommentList(0);
                }
            } else {
                T.showShort(NewsDetailActivity.this,(String)msg.obj);
            }
            return true;
        }
    });
    /**
     * Reply to a favourite request. Success needs no work, because the UI was already updated on
     * tap.
     */
    private Handler collectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0){
            } else {
                // Rolls back the optimistic toggle. The message is picked after the rollback: if
                // iscollect is true again, the failed action was an un-favourite.
                newsBean.iscollect = !newsBean.iscollect;
                String tipStr = "";
                if(newsBean.iscollect){
                    tipStr = "取消收藏失败";
                    img_collect.setImageResource(R.drawable.starsmall_b_icon);
                }else{
                    tipStr = "收藏失败";
                    img_collect.setImageResource(R.drawable.starsmall_g_icon);
                }
                T.showShort(NewsDetailActivity.this,tipStr);
            }
            return true;
        }
    });
    //adapter事件
    private Handler adapterHandeler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102://回复
                    CommentBean bean3 = (CommentBean)msg.obj;
                    // Reply mode: the hint names the comment's author, and any saved reply draft
                    // is kept only for this same comment id.
                    showInput(false, bean3.commentid, bean3.staffname, null);
                    break;
                case 103://编辑
                    CommentBean bean2 = (CommentBean)msg.obj;
                    // Edit mode: the comment id becomes saveEditCommentId and the current text is
                    // preset in the box.
                    showInput(true, bean2.commentid, null, bean2.content);
                    break;
                case 104://删除
                    baffleLayout.setVisibility(View.VISIBLE);
                    CommentBean bean4 = (CommentBean)msg.obj;
                    // Deletion is blocking, so the overlay stays until deleteHandler answers.
                    new NewsOperationTask(NewsDetailActivity.this, deleteHandler, null).delete(bean4.newsid, bean4.commentid);
                    break;
                case 101://点赞
                    CommentBean bean1 = (CommentBean)msg.obj;
                    // The bean's haslike is sent as is. On failure, likeHandeler finds the comment
                    // by id and flips it back.
                    new NewsOperationTask(NewsDetailActivity.this, likeHandeler, null).like(bean1.newsid, bean1.commentid, bean1.haslike);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Reply to a comment deletion.
     */
    private Handler deleteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if(msg.what==0){
                Bundle bundle = msg.getData();
                // Removes the first match from each list, since the comment can be in both.
                if(!TextUtils.isEmpty(bundle.getString("commentid"))){
                    String commentID = bundle.getString("commentid");
                    for (int i = 0; i < hotList.size(); i++) {
                        if(commentID.equals(hotList.get(i).commentid)){
                            hotList.remove(i);
                            break;
                        }
                    }
                    for (int i = 0; i < timeList.size(); i++) {
                        if(commentID.equals(timeList.get(i).commentid)){
                            timeList.remove(i);
                            break;
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                }
                // The count drops on every successful delete, even when the reply carries no
                // commentid.
                isSetResult = true;
                newsBean.commentcount --;
                tv_commentCount.setText(newsBean.commentcount + "");
                Intent intent = new Intent("update_commentcount_filter");
                intent.putExtra("newsid", newsBean.newsid);
                intent.putExtra("commentcount", newsBean.commentcount);
                sendBroadcast(intent);
            } else {
                T.showShort(NewsDetailActivity.this,(String)msg.obj);
            }
            return true;
        }
    });
    /**
     * Reply to a like request for either the news item or a comment. Success needs no work;
     * failure undoes the optimistic toggle.
     */
    private Handler likeHandeler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0){

            }else{
                T.showShort(NewsDetailActivity.this,(String)msg.obj);
                Bundle bundle = msg.getData();
                // A commentid means a comment like, so the first match in each list is flipped
                // back. For example, true with 4 likes becomes false with 3. Without a commentid
                // the news item's own like is reverted.
                if(!TextUtils.isEmpty(bundle.getString("commentid"))){
                    String commentID = bundle.getString("commentid");
                    for (int i = 0; i < hotList.size(); i++) {
                        if(hotList.get(i).commentid.equals(commentID)){
                            hotList.get(i).haslike = !hotList.get(i).haslike;
                            if(hotList.get(i).haslike){
                                hotList.get(i).likecount ++;
                            }else{
                                hotList.get(i).likecount --;
                            }
                            break;
                        }
                    }
                    for (int i = 0; i < timeList.size(); i++) {
                        if(timeList.get(i).commentid.equals(commentID)){
                            timeList.get(i).haslike = !timeList.get(i).haslike;
                            if(timeList.get(i).haslike){
                                timeList.get(i).likecount ++;
                            }else{
                                timeList.get(i).likecount --;
                            }
                            break;
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                }else{
                    newsBean.haslike = !newsBean.haslike;
                    if( newsBean.haslike){
                        newsBean.likecount ++;
                        img_zan.setImageResource(R.drawable.zaned_icon);
                    }else{
                        newsBean.likecount --;
                        img_zan.setImageResource(R.drawable.zan_icon);
                    }
                    tv_zan.setText(newsBean.likecount+"赞");
                }
            }
            return true;
        }
    });
    /**
     * Opens the input panel in top-level mode (isNewsComment true, for new or edited comments) or
     * in reply mode. commentId is the comment being edited or replied to; commentText, when given,
     * presets an edit.
     */
    private void showInput(boolean isNewsComment,String commentId,String replyName,String commentText){
        inputLayout.setVisibility(View.VISIBLE);
        inputLine.setVisibility(View.VISIBLE);
        commentBottmLay.setVisibility(View.GONE);
        this.isNewsComment = isNewsComment;
        String content = "";
        if(isNewsComment){
            edt_content.setHint("说说你的看法....");
            // An unsent top-level draft is kept; in edit mode the existing comment text replaces
            // it.
            content = TextUtils.isEmpty(saveNewsComment)?"":saveNewsComment;
            saveEditCommentId = commentId;
            if(!TextUtils.isEmpty(commentText)){
                content = commentText;
            }
        }else{
            edt_content.setHint("回复"+replyName+"：");
            // A saved reply is reused only for the same comment. A draft written for comment c1 is
            // dropped when replying to c2. commentId must be non-null here whenever a reply draft
            // exists.
            content = (TextUtils.isEmpty(saveReply) || TextUtils.isEmpty(saveReplyCId) || !commentId.equals(saveReplyCId))?"":saveReply;
            saveReplyCId = commentId;
        }
        // The watcher is off during setText so that the preset text is not copied into the draft
        // fields; drafts change only when the user types.
        edt_content.removeTextChangedListener(edtTextWatcher);
        edt_content.setText(content);

        edt_content.setFocusable(true);
        edt_content.setFocusableInTouchMode(true);
        edt_content.requestFocus();
        // The selection call is wrapped so that a failure only logs and the panel still opens.
        try {
            edt_content.setSelection(content.length());//将光标移至文字末尾
        }catch (Exception e){
            e.printStackTrace();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus was just requested programmatically.
        imm.showSoftInput(edt_content, InputMethodManager.SHOW_FORCED);
        edt_content.addTextChangedListener(edtTextWatcher);
    }
    /**
     * Leaving edit mode drops both the edit id and the edited text, so the next new comment
     * neither starts with that text nor targets that comment. Plain comment and reply drafts are
     * kept.
     */
    private void hideInput(){
        if(!TextUtils.isEmpty(saveEditCommentId)){
            saveEditCommentId = null;
            saveNewsComment = null;
        }
        inputLayout.setVisibility(View.GONE);
        inputLine.setVisibility(View.GONE);
        commentBottmLay.setVisibility(View.VISIBLE);
    }
    /**
     * Copies each change into the draft field picked by isNewsComment at the moment of the change.
     */
    private class EdtTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(isNewsComment){
                saveNewsComment = s.toString();
            }else{
                saveReply = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Finds and sizes the views, sets up the overlay and the comment list, and sets WebView
     * options. onCreate calls it before setData, which depends on these views and on
     * commentAdapter.
     */
    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The progress overlay is inflated separately and added into baffleLayout.
        View baffleView = inflater.inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar)baffleView.findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        ImageView imgEmpty = (ImageView) findViewById(R.id.none_img);
        // The empty-state image is 2.5 title heights square; a titleH of 96 gives 240 by 240.
        Helper.setHeightAndWidth(imgEmpty, lp.titleH*5 / 2, lp.titleH*5 / 2);
        baffleLayout.addView(baffleView);
        Helper.waitingOn(baffleLayout);

        img_pic = (ImageView) findViewById(R.id.img_pic);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_readcount = (TextView) findViewById(R.id.tv_readcount);
        tv_info = (TextView)findViewById(R.id.tv_info);
        webView = (WebView) findViewById(R.id.webView);
        zanLayout = (RelativeLayout) findViewById(R.id.zanLayout);
        img_zan = (ImageView) findViewById(R.id.img_zan);
        tv_zan = (TextView)findViewById(R.id.tv_zan);

        listView =  (ForScrollListView)findViewById(R.id.listView);
        listView.setDividerHeight(0);
        // The footer is added before setAdapter and hidden until a reply reports more pages.
        mFooterView = new XListViewFooter(NewsDetailActivity.this);
        listView.addFooterView(mFooterView);
        mFooterView.hide();
        // The adapter starts on hotList, matching the initial type 0.
        commentAdapter = new CommentAdapter(this, hotList, adapterHandeler, false);
        listView.setAdapter(commentAdapter);
        scrollview = (ScrollLoadMoreView)findViewById(R.id.scrollview);
        commentLay = (RelativeLayout) findViewById(R.id.commentLay);
        tv_hot = (TextView)findViewById(R.id.tv_hot);
        hotLine = findViewById(R.id.hotLine);
        tv_time = (TextView)findViewById(R.id.tv_time);
        timeLine = findViewById(R.id.timeLine);
        noCommentLay= (RelativeLayout)findViewById(R.id.noCommentLay);
        tv_comment = (TextView) findViewById(R.id.tv_comment);


        commentBottmLay = (RelativeLayout) findViewById(R.id.commentBottmLay);
        tv_commentCount = (TextView)findViewById(R.id.tv_commentCount);
        collectLay = (RelativeLayout) findViewById(R.id.collectLay);
        img_collect = (ImageView) findViewById(R.id.img_collect);

        inputLine=  findViewById(R.id.inputLine);
        inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        edt_content = (EditText) findViewById(R.id.edt_content);
        edtTextWatcher = new EdtTextWatcher();
        edt_content.addTextChangedListener(edtTextWatcher);

        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // The title bar height is taken from the app's layout proportions.
        titeLayout.getLayoutParams().height = lp.titleH;
        ((RelativeLayout)findViewById(R.id.navigation_back_layout)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();

            }
        });

        img_back = (ImageView) findViewById(R.id.navigation_back_icon);
        Helper.setHeightAndWidth(img_back, lp.title_backH, lp.title_backW);
        tv_back = (TextView) findViewById(R.id.navigation_back_text);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        // Scale 100 with the wide viewport and overview mode fits the page to the screen.
        // JavaScript and file access are switched on for the loaded HTML.
        webView.setInitialScale(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置是否支持缩放

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局方式 使其适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);

    }
    /**
     * The back key goes through goback so the comment-count result is set before finishing.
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
     * Returns RESULT_OK with the news id and the new comment count only when the count changed;
     * otherwise the result is left unset.
     */
    private void goback(){
        if(isSetResult){
            Intent intent = new Intent();
            intent.putExtra("newsid", newsBean.newsid);
            intent.putExtra("commentcount", newsBean.commentcount);
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
    /**
     * Request code 1003 with RESULT_OK reloads the first page of the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1003) {
            getCommentList(0);
        }
    }

    /**
     * Loads the next page of the visible tab when the scroll view reports its bottom. The offset
     * passed is the number of loaded items, so with 20 hot comments it calls getCommentList(20),
     * and isRefresh stays false so the reply is appended. The in-flight flag blocks repeated
     * bottom events until CommentHandler clears it.
     */
    private class ScrollLoadMore implements ScrollLoadMoreView.OnScrollToBottomListener{
        @Override
        public void onScrollBottomListener(boolean isBottom) {
            if (isBottom) {
                if(type == 0 ){
                    if (!isReqHot && hasHotMore) {
                        isReqHot = true;
                        getCommentList(hotList.size());
                        mFooterView.setState(2);
                    }
                }else{
                    if (!isReqTime && hasTimeMore) {
                        isReqTime = true;
                        getCommentList(timeList.size());
                        mFooterView.setState(2);
                    }
                }
            }
        }
    }
    /**
     * Handles one comment-list reply. hType is the tab type captured when the request was made,
     * which may differ from the current type.
     */
    private class CommentHandler extends Handler{
        private int hType;
        public CommentHandler(int type) {
            this.hType = type;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                // On success, obj is the page of comments and the "hasmore" flag in the data
                // controls further paging; on failure, obj is a message.
                ArrayList<CommentBean> list = (ArrayList<CommentBean>)msg.obj;
                Bundle data = msg.getData();
                if(hType == 0){
                    if(isRefresh){
                        hotList.clear();
                    }
                    hotList.addAll(list);
                    hasHotMore = data.getBoolean("hasmore", false);
                }else{
                    if(isRefresh){
                        timeList.clear();
                    }
                    timeList.addAll(list);
                    hasTimeMore = data.getBoolean("hasmore", false);
                }
                commentAdapter.notifyDataSetChanged();
            } else {
                T.showShort(NewsDetailActivity.this, (String)msg.obj);
            }
            // Cleared after every reply, failures included, so later replies append unless
            // getCommentList(0) sets it again.
            isRefresh= false;
            // The in-flight flag and footer visibility follow the list that replied. The footer is
            // shared, so a late reply for the hidden tab still changes it.
            if(hType == 0){
                isReqHot = false;
                if(hasHotMore){
                    mFooterView.show();
                }else{
                    mFooterView.hide();
                }
            }else{
                isReqTime = false;
                if(hasTimeMore){
                    mFooterView.show();
                }else{
                    mFooterView.hide();
                }
            }
            // List and empty-state visibility are changed only when the reply belongs to the tab
            // on screen.
            if(type == hType){
                mFooterView.setState(0);
                if(commentAdapter.getCount() > 0){
                    listView.setVisibility(View.VISIBLE);
                    noCommentLay.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.GONE);
                    noCommentLay.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Listens for "like_filter" broadcasts, whose extras are commentid, likecount and haslike.
     */
    private void registerUploadBroad() {
        IntentFilter filter = new IntentFilter("like_filter");
        likeReceiver = new LikeReceiver();
        registerReceiver(likeReceiver, filter);
    }
    /**
     * Applies a like state from elsewhere to a top-level comment or a reply inside it, in both
     * lists. The values sent are stored as they are, not toggled.
     */
    private class LikeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //新闻评论点赞返回，局部刷新
            String commentId = intent.getStringExtra("commentid");
            int likecount = intent.getIntExtra("likecount", 0);
            boolean haslike = intent.getBooleanExtra("haslike", false);
            // The label lets a match inside a reply list end the outer scan of hotList as well.
            hotLoop:
            for (int i = 0; i < hotList.size(); i++) {
                CommentBean commentBean = hotList.get(i);
                if(commentId.equals(commentBean.commentid)){
                    commentBean.likecount = likecount;
                    commentBean.haslike = haslike;
                    break;
                }else{
                    if(commentBean.replylist != null){
                        for (int j = 0; j < commentBean.replylist.size(); j++) {
                            if(commentId.equals(commentBean.replylist.get(j).commentid)){
                                commentBean.replylist.get(j).likecount = likecount;
                                commentBean.replylist.get(j).haslike = haslike;
                                break hotLoop;
                            }
                        }
                    }
                }
            }
            // In the newest list, a reply match redraws and returns at once, skipping the final
            // redraw below.
            for (int i = 0; i < timeList.size(); i++) {
                CommentBean commentBean = timeList.get(i);
                if(commentId.equals(commentBean.commentid)){
                    commentBean.likecount = likecount;
                    commentBean.haslike = haslike;
                    break;
                }else{
                    if(commentBean.replylist != null){
                        for (int j = 0; j < commentBean.replylist.size(); j++) {
                            if(commentId.equals(commentBean.replylist.get(j).commentid)){
                                commentBean.replylist.get(j).likecount = likecount;
                                commentBean.replylist.get(j).haslike = haslike;
                                commentAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
            commentAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if(likeReceiver != null){
            unregisterReceiver(likeReceiver);
        }
        super.onDestroy();
    }
}
