/*
 * Shows a list of files handed in through the intent and keeps each entry's download state in step
 * with a per-tenant file database and with download progress broadcasts. In onCreate,
 * initFileStatus runs before initUI, so the adapter is built on beans that already carry their
 * stored status. When the adapter asks for a file, the activity starts ExternalFileDownloadService
 * with that one file. The service's progress broadcasts reach DownReceiver, which finds the bean
 * with the same URL, updates it and redraws the list. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.needdealt.adapter.FileListAdapter;
import com.cyvonia.cam.android.needdealt.db.ExternalFileDbHelper;
import com.cyvonia.cam.android.needdealt.utils.ExternalFileDownloadService;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件列表
 */
public class FileListActivity extends BaseWatcherActivity {

	private CAMApp app;// 程序入口
	private RelativeLayout baffleLayout, titeLayout;// 默认布局
	private ImageView img_back;
	private TextView tv_back;
	private LayoutProportion lp;
	private String backText, titleText;

	private ListView listView;

	private FileListAdapter fileAdapter;

	private ArrayList<FileBean> fileBeans;

	/**
	 * Only broadcasts sent with exactly this action reach DownReceiver.
	 */
	private IntentFilter downFilter = new IntentFilter("file_progress_intent_filter");
	private DownReceiver downReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_extermallist);

		app = CAMApp.getInstance();
		lp = app.getProportion();

		Intent intent = getIntent();
		backText = intent.getStringExtra("back");
		fileBeans=(ArrayList<FileBean>)intent.getSerializableExtra("datas");
		// This must run before initUI, so the adapter shows stored statuses from the first draw.
		initFileStatus(fileBeans);
		
		titleText = intent.getStringExtra("text");
		if (!TextUtils.isEmpty(titleText)) {
			try {
				// Reads only the last character, which is safe because the empty check above
				// guarantees at least one; for example "附件：" becomes "附件".
				String endStr = titleText.substring(titleText.length() - 1, titleText.length());
				if (":".equals(endStr) || "：".equals(endStr)) {
					titleText = titleText.substring(0, titleText.length() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		initUI();
		registReceiver();
	}

	private void initUI() {
		View progress = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) progress.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
		baffleLayout.addView(progress);
		Helper.waitingOff(baffleLayout);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_sum.setVisibility(View.GONE);

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.img_backicon);
		tv_back = (TextView) findViewById(R.id.tv_back);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}

		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		// With a null or empty list no adapter is made and fileAdapter stays null, which is why
		// DownReceiver checks it before refreshing.
		if (fileBeans != null && fileBeans.size() > 0) {
			fileAdapter = new FileListAdapter(this, fileBeans);
	        fileAdapter.setRecentCallBack(new FileListAdapter.RecentCallBack() {
				@Override
				public void onListenSeleFiles(HashMap<String, FileBean> selectedFiles) {
					
				}

				@Override
				public void onListenFileSize(int position) {
				}

				@Override
				public void onListenDownloadingFile(FileBean fileBean) {
					if (fileBean != null && !TextUtils.isEmpty(fileBean.getUrl())) {
						Intent intent = new Intent(FileListActivity.this, ExternalFileDownloadService.class);
						ArrayList<FileBean> waitDwonfiles = new ArrayList<>();
						// Falls back to the URL as the runnable id, so a bean without one still
						// has an id when it reaches the service.
						if (StringUtil.isEmpty(fileBean.getRunnableId())) {
							fileBean.setRunnableId(fileBean.getUrl());
						}
						waitDwonfiles.add(fileBean);
						// The service always receives a one-element list here, together with the
						// download type 1100.
						intent.putExtra("waitDownloadFile", waitDwonfiles);
						intent.putExtra("downType", 1100);
						FileListActivity.this.startService(intent);
					}
				}
			});
	        
			listView.setAdapter(fileAdapter);
			listView.setVisibility(View.VISIBLE);
		}

		// Sizes come from the app-wide proportion object, so the title bar matches the other
		// screens.
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		if (TextUtils.isEmpty(titleText)) {
			titleText = "文件";
		}
		((TextView) findViewById(R.id.tv_title)).setText(titleText);
	}

	private void registReceiver() {
        // The null check makes repeated calls register only once, and onDestroy relies on the same
        // field to know whether to unregister.
        if (downReceiver == null) {
        	downReceiver = new DownReceiver();
            registerReceiver(downReceiver, downFilter);
        }
    }
	
	/**
	 * For each bean with a non-empty URL, looks up a stored record by that URL. If there is none,
	 * the bean is saved; if there is one, its status is copied onto the bean, so earlier downloads
	 * show their state. Beans without a URL are left untouched.
	 */
	private void initFileStatus(ArrayList<FileBean> fileBeans) {
		if (fileBeans == null) {
			return;
		}
		for (int i = 0; i < fileBeans.size(); i++) {
			FileBean fileBean = fileBeans.get(i);
			ExternalFileDbHelper dbHelper = CAMApp.getInstance().getExternalDbHelper(CAMApp.getInstance().getTenant());
			if(!TextUtils.isEmpty(fileBean.getUrl())){
				FileBean tempBean = dbHelper.getFileByUrl(fileBean.getUrl());
				if (tempBean == null) {
					dbHelper.replaceFile(fileBean);
				} else {
					fileBean.setStatus(tempBean.getStatus());
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when registration happened, since unregistering an unknown receiver
		// throws.
		if(downReceiver!=null){
			unregisterReceiver(downReceiver);
		}
	};
	
	// 返回
	private void goback() {
		finish();
		// Runs after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The key is consumed here, so the back key and the back button close with the same
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
	
	private class DownReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a bean, or arriving when the list is empty, are ignored.
			FileBean fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
			if (fileBean == null) {
				return;
			}
			if (fileBeans == null || fileBeans.size() <= 0) {
				return;
			}

			// Matches by URL and stops at the first match, copying its status and progress; the
			// whole list is then redrawn even if nothing matched.
			for (int i = 0; i < fileBeans.size(); i++) {
				FileBean bean = fileBeans.get(i);
				if (!TextUtils.isEmpty(bean.getUrl()) && bean.getUrl().equals(fileBean.getUrl())) {
					bean.setStatus(fileBean.getStatus());
					bean.setProgress(fileBean.getProgress());
					break;
				}
			}
			if (fileAdapter != null) {
				fileAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
}
