/*
 * Shows a swipeable full-screen pager of photos and, for face entries awaiting review, lets the
 * user pass or reject the current one or delete a photo. onCreate reads the intent extras, picks
 * one of three adapter modes from function and isSelfCanDel, and sizes the views from the app's
 * LayoutProportion. pagerPosition, cf, urls, realUrls, picInfoList and faceList are shared state:
 * the page listener keeps pagerPosition and cf on the visible item, and the audit and delete
 * handlers remove entries at that index. Every exit through doBackAction returns urls and faceList
 * to the caller as the result.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.face.photo.ImageDetailFragment;
import com.cyvonia.cam.android.phone.face.utils.CollectUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringArrayUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.SlideViewGroup;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PhotoFilterActivity2 extends BaseWatcherFragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_MAX = "image_max";
    public static final String EXTRA_IMAGE_MAXNUM = "image_max_num";
    public static final String EXTRA_IS_SELF_CAN_DEL="is_self_can_del";
    public static final String EXTRA_FUNCTION = "function";
    /**
     * Bundle key under which onSaveInstanceState stores the current page so a recreated activity
     * reopens on it.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private SlideViewGroup mPager;
    /**
     * Index of the visible page; the page listener updates it, and the audit and delete code
     * remove list entries at this index.
     */
    private int pagerPosition;
    private TextView indicator;
    private TextView backTxt;
    private RelativeLayout title;
    /**
     * urls is the full array handed back as the result; realUrls is the shortened copy shown by
     * the pager in file mode.
     */
    private String[] urls;
    private String[] realUrls;
    private boolean isMax;
    /**
     * Review status from the intent, -1 when absent; only 2 shows the pass/reject bar and is
     * passed to the fragments as a flag.
     */
    private int status;
    private String backStr;
    private boolean isSelfCanDel;
    private ImagePagerAdapter mAdapter;
    private LinearLayout bottomLayout=null;
    private RelativeLayout passLayout=null;
    private RelativeLayout rejectLayout=null;
    private RelativeLayout bafflePlater=null;
    private RelativeLayout reasonLayout = null;
    private EditText reason = null;
    private TextView sendText = null;
    /**
     * Face shown on the current page, taken from faceList at pagerPosition; its id is what pass
     * and reject send.
     */
    private CollectFace cf = null;
    private ArrayList<CollectFace> faceList = null;
    private InputMethodManager imm = null;
    private ArrayList<PicInfo> picInfoList;
    /**
     * Selects the display mode; 0, 3, 8 and 9 with isSelfCanDel use plain file paths, 2 uses
     * PicInfo paths, anything else (default 14) shows PicInfo pages without delete.
     */
    private int function;
    private ImageView passIcon=null;
    private ImageView rejectIcon=null;
    private int type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filter2);
        LayoutProportion proportion = ((CAMApp) getApplication()).getProportion();
        // Optional; when the intent carries no face list, cf stays null and the audit calls send
        // an empty face id.
        faceList = (ArrayList<CollectFace>)getIntent().getSerializableExtra("faceList");
        if(faceList!=null){
            cf = faceList.get(pagerPosition);
        }
        isMax = getIntent().getBooleanExtra(EXTRA_IMAGE_MAX, false);
        status= getIntent().getIntExtra("status",-1);
        backStr= getIntent().getStringExtra("back");
        isSelfCanDel=getIntent().getBooleanExtra(EXTRA_IS_SELF_CAN_DEL, false);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        int maxNum = getIntent().getIntExtra(EXTRA_IMAGE_MAXNUM, 0);
        function = getIntent().getIntExtra(EXTRA_FUNCTION, 14);
        type=getIntent().getIntExtra("type",-1);
        mPager = (SlideViewGroup) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),isSelfCanDel);
        Button deleteBtn=(Button)findViewById(R.id.photo_filter_delete);
        // File mode: the adapter pages over realUrls and the delete button is enabled; getItem and
        // getCount test the same condition, so all three must stay in sync.
        if(isSelfCanDel && (function==0 || function==3 || function==8 || function==9)){
            urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
            // Unless isMax, the last entry of urls is left out of the pager; e.g. 4 urls give a
            // realUrls of 3.
            int len = isMax ? maxNum : urls.length - 1;
            realUrls=new String[len];
            for(int i = 0; i < realUrls.length; i++){
                realUrls[i]=urls[i];
            }
            mAdapter.setFileList(realUrls);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new DeleteListsener());
        }else if(function==2){
            // PicInfo mode with delete: urls is built from the PicInfo list, whose last slot holds
            // a placeholder, so urls.length - 1 equals the photo count when not at the maximum.
            picInfoList = (ArrayList<PicInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
            urls = picList2StringArray(picInfoList, function);
            int len= isMax ? CheckMemoView.maxPhotoNum : urls.length - 1;
            realUrls=new String[len];
            for(int i = 0; i < realUrls.length; i++){
                realUrls[i]=urls[i];
            }
            mAdapter.setPicList(picInfoList);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new DeleteListsener());
        }
        else{
            picInfoList = (ArrayList<PicInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
            mAdapter.setPicList(picInfoList);
            deleteBtn.setVisibility(View.GONE);
        }
        mPager.setAdapter(mAdapter);
        title = (RelativeLayout) findViewById(R.id.upcam_photo_filter_title);
        backTxt = (TextView) findViewById(R.id.goback_photo_txt);
        // Back label: a fixed text when type was given, else the caller's label, else text derived
        // from status; with status -1 the layout's own label stays.
        if(status!=-1){
            if(type!=-1){
                backTxt.setText("返回");
            }else{
                if(!StringUtil.isEmpty(backStr)){
                    backTxt.setText(backStr);
                }else{
                    backTxt.setText(CollectUtil.getStatusStr(status));
                }
            }
        }
        android.view.ViewGroup.LayoutParams lp = title.getLayoutParams();
        lp.height = proportion.titleH;
        bottomLayout = (LinearLayout) findViewById(R.id.face_audit_ope_layout);
        // The pass/reject bar is hidden for any status other than 2, yet its listeners are still
        // attached below.
        if(status!=2){
            bottomLayout.setVisibility(View.GONE);
        }
        lp = bottomLayout.getLayoutParams();
        lp.height = proportion.tableRowH_Reason;
        passLayout = (RelativeLayout) findViewById(R.id.face_audit_pass_layout);
        rejectLayout = (RelativeLayout) findViewById(R.id.face_audit_reject_layout);
        passIcon = (ImageView) findViewById(R.id.face_audit_pass_icon);
        rejectIcon = (ImageView) findViewById(R.id.face_audit_reject_icon);
        TextView passTxt = (TextView) findViewById(R.id.face_audit_pass_text);
        TextView rejectTxt = (TextView) findViewById(R.id.face_audit_reject_text);
        lp = rejectLayout.getLayoutParams();
        // The reject button takes half the screen width, leaving the other half to pass.
        lp.width = (int) (proportion.screenW * 0.5);
        // Icons are square at 0.785 of the title height; e.g. a 100 px title gives 78 px icons
        // after the int cast.
        Helper.setHeightAndWidth(passIcon, (int) (proportion.titleH * 0.785), (int) (proportion.titleH * 0.785));
        Helper.setHeightAndWidth(rejectIcon, (int) (proportion.titleH * 0.785), (int) (proportion.titleH * 0.785));
        passIcon.setOnClickListener(new PassListener());
        rejectIcon.setOnClickListener(new RejectListener());
        passTxt.setOnClickListener(new PassListener());
        rejectTxt.setOnClickListener(new RejectListener());
        bafflePlater = (RelativeLayout) findViewById(R.id.face_audit_baffle_plater_layout);
        ProgressBar pb = (ProgressBar) findViewById(R.id.face_audit_progressbar);
        Helper.setProgressFor6(pb);
        // swallows clicks while a request is in progress
        bafflePlater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Reject flow: the reason field and send text live in a layout that RejectListener swaps
        // in for the bottom bar.
        reasonLayout = (RelativeLayout) findViewById(R.id.face_audit_reject_reason_layout);
        reason = (EditText) findViewById(R.id.face_audit_reject_reason);
        sendText = (TextView) findViewById(R.id.face_audit_reject_send);
        sendText.setOnClickListener(new SendListener());
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        indicator = (TextView) findViewById(R.id.photo_filter_title_text);
        android.view.ViewGroup.LayoutParams titleTextlayoutParams = indicator.getLayoutParams();
        titleTextlayoutParams.width = (int) (proportion.screenW * 0.5056);
        RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.photo_filter_goback);
        ImageView backImg = (ImageView) findViewById(R.id.goback_photo_img);
        Helper.setHeightAndWidth(backImg, proportion.title_backH, proportion.title_backW);

        backButtonLayout.setOnClickListener(new BackListener());
        // The indicator starts as "1 of count"; when a face is present its station name replaces
        // that text.
        String text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        if(faceList!=null){
            cf = faceList.get(pagerPosition);
            if(cf!=null&&!StringUtil.isEmpty(cf.getStaName())){
                indicator.setText(cf.getStaName());
            }
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                // Page numbers are shown 1-based, so page 0 reads as 1; the same call recomputes
                // the total after deletions.
                String text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                pagerPosition = arg0;
                indicator.setText(text);
                if(faceList!=null){
                    // Keeps cf on the visible face so pass/reject act on the page the user is
                    // looking at.
                    cf = faceList.get(pagerPosition);
                    if(cf!=null&&!StringUtil.isEmpty(cf.getStaName())){
                        indicator.setText(cf.getStaName());
                    }
                }
            }
        });
        // A saved position takes precedence over the index passed in the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pager's own current item rather than pagerPosition so the saved value matches
        // what is shown.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Builds one path per PicInfo plus a trailing slot holding the placeholder drawable id as
     * text; e.g. 2 pictures give an array of 3. Entries with isAdd 2 use their own directory and
     * name, others use the small_ copy under FileTools.IMAGE_PATH, and every entry stays null
     * unless function2 is 2.
     */
    private String[] picList2StringArray(ArrayList<PicInfo> picList, int function2) {
        String[] arrayStr = new String[picList.size() + 1];
        for (int i = 0; i < picList.size(); i++) {
            if (function2==2) {
                if (picList.get(i).getIsAdd() == 2) {
                    arrayStr[i] = picList.get(i).getImgeDirectory() + picList.get(i).getPicName();
                }else {
                    arrayStr[i] = FileTools.IMAGE_PATH + File.separator + "small_" + picList.get(i).getPicName();
                }
            }
        }
        arrayStr[picList.size()] = String.valueOf(R.drawable.list_pic_quesheng);
        return arrayStr;
    }

    /**
     * Pager adapter with two sources: a string path array in file mode or the PicInfo list
     * otherwise, chosen by reading the activity's function field on each call. Every fragment it
     * creates is kept so the activity can recycle their bitmaps before closing.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private String[] fileList;
        private ArrayList<PicInfo> picInfos;
        /**
         * Grows by one on each getItem call, including when a page is rebuilt after
         * notifyDataSetChanged.
         */
        private ArrayList<ImageDetailFragment> imageDetailList = new ArrayList<ImageDetailFragment>();
        private boolean isSelfCanDel;
        public ImagePagerAdapter(FragmentManager fm,boolean isSelfCanDel) {
            super(fm);
            this.isSelfCanDel=isSelfCanDel;
        }

        public void setFileList(String[] fileList) {
            this.fileList = fileList;
        }

        public void setPicList(ArrayList<PicInfo> picInfos) {
            this.picInfos = picInfos;
        }

        public ArrayList<ImageDetailFragment> getImageDetailFragmentList() {
            return imageDetailList;
        }

        @Override
        public Fragment getItem(int position) {
            if(isSelfCanDel && (function==0 || function==3 || function==8 || function==9)){
                // No bounds check: position must be below fileList.length, which getCount
                // guarantees while both read the same array.
                String url = fileList[position];
                ImageDetailFragment f = ImageDetailFragment.newInstance(url,isSelfCanDel);
                imageDetailList.add(f);
                return f;
            }else{
                PicInfo pic = picInfos.get(position);
                // The last argument tells the fragment whether the entry is in the awaiting-review
                // status 2.
                ImageDetailFragment f = ImageDetailFragment.newInstance(pic,isSelfCanDel, function, status==2);
                imageDetailList.add(f);
                return f;
            }

        }

        @Override
        public int getCount() {
            if(isSelfCanDel && (function==0 || function==3 || function==8 || function==9)){
                // A list not yet set counts as empty, so the pager shows no pages rather than
                // failing.
                return fileList != null ? fileList.length : 0;
            }else{
                return picInfos != null ? picInfos.size() : 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes the pager drop and rebuild all pages after
            // notifyDataSetChanged, so a removed entry disappears instead of a stale fragment
            // staying at its index.
            return POSITION_NONE;
        }
    }

    /**
     * Common exit for the back button, the hardware back key and an emptied review list: frees
     * bitmaps, then returns the possibly modified urls and faceList with RESULT_OK.
     */
    private void doBackAction(){
        recycleBitmap();
        Intent intent = new Intent();
        intent.putExtra("urls", urls);
        intent.putExtra("faceList", faceList);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void recycleBitmap() {
        if(mAdapter!=null){
            // Calls recycleBitmap on every fragment the adapter has created, in creation order.
            ArrayList<ImageDetailFragment> imageDetailFragmentList=mAdapter.getImageDetailFragmentList();
            if(imageDetailFragmentList!=null&&imageDetailFragmentList.size()!=0){
                for(int i = 0; i < imageDetailFragmentList.size(); i++){
                    imageDetailFragmentList.get(i).recycleBitmap();
                }
            }
        }
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doBackAction();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of back is handled, so holding the key does not run
        // doBackAction twice; returning true keeps the event from reaching the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            doBackAction();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class RejectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Swaps the pass/reject bar for the reason input; the 200 ms delay lets the newly
            // visible field be laid out before focus and the keyboard are requested.
            if (reasonLayout != null) {
                bottomLayout.setVisibility(View.GONE);
                reasonLayout.setVisibility(View.VISIBLE);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reason.setFocusable(true);
                        imm.showSoftInput(reason, 2);
                    }
                }, 200);
            }
        }

    }

    class PassListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no current face the request goes out with an empty id.
            String faceId = "";
            if (cf != null) {
                faceId = cf.getFaceId();
            }
            // Type 0 is a pass and carries no reason text; SendListener sends type 1 with the
            // reason.
            post(faceId, 0, null);
        }

    }

    private void post(String faceId, int type2, String idea) {
        // The reply arrives on AuditHandler, which hides the overlay again; showing the overlay
        // after starting the request blocks further taps on the pass, reject and send controls
        // while it runs.
        FaceHttp.post(this, new AuditHandler(), faceId, type2, idea);
        showBaffer();
    }

    private void showBaffer(){
        if (bafflePlater != null) {
            bafflePlater.setVisibility(View.VISIBLE);
        }
    }

    private void hideBaffer(){
        if(bafflePlater!=null){
            bafflePlater.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the reject with whatever text is in the reason field, possibly empty, then dismisses
     * the keyboard.
     */
    class SendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String idea = reason.getText().toString();
            String faceId = "";
            if(cf!=null){
                faceId = cf.getFaceId();
            }
            post(faceId, 1, idea);
            if(imm!=null){
                imm.hideSoftInputFromWindow(reason.getWindowToken(), 0);
            }
        }

    }

    /**
     * Handles the audit reply on the main thread; the overlay is hidden first so it comes down on
     * success, failure or an empty message alike.
     */
    private class AuditHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            hideBaffer();
            if(msg!=null&&msg.obj!=null){
                JSONObject jo = (JSONObject) msg.obj;
                if(jo!=null){
                    if(Helper.check(jo)){
                        // Kept before cf is moved to the next face so the broadcast carries the id
                        // of the face that was audited.
                        CollectFace auditedFace = cf;
                        if(faceList!=null){
                            faceList.remove(cf);
                            // After removal the next face slides into the same index; e.g. 3 faces
                            // viewing index 1 leaves 2 and cf becomes the former index 2. On the
                            // last index nothing slides in and cf is left unchanged.
                            if(pagerPosition<faceList.size()){
                                cf = null;
                                cf = faceList.get(pagerPosition);
                            }
                        }
                        // Sends the audited face id with function 6 on the upload_todo_list_filter
                        // broadcast action.
                        Intent intent = new Intent("upload_todo_list_filter");
                        intent.putExtra("id", auditedFace.getFaceId());
                        intent.putExtra("function",6);
                        sendBroadcast(intent);
                        if (picInfoList != null) {
                            if (pagerPosition < picInfoList.size()) {
                                // The same index is removed from picInfoList, so faceList and
                                // picInfoList are expected to line up entry for entry.
                                picInfoList.remove(pagerPosition);
                                mAdapter.setPicList(picInfoList);
                                mAdapter.notifyDataSetChanged();
                                if(cf!=null&&!StringUtil.isEmpty(cf.getStaName())){
                                    indicator.setText(cf.getStaName());
                                }
                            }
                            // When the last pending picture has been audited the screen closes and
                            // returns its result.
                            if(picInfoList.size()==0){
                                doBackAction();
                            }
                        }
                        // After a successful audit the reason input is closed and the pass/reject
                        // bar returns.
                        if(reasonLayout!=null){
                            reasonLayout.setVisibility(View.GONE);
                            if(bottomLayout!=null){
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        // Failure: the server's explanation is shown if present, otherwise a fixed
                        // message.
                        String explanation = jo.optString("explanation");
                        if(!StringUtil.isEmpty(explanation)){
                            T.showLong(PhotoFilterActivity2.this, explanation);
                        }
                        else{
                            T.showLong(PhotoFilterActivity2.this, "审批失败");
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation, then removes the current photo: urls is always passed through
     * StringArrayUtil.move at the current index, and the pager list is updated in the branch for
     * its mode.
     */
    private class DeleteListsener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(PhotoFilterActivity2.this)
                    .setTitle("是否删除这张照片")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            urls = StringArrayUtil.move(urls, pagerPosition);
                            // realUrls is still its pre-deletion size here, so a length of 1 or
                            // less means the only shown photo was just deleted and the screen
                            // closes with the updated urls.
                            if(realUrls.length<=1){
                                Intent intent = new Intent();
                                intent.putExtra("urls", urls);
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                realUrls = StringArrayUtil.move(realUrls, pagerPosition);
                                // File mode reaches here because the delete button is only shown
                                // in file mode or function 2.
                                if(function!=2){
                                    mAdapter.setFileList(realUrls);
                                    mAdapter.notifyDataSetChanged();
                                    // pagerPosition is not changed, so after the rebuild it points
                                    // at the photo that followed the deleted one.
                                    String text = getString(R.string.viewpager_indicator,pagerPosition+1, mPager.getAdapter().getCount());
                                    indicator.setText(text);
                                    if(faceList!=null){
                                        cf = faceList.get(pagerPosition);
                                        if(cf!=null&&!StringUtil.isEmpty(cf.getStaName())){
                                            indicator.setText(cf.getStaName());
                                        }
                                    }
                                }else{
                                    // Saved as the index of the deleted picture so the broadcast
                                    // can tell listeners which entry to drop.
                                    int index = pagerPosition;
                                    picInfoList.remove(pagerPosition);
                                    mAdapter.setPicList(picInfoList);
                                    mAdapter.notifyDataSetChanged();
                                    String text = getString(R.string.viewpager_indicator,pagerPosition+1, mPager.getAdapter().getCount());
                                    indicator.setText(text);
                                    if(faceList!=null){
                                        cf = faceList.get(pagerPosition);
                                        if(cf!=null&&!StringUtil.isEmpty(cf.getStaName())){
                                            indicator.setText(cf.getStaName());
                                        }
                                    }
                                    // Listeners of this action are told a picture was deleted and
                                    // at which index, via the uploadImgFlag and picIndex extras.
                                    Intent intent = new Intent();
                                    intent.setAction("com.cyvonia.action.broadcast");
                                    intent.putExtra("uploadImgFlag", "deleteImg");
                                    intent.putExtra("picIndex", index);
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

    }
}
