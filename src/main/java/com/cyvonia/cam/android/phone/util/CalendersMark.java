/*
 * Keeps an update flag for each of three calendar slots (LEFT, MIDDLE, RIGHT) and space for three
 * async tasks. The move methods shift the flags as the calendars slide and report whether the slot
 * that arrives in the middle needs a request.
 */
package com.cyvonia.cam.android.phone.util;

import android.os.AsyncTask;

import com.cyvonia.cam.android.phone.connect.HttpJson;

import org.json.JSONObject;

public class CalendersMark
{
	public static int LEFT = 0;
	public static int MIDDLE = 1;
	public static int RIGHT = 2;
	/** 执行异步网络请求的 */
	private AsyncTask<HttpJson, Integer, JSONObject>[] tasks;
	private boolean[] calendersUpdate;
	private boolean isLeft2Move;
	private boolean isRight2Move;

	public CalendersMark()
	{
		isLeft2Move = false;
		isRight2Move = false;
		tasks = (AsyncTask<HttpJson, Integer, JSONObject>[]) new AsyncTask[3];
		calendersUpdate = new boolean[3];
	}

	public void mark(int index)
	{
		// The index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
		calendersUpdate[index] = true;
	}

	public void unmark(int index)
	{
		calendersUpdate[index] = false;
	}

	public boolean get(int index)
	{
		return calendersUpdate[index];
	}

	/*
	 * 将标记整体向右挪一位，左侧日历的标记移到中间；若左侧日历被标记则清空其标记，返回是否需要请求中间日历
	 */
	public boolean left2move()
	{
		boolean needRequest = false;
		// For example, flags [true, false, true] become [false, true, false] and the call returns
		// true; the old right flag is discarded.
		calendersUpdate[RIGHT] = calendersUpdate[MIDDLE];
		calendersUpdate[MIDDLE] = calendersUpdate[LEFT];
		if (calendersUpdate[LEFT])
		{
			calendersUpdate[LEFT] = false;
			needRequest = true;
		}
		return needRequest;
	}

	/*
	 * 将标记整体向左挪一位，右侧日历的标记移到中间；若右侧日历被标记则清空其标记，返回是否需要请求中间日历
	 */
	public boolean right2move()
	{
		boolean needRequest = false;
		calendersUpdate[LEFT] = calendersUpdate[MIDDLE];
		calendersUpdate[MIDDLE] = calendersUpdate[RIGHT];
		if (calendersUpdate[RIGHT])
		{
			calendersUpdate[RIGHT] = false;
			needRequest = true;
		}
		return needRequest;
	}
}
