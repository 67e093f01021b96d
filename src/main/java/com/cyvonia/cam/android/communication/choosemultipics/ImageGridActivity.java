/*
 * Grid screen for choosing several images from one album, backed by the application-wide image
 * list and selection map held by CAMApp. The grid adapter reports the selection count, and
 * showBtnValues turns it into enabled or disabled send and preview buttons. Send starts one
 * LiteCompressTask per selected path. compressFinishHandler gathers the results and, once every
 * selected image has reported, broadcasts them, clears the selection and closes all activities
 * registered with AppManager. Back returns the incoming position as the result, and the selection
 * map survives recreation through the saved instance state.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.PhotoCompBean;
import com.cyvonia.cam.android.communication.task.LiteCompressTask;
import com.cyvonia.cam.android.communication.util.AppManager;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;


public class ImageGridActivity extends BaseWatcherActivity{

	private GridView gridView;
	private ImageGridAdapter adapter;
	private RelativeLayout cancelLayout;
	private TextView titleText;

	private Button sendBtn;
	private Button previewBtn;
	/**
	 * Album position received in the "position" extra (-1 if absent) and handed back unchanged by
	 * gobackAction.
	 */
	private int position; 
	private List<ImageItem> dataList;
	private RelativeLayout bottomLayout;
	public final static String EXTRA_IMAGE_LIST = "imagelist";
	public final static String EXTRA_SELECT_MAP = "selectmap";
	public final static String EXTRA_BUCKET_NAME = "bucketname";
	public final static String EXTRA_PATH = "extra_path";
	public final static String EXTRA_LITE_BITMAP = "litebitmap";
	public final static String EXTRA_NEW_NAME = "extra_new_name";
	public final static String EXTRA_COMP_PHOTO_LIST = "extra_comp_photo_list";
	public final static String PICKPHOTO_FINISH_INTENT_FILTER = "pickphoto_finish_intent_filter";
	/**
	 * Compression results collected by compressFinishHandler. Their count is compared with the
	 * selection map size to tell when every task has reported.
	 */
	private ArrayList<PhotoCompBean> photoCompBeans = new ArrayList<PhotoCompBean>();

	
	private RelativeLayout titleLayout;
	private ImageView gobackImg;
	private RelativeLayout gobackLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		
		// A missing image list falls back to a fresh empty list that is not stored back in CAMApp.
		dataList = (null == CAMApp.getInstance().getImageList())?new ArrayList<ImageItem>():CAMApp.getInstance().getImageList();
		position = getIntent().getIntExtra("position", -1);
		initView();
		initLayoutSize();
		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The paths are the selection map's values. Each path gets its own task, and all
				// tasks report to compressFinishHandler.
				ArrayList<String> paths = new ArrayList<String>();
	            Collection<String> c = CAMApp.getInstance().getSelectMap()
	                    .values();
	            Iterator<String> it = c.iterator();
	            for (; it.hasNext();) {
	                paths.add(it.next());
	            }
	            for(int i = 0 ; i < paths.size() ; i ++){
	                new LiteCompressTask(compressFinishHandler).execute(paths.get(i));
	            }
			}
		});
		previewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Collection<String> c = CAMApp.getInstance().getSelectMap().values();
				Iterator<String> it = c.iterator();
				ArrayList<String> imagesurl = new ArrayList<String>();
				for (; it.hasNext();) {
					imagesurl.add(it.next());
				}
				// The preview always opens at the first selected image.
				String[] urls = new String[imagesurl.size()];
				urls = imagesurl.toArray(urls);
				imageBrower(urls);
			}
		});
		// initView has already drawn the buttons from the current map, so the restored map only
		// shows up once onResume runs updateMultiChoose.
		if(null != savedInstanceState){
		    restoreSelectMap(savedInstanceState);
		}
        // Registration lets cancelAction's finishAllActivity close this screen together with the
        // other registered activities.
        AppManager.getAppManager().addActivity(this);
	}

    private void initView() {
    	titleLayout = (RelativeLayout) findViewById(R.id.choose_pics_infolder_title);
    	cancelLayout = (RelativeLayout) findViewById(R.id.choose_pics_infolder_cancel_layout);
    	gobackLayout = (RelativeLayout) findViewById(R.id.choose_pics_infolder_title_left_layout);
    	gobackImg = (ImageView) findViewById(R.id.choose_pics_infolder_title_left_image);
    	titleText = (TextView) findViewById(R.id.choose_pics_infolder_title_text);
        String titleName = getIntent().getStringExtra(EXTRA_BUCKET_NAME);
        String title = (titleName == null? getResources().getString(R.string.commu_album):titleName);
        titleText.setText(title);
        
        bottomLayout = (RelativeLayout) findViewById(R.id.choose_muti_bottom_layout);
        sendBtn = (Button) findViewById(R.id.choose_multi_send);
        previewBtn = (Button) findViewById(R.id.choose_multi_preview);
        showBtnValues(CAMApp.getInstance().getSelectMap().size());
        
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter receives mHandler, whose message 0 shows the selection-limit toast.
        adapter = new ImageGridAdapter(ImageGridActivity.this,dataList,mHandler,gridView);
        gridView.setAdapter(adapter); 
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                showBtnValues(count);
            }
        });
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only toggles the item's isSelected flag and redraws; the selection map is not
            // updated here.
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                if(dataList.get(position).isSelected){
                    dataList.get(position).isSelected = false;
                }else{
                    dataList.get(position).isSelected = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
        cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAction();
			}
		});
        gobackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackAction();
			}
		});
    }
    private void initLayoutSize() {
    	LayoutProportion proportion = CAMApp.getInstance().getProportion();
    	titleLayout.getLayoutParams().height = proportion.titleH;
    	bottomLayout.getLayoutParams().height = proportion.titleH;
    	Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
    }
    /**
     * Launches PreviewActivity with the selected paths as "image_urls", start index 0, deletion
     * allowed and function code 4.
     */
    private void imageBrower(String[] urls) {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", 0);
		intent.putExtra("is_self_can_del", (boolean) true);
		intent.putExtra("function", 4);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of a back press triggers gobackAction; repeats and key-ups fall
        // through. Every event is still passed to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
        	gobackAction();
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Message 0 shows a short toast about the nine-image limit; other messages are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    T.showShort(ImageGridActivity.this, "最多选择9张图片");
                    break;
            }              
        }
    };
    /**
     * A zero or negative count greys out and disables both buttons. A count of 3 enables them and
     * labels send as the send text followed by "(3)".
     */
    private void showBtnValues(int size){
		if(size <= 0){
			sendBtn.setBackgroundResource(R.drawable.choose_multi_btn_disable);
			previewBtn.setBackgroundResource(R.drawable.choose_multi_btn_disable);
			sendBtn.setText(getResources().getString(R.string.commu_send));
			sendBtn.setTextColor(Color.rgb(122, 122, 122));
			previewBtn.setTextColor(Color.rgb(122, 122, 122));
			sendBtn.setClickable(false);
			previewBtn.setClickable(false);
		}else{
			sendBtn.setBackgroundResource(R.drawable.choose_multi_btn_selector);
			previewBtn.setBackgroundResource(R.drawable.choose_multi_btn_selector);
			sendBtn.setText(getResources().getString(R.string.commu_send) + "(" + size + ")");
			sendBtn.setTextColor(Color.WHITE);
			previewBtn.setTextColor(Color.WHITE);
			sendBtn.setClickable(true);
			previewBtn.setClickable(true);
		}
	}
    
    @Override
    protected void onResume() {
    	// Runs before super.onResume so the grid reflects any change made to the shared selection
    	// map while this screen was in the background.
    	updateMultiChoose();
    	super.onResume();
    }
    private void updateMultiChoose() {
    	HashMap<String, String> selectMap = CAMApp.getInstance().getSelectMap();
    	if (dataList != null && selectMap != null) {
			for (int i = 0; i < dataList.size(); i++) {
				// Selection is keyed by imagePath: an item is marked only if its path is a key of
				// the map.
				if (selectMap.containsKey(dataList.get(i).imagePath)) {
					dataList.get(i).isSelected = true;
				} else {
					dataList.get(i).isSelected = false;
				}
			}
    	}
		showBtnValues(selectMap.size());
		adapter.notifyDataSetChanged();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map is stored as a Serializable so that onCreate can hand it back to CAMApp through
        // restoreSelectMap when the activity is recreated.
        HashMap<String, String> selectMap = CAMApp.getInstance().getSelectMap();
        if(selectMap != null){
            outState.putSerializable(EXTRA_SELECT_MAP, selectMap);
        }
        super.onSaveInstanceState(outState);
    }

    private void restoreSelectMap(Bundle savedInstanceState){
        Serializable map = savedInstanceState.getSerializable(EXTRA_SELECT_MAP);
        if(map != null){
            CAMApp.getInstance().setSelectMap((HashMap<String, String>)map);
        }
    }
    private Handler compressFinishHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 carries a Bundle holding the source path, the new file name and
                    // the compressed bytes.
                    Bundle bundle = (Bundle)msg.obj;
                    String path = bundle.getString(EXTRA_PATH);
                    String newName = bundle.getString("extra_file_name");
                    byte[] bitmap = bundle.getByteArray("extra_bitmap");
                    photoCompBeans.add(new PhotoCompBean(path,newName,bitmap));
                    // Example: with 3 selected images, the third result triggers the broadcast.
                    // The list and map are then cleared and all registered activities finish.
                    if(photoCompBeans.size() == CAMApp.getInstance().getSelectMap().size()){
                        sendBroadNotifyCheckBtnStatus(photoCompBeans);
                        photoCompBeans.clear();
                        CAMApp.getInstance().getSelectMap().clear();
                        cancelAction();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    private void cancelAction(){
    	// Clears the shared selection and any pending results before finishing every activity
    	// registered in AppManager, this one included.
    	CAMApp.getInstance().getSelectMap().clear();
        photoCompBeans.clear();
        AppManager.getAppManager().finishAllActivity();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    private void gobackAction(){
        // Hands the received position back with RESULT_OK before finishing with the slide-out
        // animation.
        Intent intent = new Intent();
        intent.putExtra("position", position);
     	this.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    private void sendBroadNotifyCheckBtnStatus(ArrayList<PhotoCompBean> photoCompBeans) {
        // The list travels as a Serializable extra; receivers register for
        // PICKPHOTO_FINISH_INTENT_FILTER. A copy goes, as the caller clears its list right after.
        Intent intent = new Intent(ImageGridActivity.PICKPHOTO_FINISH_INTENT_FILTER);
        intent.putExtra(ImageGridActivity.EXTRA_COMP_PHOTO_LIST, new ArrayList<PhotoCompBean>(photoCompBeans));
        sendBroadcast(intent);
    }
}
