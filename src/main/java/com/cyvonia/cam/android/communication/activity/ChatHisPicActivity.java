/*
 * Shows every picture exchanged in one conversation as a list of date groups, and lets the user
 * pick several pictures and copy them to the chat-picture save folder. onCreate takes the
 * conversation from the "extra_data" extra and runs initView before initData, because initData
 * writes to the views that initView looks up. initData reads the pictures from the tenant's
 * message database, sorts them newest first, and splits them into groups for the adapter. The
 * adapter reports taps through adapterHandler, which either updates selectPicInfos or opens
 * PreviewActivity. The bottom bar's click then passes selectPicInfos to savePic.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.ChatHisPicAdapter;
import com.cyvonia.cam.android.communication.bean.ChatHisPicBean;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.choosemultipics.PreviewActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 聊天图片信息
 * 
 */
public class ChatHisPicActivity extends BaseWatcherActivity{
	/**
	 * Receives the group beans in initData; row taps come back through adapterHandler.
	 */
	private ListView listView;
	
	private RelativeLayout baffleLayout;
	private CAMApp app;
	private ChatHisPicAdapter adapter;
	private ChatMessage assignChatMessage;
	private RelativeLayout nodataLayout;
	/**
     * 列表数据
     */
    private ArrayList<ChatHisPicBean> list = new ArrayList<ChatHisPicBean>();
    /**
     * 原始数据
     */
    private ArrayList<PicInfo> picInfos;
    /**
     * 被选中的数据
     */
    private ArrayList<PicInfo> selectPicInfos = new ArrayList<PicInfo>();
    /**
     * Shown only while selectPicInfos is non-empty; a click saves the selection and then leaves
     * multi-select mode.
     */
    private RelativeLayout bottomLay;//底部选择栏，含保存到本地；
    /**
     * Its text, "选择" or "取消", is the only record of whether multi-select is on.
     */
    private TextView chooseTv;//选择按钮，点击进入可多选状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathispic);
		app = CAMApp.getInstance();
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra("extra_data");
		initView();
		initData();
	}
	
	private void initData() {
		// The baffle overlay with its progress bar covers the list while the groups are built, and
		// is hidden on every exit path.
		baffleLayout.setVisibility(View.VISIBLE);
		picInfos = CAMApp.getInstance()
				.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.getPicInfos4HisPic(assignChatMessage.getUserId(), assignChatMessage.getReceiveType());
		// With no pictures the method returns here, so chooseTv never gets a click listener and
		// the adapter is never set.
		if (picInfos.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
			baffleLayout.setVisibility(View.GONE);
			return;
		}

		//排序
		sort(picInfos);
		//分组
		list.clear();
		// The cursor i is shared by all three grouping stages; each stage resumes at the first
		// entry the previous stage rejected.
		int i = 0;
		//第1组：本周
		ChatHisPicBean bean1 = new ChatHisPicBean();
		bean1.titleStr = "本周";
		ArrayList<PicInfo> tmplist4group = new ArrayList<PicInfo>();
		for(; i<picInfos.size(); i++){
			PicInfo picInfo = picInfos.get(i);
			int type = Helper.getType4DateDelta(new Date(picInfo.sendTime),CAMApp.getServerTime());
			if (type == 7 || type == 1) {
				// Entries arrive newest first, so inserting at index 0 leaves each group oldest
				// first.
				tmplist4group.add(0, picInfo);
			} else {
				// Stops at the first entry with any other delta type, because sorting keeps later
				// entries from matching again.
				break;
			}
		}
		bean1.picInfos = (tmplist4group);
		//第2组：本月
		ChatHisPicBean bean2 = new ChatHisPicBean();
		bean2.titleStr = "本月";
		tmplist4group = new ArrayList<PicInfo>();
		for(; i<picInfos.size(); i++){
			PicInfo picInfo = picInfos.get(i);
			// This stage, and the loops after it, compare each entry with the server time again,
			// one call per entry.
			if (Helper.getType4DateDelta(new Date(picInfo.sendTime),CAMApp.getServerTime()) == 6) {
				tmplist4group.add(0, picInfo);
			} else {
				break;
			}
		}
		bean2.picInfos = (tmplist4group);
		//第3组：以后，按年月分组
		if (i < picInfos.size()) {
			boolean hasNext = true;
			while(hasNext){
				// The newest remaining entry starts the group; its year-month gives the title, and
				// its date is the reference for the comparisons below.
				PicInfo picInfoStandard = picInfos.get(i);
				i++;
				
				ChatHisPicBean bean = new ChatHisPicBean();
				Date date = new Date(picInfoStandard.sendTime);
				String strYearMonth = DateFormatUtil.SHORT_FORMATE_YEAER_MONTH.format(date);
				bean.titleStr = strYearMonth;
				tmplist4group = new ArrayList<PicInfo>();
				tmplist4group.add(picInfoStandard);

				// Example: if the remaining send times fall in March, March and February, the two
				// March entries form one group, and February fails the type check, so i becomes
				// its index and it starts the next group.
				for(int j = i; j<picInfos.size(); j++){
					PicInfo picInfo = picInfos.get(j);
					int type = Helper.getType4DateDelta(new Date(picInfo.sendTime),date);
					if (type != 6 && type != 1 && type != 2 && type != 7) {
						//不属于当前组，从这一条开始新建一组
						i = j;
						break;
					}
					tmplist4group.add(0, picInfo);
					//最后一条的时候跳出外部循环
					if(j == picInfos.size() - 1){
						hasNext = false;
						break;
					}
				}
				// Covers the case where the reference entry was the last one, so the inner loop
				// never ran.
				if (i >= picInfos.size()) {
					hasNext = false;
				}
				
				bean.picInfos = (tmplist4group);
				if (bean.picInfos.size() > 0) {
					list.add(bean);
				}
			}
		}

		// The year-month groups are appended in the order found, with 本月 and then 本周 placed after
		// them.
		if (bean2.picInfos.size() > 0) {
			list.add(bean2);
		}
		if (bean1.picInfos.size() > 0) {
			list.add(bean1);
		}
		adapter = new ChatHisPicAdapter(this, list, adapterHandler);
		listView.setAdapter(adapter);
		
		chooseTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if ("取消".equals(chooseTv.getText().toString())) {
					chooseTv.setText("选择");
					//隐藏checkBox
					adapter.setInMultiSelect(false);
					bottomLay.setVisibility(View.GONE);
					// Cancelling clears the isSelected flags on every picture as well as the
					// selection list, so the next multi-select starts empty.
					for (PicInfo picInfo : picInfos) {
						picInfo.isSelected = false;
					}
					selectPicInfos.clear();
				}else {
					chooseTv.setText("取消");
					//显示checkBox
					adapter.setInMultiSelect(true);
				}
				
			}
		});
		// Reversed after the groups are built, so picInfos ends up oldest first; MSG_GOBIGPIC
		// takes its indexOf position from this order and sends the same list to PreviewActivity.
		Collections.reverse(picInfos);
		baffleLayout.setVisibility(View.GONE);
	}
	
	public static final int MSG_CHOOSE = 101;
	public static final int MSG_GOBIGPIC = 102;
	/**
     * 适配器事件处理Handler：选择图片、查看大图
     */
    private Handler adapterHandler = new Handler(new Handler.Callback(){
    	// 定义一个接口Callback，返回的是一个布尔值，所以在处理消息后我们要给一个返回值，返回值为true，则表示该消息在这里被消费了，
    	// 就不会再给其他handle或callback执行了，如果false，则会继续执行
        @Override
        public boolean handleMessage(Message msg) {
        	// Both message types carry the tapped PicInfo in msg.obj.
        	PicInfo bean = (PicInfo)msg.obj;
			switch (msg.what) {
			case MSG_CHOOSE:
				// isSelected is read as the picture's new state, so the list follows whatever flag
				// the adapter has set.
				if(bean.isSelected)
				{
					selectPicInfos.add(bean);
				}
				else
				{
					selectPicInfos.remove(bean);
				}
				if (selectPicInfos.size()>0) {
					bottomLay.setVisibility(View.VISIBLE);
				}else {
					bottomLay.setVisibility(View.GONE);
				}
				break;
			case MSG_GOBIGPIC:
				
				// The index refers to the reversed, oldest-first picInfos, the same list passed as
				// "image_urls".
				int index = picInfos.indexOf(bean);
				Intent intent = new Intent(ChatHisPicActivity.this, PreviewActivity.class);
				intent.putExtra("image_urls", picInfos);
				intent.putExtra("image_index", index);
				intent.putExtra("is_self_can_del", false);
				intent.putExtra("function", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });
    
	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        LayoutProportion lp = CAMApp.getInstance().getProportion();
        titleLayout.getLayoutParams().height = lp.titleH;
        ImageView backImg = (ImageView)findViewById(R.id.back_list_img);
        TextView backTv = (TextView) findViewById(R.id.tv_back);
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
        backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
        // An optional "back" extra replaces the label beside the back arrow.
        String intentBackText = getIntent().getStringExtra("back");
        if (!TextUtils.isEmpty(intentBackText)) {
			backTv.setText(intentBackText);
		}
        
        
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		// The inflated baffle_plate is added to baffleLayout, so showing or hiding baffleLayout
		// shows or hides the progress overlay.
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffle = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar pg = (ProgressBar) baffle.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pg);
		baffleLayout.addView(baffle);
		
		chooseTv = (TextView) findViewById(R.id.chooseTv);
		listView = (ListView)findViewById(R.id.listview);
		listView.setDividerHeight(0);
		
		bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
		bottomLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePic();
				// Clicking chooseTv here runs its cancel branch, which clears the selection and
				// hides this bar.
				chooseTv.performClick();
			}
		});
		
		nodataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		ImageView nodataImg = (ImageView) findViewById(R.id.nodataImg);
		// Example: with a titleH of 48 px, the empty-state image is 120 by 120 px.
		Helper.setHeightAndWidth(nodataImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key to goback so it leaves with the same slide animation as the title's
		// back button, and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goback(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void savePic() {
		if (selectPicInfos == null || selectPicInfos.size()<=0) {
			T.showLong(CAMApp.getInstance(), "未选择图片");
			return;
		}
		boolean isSaveFlag = false;
		boolean isNoFoundFlag = false;
		for (int i = 0; i < selectPicInfos.size(); i++) {
			PicInfo picInfo = selectPicInfos.get(i);
			if (picInfo != null) {
				// Looks first for an "original_" copy in root path 4, and falls back to the plain
				// name when that file is missing.
				String originalPath = ImageDetailFragment.getRootPath(4) + File.separator + "original_" + ImageDetailFragment.getPicname(4, picInfo.getPicName());
				File originalFile = new File(originalPath);
				// Despite its name, suffix is the full destination path in the save folder and is
				// passed as destPath.
				String suffix = FileUtils.getDirectShowSuffix(FileUtils.getSaveChatPicPathDir() + File.separator + picInfo.getPicName()); 
				if (originalFile.exists()) {
					savePic(originalPath, suffix);
					isSaveFlag = true;
				}else {
					originalPath = ImageDetailFragment.getRootPath(4) + File.separator + ImageDetailFragment.getPicname(4, picInfo.getPicName());
					originalFile = new File(originalPath);
					if (originalFile.exists()) {
						savePic(originalPath, suffix);
						isSaveFlag = true;
					}else {
						isNoFoundFlag = true;
					}
				}
			}
		}
		
		// Example: one picture found and one missing gives "部分图片未找到，图片成功保存到路径" followed by the
		// save folder.
		String toastStr = "";
		if (isNoFoundFlag) {
			toastStr = "部分图片未找到";
		}
		if (isSaveFlag) {
			if (!TextUtils.isEmpty(toastStr)) {
				toastStr = toastStr + "，";
			}
			toastStr = toastStr + "图片成功保存到路径" + FileUtils.getSaveChatPicPathDir();
		}
		
		T.showLong(CAMApp.getInstance(), toastStr);
		
	}
	
	private void savePic(String sourcePath, String destPath) {
		// The media-scanner broadcast names the destination file, so the gallery indexes the copy.
		FileUtils.copyFile(sourcePath, destPath);
		noticeScanFile(new File(destPath));
	}
	
	private void noticeScanFile(File file) {
		try {
			// Any Throwable from building or sending the broadcast is printed and ignored, so the
			// copy still counts as saved.
			Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
			i.setData(Uri.fromFile(file));
			sendBroadcast(i);
		} catch (Throwable e) {
			// 保存图片，更新图片库没有成功
			e.printStackTrace();
		}
	}
	
	public static void sort(List<PicInfo> picinfos) {
		// Sorts newest first with nulls placed last; example: send times 100, 300, 200 become 300,
		// 200, 100, and equal times compare as 0.
		Collections.sort(picinfos, new Comparator<PicInfo>() {
    		//按照发送时间，降序排列
			@Override
			public int compare(PicInfo o1, PicInfo o2) {
				if (o1 == null && o2 == null)
					return 0;

				if (o1 == null)
					return 1;
				if (o2 == null)
					return -1;

				int ret = 0;
				if (o1.sendTime > o2.sendTime)
					ret = -1;
				else if (o1.sendTime < o2.sendTime)
					ret = 1;
				return ret;
			}
		});
	}
	
}
