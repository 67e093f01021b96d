/*
 * Builds JSON POST requests for cloud disk file operations and hands each one to a task object,
 * passing the caller's Handler through for results. Two overloads send a list of ids and an
 * operation type code to the DiskOperate path: one is tied to a single file in a chat message, the
 * other to a batch of files. The third overload saves a chat file into the cloud disk through the
 * DiskAddFile path on the shared cached pool. Errors while building a request are caught here; the
 * first two overloads log them and show a toast named after the operation, while the third only
 * logs.
 */
package com.cyvonia.cam.android.communication.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.task.CloudShareTask;
import com.cyvonia.cam.android.communication.task.MsgFileSave2CloudDiskTask;
import com.cyvonia.cam.android.communication.task.ShareFilesTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云盘文件的存储、共享与删除请求
 */
public class RequestCloudShare {

	/**文件的相关操作
	 * @param handler 不返回结果的传null
	 */
	public static void post(Context context,ChatMessage chatMessage,FileBean fileBean,ArrayList<String> ids,int type,Handler handler){
		// Everything up to execute sits inside the try, so a JSON or encoding error stops the
		// request before the task starts.
		try {
			CloudShareTask task = new CloudShareTask(context,handler,null,fileBean,type);
			task.setChatMsg(chatMessage);
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskOperate));
			JSONObject json = new JSONObject();
			json.put("ids", getIdsArray(ids));
			json.put("type", type);
			request.setEntity(new StringEntity(json.toString(),"utf-8"));
			task.execute(new HttpJson(request));
		} catch (Exception e) {
			CAMLog.e("respone cloud share post", e.toString());
            T.showShort(CAMApp.getInstance(), "请求" + getFunction(type) + "上传链接出错");
		}
	}
	
	/**文件的相关操作
	 */
	public static void post(ArrayList<FileBean> fileBeans,ArrayList<String> ids,int type,Handler handler){
		try {
			// Unlike the overload above, this task gets the application object as its context, the
			// whole file list and the ids, but not the type code; the type reaches only the
			// request body.
			ShareFilesTask task = new ShareFilesTask(CAMApp.getInstance(),handler,null,fileBeans,ids);
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskOperate));
			JSONObject json = new JSONObject();
			json.put("ids", getIdsArray(ids));
			json.put("type", type);
			request.setEntity(new StringEntity(json.toString(),"utf-8"));
			task.execute(new HttpJson(request));
		} catch (Exception e) {
			CAMLog.e("respone cloud share post", e.toString());
            T.showShort(CAMApp.getInstance(), "请求" + getFunction(type) + "上传链接出错");
		}
	}
	
	/**
	 * 将聊天中的文件存到我的云盘根目录
	 */
	public static void post(Context context,ChatMessage chatMessage,FileBean fileBean,Handler handler){
		// A null file short-circuits to the handler with what set to 101 and a text reason, and no
		// request is sent.
		if(fileBean == null){
			Message msg = new Message();
			msg.what = 101;
			msg.obj = "文件对象为空";
			handler.sendMessage(msg);
		}else{
			try {
				MsgFileSave2CloudDiskTask task = new MsgFileSave2CloudDiskTask(context,handler,null,fileBean);
				task.setChatMessage(chatMessage);
				HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskAddFile));
				JSONObject json = new JSONObject();
				json.put("ossid", fileBean.getOssid());
				json.put("name", fileBean.getName());
				json.put("parent", "00000000000000000000000000000000");
				CAMLog.e("respone cloud share post", json.toString());
				request.setEntity(new StringEntity(json.toString(),"utf-8"));
				// This overload runs its task on the unbounded pool from ThreadUtilUnlimited
				// instead of using plain execute.
				task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(request));
			} catch (Exception e) {
				CAMLog.e("respone cloud share post", e.toString());
			}
		}
		
	}
	
	
	/**
	 * Copies the ids into a JSONArray in their list order; a null or empty list yields an empty
	 * array, so the ids key is still sent.
	 */
	private static JSONArray getIdsArray(ArrayList<String> ids){
		JSONArray array = new JSONArray();
		if(ids != null && ids.size() > 0){
			for(int i=0;i<ids.size();i++){
				array.put(ids.get(i));
			}
		}
		return array;
	}
	
	
	/**
	 * Maps the operation code to the Chinese label used in the failure toast: 0 save to my cloud
	 * disk, 1 save to my share, 2 delete from my cloud disk, 3 share my cloud disk, 4 cancel file
	 * sharing. Any other code gives an empty label, so type 2 shows 请求从我的云盘删除上传链接出错 and type 9
	 * shows 请求上传链接出错.
	 */
	private static String getFunction(int type){
		String function = "";
		switch (type) {
		case 0:
			function = "存到我的云盘";
			break;
		case 1:
			function = "存到我的共享";
			break;
		case 2:
			function = "从我的云盘删除";
			break;
		case 3:
			function = "共享我的云盘";
			break;
		case 4:
			function = "取消文件共享";
			break;
		default:
			break;
		}
		return function;
	}
	
	
}
