/*
 * Shows the pictures passed in the "datas" extra as a grid. The title comes from the "text" extra
 * and the back label from the "back" extra. onCreate reads the extras and tidies the title, then
 * initUI sizes the title bar and fills the grid, or shows the empty layout. GridAdapter builds
 * square image cells and loads each one through loadImag, which uses the app-wide ImageWorker.
 * Tapping a cell opens ShowBigPhotoActivity with the whole list and the tapped index. Both the
 * back button and the back key leave through goback.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 图片列表页面
 */
public class PicListActivity extends BaseWatcherActivity {


    private RelativeLayout baffleLayout;
    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout titeLayout;
    private TextView tv_back;
    private ImageView img_back;
    private String backText;
    /**
     * May be null when the extra is missing; initUI treats null the same as an empty list.
     */
    private ArrayList<PicInfo> pics;
    private GridView gridView;
    /**
     * onCreate strips one trailing colon from this, and initUI supplies a default when it ends up
     * empty.
     */
    private String titleText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_extermallist);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        // Only the ArrayList type is checked at this cast; the element type is not checked until
        // items are read as PicInfo.
        pics = (ArrayList<PicInfo>)intent.getSerializableExtra("datas");
        titleText = intent.getStringExtra("text");
        // Only one final character is removed, and either the ASCII or the full-width colon
        // matches, so "Photos:" becomes "Photos" and "Photos::" becomes "Photos:".
        if(!TextUtils.isEmpty(titleText)){
            try {
                String temp = titleText.substring(titleText.length()-1, titleText.length());
                if(":".equals(temp) || "：".equals(temp)){
                    titleText = titleText.substring(0, titleText.length()-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must run after the extras are read, since initUI uses backText, pics and titleText.
        initUI();
    }

    private void initUI() {
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        // The overlay starts hidden because nothing here waits on a task.
        Helper.waitingOff(baffleLayout);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.backLayout);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
             goback();
                
            }
        });
        img_back = (ImageView) findViewById(R.id.img_backicon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)){
            tv_back.setText(backText);
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        // The layout also holds a list view; it is hidden so that only the grid shows.
        listView.setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.gridView);
        
        // Title bar and back icon sizes come from the app-wide LayoutProportion rather than the
        // XML.
        ViewGroup.LayoutParams layoutParams = titeLayout.getLayoutParams();
        layoutParams.height = lp.titleH;
        ViewGroup.LayoutParams params = img_back.getLayoutParams();
        params.height = lp.title_backH;
        params.width = lp.title_backW;
        
        RelativeLayout noneLayout = (RelativeLayout) findViewById(R.id.need_dealt_none_layout);
        TextView tv_sum = (TextView) findViewById(R.id.tv_sum);
        // With 3 pictures the count label reads 共3张 and the grid is shown; null or empty shows the
        // none layout and hides the count.
        if (pics != null && pics.size() > 0) {
            tv_sum.setText("共" + pics.size() + "张");
            GridAdapter adapter = new GridAdapter(pics, this);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
        } else {
            noneLayout.setVisibility(View.VISIBLE);
            tv_sum.setVisibility(View.GONE);
        }
        // This covers a missing extra and a title that was only a colon, because ":" is trimmed to
        // "".
        if(TextUtils.isEmpty(titleText)){
            titleText = "图片";
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(titleText);
    }

    public class GridAdapter extends BaseAdapter{

        /**
         * The constructor replaces this empty list with the caller's list, so getCount reads the
         * caller's list directly.
         */
        private ArrayList<PicInfo> list = new ArrayList<PicInfo>();
        private Context mContext;

        public GridAdapter(ArrayList<PicInfo> list,Context context){
            this.list = list;
            this.mContext = context;
        }
        
        @Override
        public int getCount() {
            return list.size();
        }
        
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View conView, ViewGroup arg2) {
            ImageView iView = null;
            // A cell is built only when there is no recycled view: a gridPicW-square ImageView,
            // center-cropped, showing the placeholder until the load finishes.
            if (conView == null) {
                iView = new ImageView(mContext);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        lp.gridPicW, lp.gridPicW);
                iView.setLayoutParams(param);
                iView.setAdjustViewBounds(false);
                iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iView.setPadding(2, 2, 2, 2);
                iView.setImageResource(R.drawable.empty_photo);
            } else {
                iView = (ImageView) conView;
            }
            // Loading runs on every bind because a recycled cell may still show an earlier
            // position's image; the position goes in as the tag argument.
            loadImag(list.get(position).getUrl() , iView , position);
            // The listener is set again on each bind so that a recycled cell opens its current
            // position, not the one it was built for.
            iView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageBrower(position, list);
                }
            });
            return iView;
        }
        
        /**
         * The viewer gets every picture plus the start index, e.g. a tap on the third cell sends
         * the full list with index 2.
         */
        private void imageBrower(int position, ArrayList<PicInfo> urls) {
            Intent intent = new Intent(mContext, ShowBigPhotoActivity.class);
            intent.putExtra("image_pics", urls);
            intent.putExtra("image_index", position);
            mContext.startActivity(intent);
        }
    }

    /**
     * The worker is shared through CAMApp, so restore and all display settings are applied again
     * on every load rather than assumed; getInstance is used only when the app holds none.
     */
    private void loadImag(String url, ImageView imgView, int tag) {
        ImageWorker mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        mImageWorker.loadImage4Url(url, imgView, tag);
    }
    
    /**
     * Finishing first and then overriding the transition gives the right-slide exit.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the default handling does not finish again without the
        // slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    

}
