package com.cyvonia.cam.android.phone.transfer.utils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 上传/下载任务的线程控制：任务以线程ID登记（任务的 threadId 字段由 setThreadID 设置），
 * start 时提交到线程池，removeTask 时取消并移除。
 */
public class RunnableControl {
	private final ExecutorService executor;
	private final Map<String, Runnable> tasks = new LinkedHashMap<String, Runnable>();
	private final Map<String, Future<?>> running = new LinkedHashMap<String, Future<?>>();

	/** @param threads 同时运行的任务数 */
	public RunnableControl(int threads) {
		executor = Executors.newFixedThreadPool(threads);
	}

	/** 登记任务，任务的线程ID取自其 threadId 字段 */
	public synchronized void addTask(Runnable task) {
		tasks.put(idOf(task), task);
	}

	/** 启动已登记的任务 */
	public synchronized void start(String threadId) {
		Runnable task = tasks.get(threadId);
		if (task != null && !running.containsKey(threadId)) {
			running.put(threadId, executor.submit(task));
		}
	}

	/** 取消并移除任务 */
	public synchronized void removeTask(String threadId) {
		tasks.remove(threadId);
		Future<?> future = running.remove(threadId);
		if (future != null) {
			future.cancel(true);
		}
	}

	public synchronized UploadFile getUploadFile(String threadId) {
		Runnable task = tasks.get(threadId);
		return task instanceof UploadFile ? (UploadFile) task : null;
	}

	public synchronized FileUpload getFileUpload(String threadId) {
		Runnable task = tasks.get(threadId);
		return task instanceof FileUpload ? (FileUpload) task : null;
	}

	public synchronized DownFile getDownFile(String threadId) {
		Runnable task = tasks.get(threadId);
		return task instanceof DownFile ? (DownFile) task : null;
	}

	private static String idOf(Runnable task) {
		for (Class<?> c = task.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == String.class && f.getName().equalsIgnoreCase("threadId")) {
					try {
						f.setAccessible(true);
						Object id = f.get(task);
						if (id != null) {
							return (String) id;
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return String.valueOf(System.identityHashCode(task));
	}
}
