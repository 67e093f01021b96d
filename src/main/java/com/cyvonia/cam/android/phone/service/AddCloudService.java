/*
 * Adds files to the cloud disk. Each start hands in a list of FileBean objects, and for each one a
 * SaveCloudByOssidTask posts its ossid and name to the DiskAddFile path. Replies arrive on
 * saveCloudHandler, which broadcasts success on the file progress action and shows a toast. The
 * handler also counts down postSize and stops the service when it reaches zero.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.SaveCloudByOssidTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddCloudService extends Service {
	public static final String TAG = "respone AddCloudService";
	/**
	 * Number of add requests still awaiting a reply, summed over all starts. For example, starts
	 * with 2 and 3 files give 5, and the service stops after the fifth handler message.
	 */
	private int postSize  = 0;
	private Intent uploadProgressIntent = new Intent(
			"file_progress_intent_filter");

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		@SuppressWarnings("unchecked")
		ArrayList<FileBean> waitUploadList = (ArrayList<FileBean>) intent
				.getSerializableExtra("waitUploadFile");
		// With no list there is nothing to count, so the service stays started without scheduling
		// any work.
		if (waitUploadList == null) {
			return START_REDELIVER_INTENT;
		}
		if (waitUploadList.size() > 0) {
			postSize = postSize + waitUploadList.size() ;
			for (int i = 0; i < waitUploadList.size(); i++) {
				FileBean startFileBean = waitUploadList.get(i);
				if (startFileBean != null) {
					SaveCloudByOssidTask mSaveCloudByOssidTask = new SaveCloudByOssidTask(
							CAMApp.getInstance(), saveCloudHandler, null,
							startFileBean);
					HttpPost request = new HttpPost(CAMApp.getInstance()
							.getRequestUrl().req(RequestURL.Path.DiskAddFile));
					JSONObject json = new JSONObject();
					try {
						json.put("ossid", startFileBean.getOssid());
						json.put("name", startFileBean.getName());
						json.put("parent", "00000000000000000000000000000000");
						StringEntity a = new StringEntity(json.toString(),
								"utf-8");
						request.setEntity(a);
						// Each file gets its own task and request, so an exception while building
						// one request skips only that file; the exception is only printed.
						mSaveCloudByOssidTask.execute(new HttpJson[] { new HttpJson(request)});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return START_REDELIVER_INTENT;
	}

	private void sendAddFileUploadBroad(FileBean fileBean, String fileId) {
		// The same Intent object is reused for every broadcast, so each call overwrites the extras
		// of the previous one.
		uploadProgressIntent.putExtra("extra_file_bean", fileBean);
		uploadProgressIntent.putExtra("fileid", fileId);
		uploadProgressIntent.putExtra("extra_is_need_add", true);
		uploadProgressIntent.putExtra("broadcast_direction", 0);
		sendBroadcast(uploadProgressIntent);
	}
	
	private Handler saveCloudHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				if (msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					FileBean fileBean = (FileBean) bundle.getSerializable("extra_file_bean");
					String fileId = bundle.getString("fileid");
					sendAddFileUploadBroad(fileBean, fileId);
					if(null!=fileBean&&!StringUtil.isEmpty(fileBean.getName()))
						T.showShort(CAMApp.getInstance(), fileBean.getName()+"成功上传到云盘");
				}
			}
			// Every message counts down, whatever its what code, so failed replies also bring the
			// service closer to stopping.
			postSize--;
			if(postSize ==0){
				stopSelf();
			}
			super.handleMessage(msg);
		}
	};

}
