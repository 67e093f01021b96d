/*
 * Shows a three-page swipeable image guide and, when the user leaves it, saves a skip flag and may
 * open the main activity. onCreate builds a follow-on intent to CAMActivity only when the launch
 * intent's "mode" extra is "from_splash", copying every launch extra into it. It then builds the
 * pages and hands them, with that intent, to a pager adapter. The page-change listener keeps
 * currentIndex, which onTouch reads. A back press, or a leftward drag of more than 80 pixels on
 * the last page, saves "isskipguide" as "true", starts the follow-on intent if there is one, and
 * finishes.
 */
package com.cyvonia.cam.android.phone.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.adapter.ViewPagerAdapter;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * InitPagerListByPic reads res[0] through res[pageCount - 1], so this array needs at least
	 * pageCount entries.
	 */
	private final static int[] pics = {R.drawable.yindao1, R.drawable.yindao2, R.drawable.yindao3};
	/**
	 * Bounds every page-building loop and the range check in setCurView, while onTouch separately
	 * treats index 2 as the last page.
	 */
	private final static int pageCount = 3;
	private final static int notSelectDotDrawableID = R.drawable.dark_dot;			// 未选中状态的点的ID
	private final static int selectDotDrawableID = R.drawable.white_dot; 		// 选中状态的点的ID
	private final static boolean isSetSlipToCAMApp = true;
	
	/**
	 * Starts at 0, is set by onPageSelected, and is read by onTouch to detect the last page.
	 */
	private int currentIndex;
	private ImageView[] dots;
	
	private ViewPager mPager;
	private ViewGroup main;
	

	/**
	 * Stays null unless the activity was opened with mode "from_splash"; when it is null, leaving
	 * the guide only finishes this activity.
	 */
	private Intent nextIntent;
	

	private int lastValue = -1;
	/**
	 * X coordinate of the last ACTION_DOWN, the origin against which ACTION_MOVE distances are
	 * measured.
	 */
	private int lastX = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		CheckHitUtil.initSystemBar4Spalsh(this);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);
		main = (ViewGroup)getLayoutInflater().inflate(R.layout.guide_pager_layout, null);

		Intent intent = getIntent();
		String mode = intent.getStringExtra("mode");
		if ("from_splash".equals(mode)){
			nextIntent = new Intent();
			nextIntent.setClass(this, CAMActivity.class);
			// Copies all extras from the launch intent, so CAMActivity receives the same data the
			// splash path supplied.
			nextIntent.putExtras(intent);
		}
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		int height = display.getHeight();
		this.setContentView(main);
		// The top margin is a fifth of the display height; for example, a height of 1920 gives
		// 384.
		InitViewPager(pics, true, height/5);
	}

	
/**
 * 向ViewPager中添加相应的值
 */
	private void InitViewPager(int[] res, boolean isByPic, int topMargin)   
    {   
		// isByPic chooses whether res holds drawable ids to decode into bitmaps or layout ids to
		// inflate.
		mPager = (ViewPager)main.findViewById(R.id.guide_view_pager);
		if(isByPic){
			mPager.setAdapter(new ViewPagerAdapter(InitPagerListByPic(res, topMargin), nextIntent, this));   
		}else{
			mPager.setAdapter(new ViewPagerAdapter(InitPagerListByLayout(res), nextIntent, this));
		}
		mPager.setCurrentItem(0);
		// onTouch always returns false, so the pager still handles the same events and swipes
		// normally.
		mPager.setOnTouchListener(this);
		mPager.setOnPageChangeListener(new GuideOnPageChangeListener());
    }   
	
	
	private List<View> InitPagerListByPic(int[] res, int topMargin){
		List<View> pageViews = new ArrayList<View>();
		
		// Each page is a full-size RelativeLayout holding one image.
		for (int i = 0; i < pageCount; i++){
        	RelativeLayout pageView = new RelativeLayout(this);
        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	pageView.setLayoutParams(layoutParams);
			ImageView mImage =  new ImageView(this);
			mImage.setImageBitmap(getBitmap(res[i]));
        	//设置ImageView对象布局
			mImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	// FIT_XY stretches the bitmap to fill the page and ignores its aspect ratio.
        	mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        	//将ImageView加入到页面布局中
        	pageView.addView(mImage);
        	pageViews.add(pageView);
		}
		
		return pageViews;
	}
	/**
	 * xml加载pager页
	 */
	private List<View> InitPagerListByLayout(int[] res){
		List<View> pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < pageCount; i++){
			View pageView = inflater.inflate(res[i], null);
			pageViews.add(pageView);
		}
		
		return pageViews;
	}
	
	/**
	 * Takes the first pageCount views unchanged, so res must hold at least that many.
	 */
	private List<View> InitPagerListByViews(View[] res){
		List<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++){
			pageViews.add(res[i]);
		}
		
		return pageViews;
	}
		
	private Bitmap getBitmap(int id){
		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        return BitmapFactory.decodeStream(getResources().openRawResource(id),null,opt);
	}
	
    /**
     * 设置当前页的索引
     */
    private void setCurView(int position)   
    {   
        // Out-of-range positions are ignored rather than clamped.
        if (position < 0 || position >= pageCount)
        {   
            return;   
        }
        mPager.setCurrentItem(position);
        
    }   
    

    /**
     * 页面跳转
     */
    @Override
	public void onClick(View v) {   
        
    	// The clicked view's tag must be an Integer; a missing tag makes the unboxing in
    	// setCurView throw.
    	Integer index = (Integer) v.getTag();
    	
    	setCurView(index);   
     }   
    
    
    /**
     * 当前页面改变监听事件
     */
    public class GuideOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageSelected(int position)
		{
            // Keeps currentIndex in step with the visible page, which the last-page swipe check
            // relies on.
            currentIndex = position;
		}
        
        /**
         * 当前页面滑动时的事件
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)   
        {   
        	//记下最后滑动的页面位置
        	lastValue = arg0;
        }   

        /**
         * 当前页面状态改变时的事件
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        	
        }   
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Checking for a repeat count of 0 makes a held back key act only once; super.onKeyDown
		// still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			
			new PropertiesConfig().saveProperty(this, "isskipguide", "true");
			if (nextIntent != null) {
				startActivity(nextIntent);
			}
			
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
			{
				lastX = (int) event.getX();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// For example, a press at x=600 followed by a move to x=500 gives 100, which
				// exceeds 80; on index 2 this exits, while on earlier pages the pager simply turns
				// the page.
				if((lastX - event.getX()) > 80 && currentIndex == 2){
					new PropertiesConfig().saveProperty(this, "isskipguide", "true");
					if (nextIntent != null) {
						startActivity(nextIntent);
					}
					// This is called after startActivity so the transition applies to the switch
					// to the next screen.
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
					finish();
				}
				break;
			}
			
		}
		
		return false;
	}
	
}
