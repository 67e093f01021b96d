/*
 * Counts down on a background thread started by start(), sleeping one second per step, and sets
 * the shared stop flag when it ends; callers poll isStop() or call setStop(true) to end it early.
 */
package com.cyvonia.cam.android.phone.face.utils;

import android.os.Message;

/**
 * 
 * description：倒计时处理
 *
 */
public class Calculagraph{
	/**
	 * 冻结时间(s)
	 */
	private int freezeSeconds;
	boolean stop = false;
	public Calculagraph(int freezeSeconds) {
		this.freezeSeconds = freezeSeconds;
	}
	
	public void start() {
	    new Thread(new ChangeRemainSeconds()).start();
	}

	class ChangeRemainSeconds implements Runnable {
		@Override
		public void run() {
			int seconds = freezeSeconds;
			// The loop makes freezeSeconds + 1 passes, so 3 gives passes at 3, 2, 1 and 0, about
			// four seconds before stop is set.
			while (seconds >= 0 && !stop) {
				new Message();
				seconds--;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			stop = true;
		}
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}
