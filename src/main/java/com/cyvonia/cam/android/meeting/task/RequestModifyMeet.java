/*
 * Builds the JSON body for a modify-meeting request from a MeetingBean and its member list, posts
 * it to the ModifyMeeting path, and runs it through a ModifyMeetTask that receives the caller's
 * Handler. Besides the plain meeting fields, the body always carries a picture object and a
 * document object, each with optional add and delete arrays. Entries without a record id count as
 * new and are described by MD5 and size, or, for documents only, by an oss id. Entries on the
 * delete lists are sent by id only if they have a record id. Any exception while building or
 * starting the request is caught here and not rethrown.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestModifyMeet {

	public static void post(Context context, MeetingBean meetBean,
			ArrayList<MeetMember> meetMemberList, Handler handler) {
		try {
			ModifyMeetTask task = new ModifyMeetTask(context, handler, null,
					meetBean, meetMemberList);
			String uri = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ModifyMeeting);
			HttpPost post = new HttpPost(uri);
			JSONObject body = new JSONObject();
			// 会议id
			body.put("meetingid", meetBean.getId());
			// 主题
			body.put("theme", meetBean.getTheme());
			// 地点
			body.put("place", meetBean.getPlace());
			// 开始时间
			body.put("starttime", meetBean.getStarttime());
			// 结束时间
			body.put("finishtime", meetBean.getFinishtime());
			// 优先级
			body.put("priority", meetBean.getPriority());
			// 签到
			body.put("check",
					MeetCheckUtil.toCheckJSON(meetBean.getCheck(),
							meetBean.getStarttime()));
			// 提醒类型
			body.put("remindtime", meetBean.getRemindtime());
			// 主持人
			body.put("convener", meetBean.getConvener());
			// 与会人
			body.put("members", GetAttdsCCsUtil.getMembersArray(meetMemberList));
			// 内容
			if (!StringUtil.isEmpty(meetBean.getContent())) {
				// content is omitted entirely when StringUtil.isEmpty reports it empty, rather
				// than being sent as a blank value.
				body.put("content", meetBean.getContent());
			}
			// 图片
			JSONObject picture = new JSONObject();
			// Only new pictures go into addpictures: a PicInfo with a null or empty record id is
			// treated as not yet on the server.
			if (meetBean.getPicList() != null
					&& meetBean.getPicList().size() > 0) {
				JSONArray addPictures = new JSONArray();
				for (int i = 0; i < meetBean.getPicList().size(); i++) {
					PicInfo picInfo = meetBean.getPicList().get(i);
					if (picInfo.getRecordId() == null
							|| picInfo.getRecordId().equals("")) {
						// 这种是新添加的图片
						String path = picInfo.getPath();
						File f = new File(path);
						JSONObject pictureInfo = new JSONObject();
						// A new picture whose local file no longer exists is skipped without
						// notice, so it never appears in the request.
						if (f.exists()) {
							String md5 = MD5.fileToMD5(path);
							long sizes = FileUtil.getFileSizes(path);
							pictureInfo.put("md5", md5);
							pictureInfo.put("size", sizes);
							addPictures.put(pictureInfo);
						}
					}
				}
				// Empty arrays are left out, so picture can end up as an empty object when nothing
				// was added or removed.
				if (addPictures.length() > 0) {
					picture.put("addpictures", addPictures);
				}
			}
			if (meetBean.getDelPicList() != null
					&& meetBean.getDelPicList().size() > 0) {
				JSONArray delPictures = new JSONArray();
				for (int i = 0; i < meetBean.getDelPicList().size(); i++) {
					PicInfo picInfo = meetBean.getDelPicList().get(i);
					// Deletions work the other way round: only pictures with a record id are sent,
					// identified by getFileId, and deleted pictures without one are ignored.
					if (picInfo.getRecordId() != null
							&& !picInfo.getRecordId().equals("")) {
						// 这种是网络请求回来的图片
						delPictures.put(picInfo.getFileId());
					}
				}
				if (delPictures.length() > 0) {
					picture.put("deletepictures", delPictures);
				}
			}
			// picture is put even when empty, so the key is present on every request.
			body.put("picture", picture);
			// 附件
			JSONObject document = new JSONObject();
			if (meetBean.getFileList() != null
					&& meetBean.getFileList().size() > 0) {
				JSONArray addDocuments = new JSONArray();
				for (int i = 0; i < meetBean.getFileList().size(); i++) {
					FileBean fileBean = meetBean.getFileList().get(i);
					// As with pictures, a null or empty record id marks a document as newly added.
					if (fileBean.getRecordId() == null
							|| fileBean.getRecordId().equals("")) {
						// 这种是新添加的文件
						String path = fileBean.getPath();
						// A document with a local path is described by MD5 and size if the file
						// exists; otherwise it falls back to its oss id, and with neither it is
						// dropped. For example, a path whose file is gone plus a non-empty ossid
						// gives an entry holding only ossid.
						if (path != null && !path.equals("")) {
							File f = new File(path);
							JSONObject documentInfo = new JSONObject();
							if (f.exists()) {
								String md5 = MD5.fileToMD5(path);
								long sizes = FileUtil.getFileSizes(path);
								documentInfo.put("md5", md5);
								documentInfo.put("size", sizes);
								addDocuments.put(documentInfo);
							} else {
								// 是否已经上传过？？
								String ossId = fileBean.getOssid();
								if (ossId != null && !ossId.equals("")) {
									documentInfo.put("ossid", ossId);
									addDocuments.put(documentInfo);
								}
							}
						} else {
							// 是否已经上传过
							String ossId = fileBean.getOssid();
							// With no path at all, only a non-empty oss id can represent the
							// document.
							JSONObject documentInfo = new JSONObject();
							if (ossId != null && !ossId.equals("")) {
								documentInfo.put("ossid", ossId);
								addDocuments.put(documentInfo);
							}
						}
					}
				}
				if (addDocuments.length() > 0) {
					document.put("adddocuments", addDocuments);
				}
			}
			if (meetBean.getDelFileList() != null
					&& meetBean.getDelFileList().size() > 0) {
				JSONArray delDocuments = new JSONArray();
				for (int i = 0; i < meetBean.getDelFileList().size(); i++) {
					FileBean fileBean = meetBean.getDelFileList().get(i);
					// Deleted documents are sent by getId, unlike deleted pictures, which use
					// getFileId.
					if (fileBean.getRecordId() != null
							&& !fileBean.getRecordId().equals("")) {
						// 这种是网络请求回来的文件
						delDocuments.put(fileBean.getId());
					}
				}
				if (delDocuments.length() > 0) {
					document.put("deletedocuments", delDocuments);
				}
			}
			body.put("document", document);
			// The body is encoded as UTF-8 so that non-ASCII text in theme, place or content is
			// kept intact.
			post.setEntity(new StringEntity(body.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			// An exception thrown before execute means the request is never sent, and this method
			// itself posts nothing to the handler.
			T.showShort(CAMApp.getInstance(), "请求修改会议出错");
		}
	}
}
