package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util;

import android.content.Context;

import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.Photo;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.PhotoDirectory;
import com.cyvonia.cam.android.phone.util.T;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择的状态：各目录、已选的媒体（按 id）、最多可选数；选中变化通知监听，send 把已选的发到 EventBus。
 */
public class MediaManager {

	public interface OnCheckchangeListener {
		void onCheckedChanged(Map<Integer, Photo> checkedPhotos, int msgId, boolean isEnable);
	}

	private static MediaManager instance;

	private final LinkedHashMap<Integer, Photo> checkStatus = new LinkedHashMap<Integer, Photo>();
	private final List<PhotoDirectory> photoDirectorys = new ArrayList<PhotoDirectory>();
	private final List<OnCheckchangeListener> listeners = new ArrayList<OnCheckchangeListener>();
	private int maxMediaSum = 9;

	public static synchronized MediaManager getInstance() {
		if (instance == null) {
			instance = new MediaManager();
		}
		return instance;
	}

	public Map<Integer, Photo> getCheckStatus() {
		return checkStatus;
	}

	public List getPhotoDirectorys() {
		return photoDirectorys;
	}

	public int getMaxMediaSum() {
		return maxMediaSum;
	}

	public void setMaxMediaSum(int maxMediaSum) {
		this.maxMediaSum = maxMediaSum;
	}

	public boolean exist(int id) {
		return checkStatus.containsKey(id);
	}

	/** 选中一项；已到最多可选数时提示并返回 false。 */
	public boolean addMedia(Context context, int id, Photo photo, boolean isEnable) {
		if (checkStatus.size() >= maxMediaSum) {
			T.show(context, "最多只能选择" + maxMediaSum + "个");
			return false;
		}
		checkStatus.put(id, photo);
		notifyChanged(id);
		return true;
	}

	public void removeMedia(int id, boolean notify) {
		checkStatus.remove(id);
		if (notify) {
			notifyChanged(id);
		}
	}

	private void notifyChanged(int id) {
		for (OnCheckchangeListener l : new ArrayList<OnCheckchangeListener>(listeners)) {
			l.onCheckedChanged(checkStatus, id, checkStatus.size() < maxMediaSum);
		}
	}

	public void addOnCheckchangeListener(OnCheckchangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnCheckchangeListener(OnCheckchangeListener listener) {
		listeners.remove(listener);
	}

	/** 把已选的媒体发给订阅者（相册页、预览页收到后关闭）。 */
	public void send() {
		EventBus.getDefault().post(new ArrayList<Photo>(checkStatus.values()));
	}
}
