/*
 * Runs a traceroute by launching the system ping command once per hop with a growing TTL. Each hop
 * is one ExecutePingAsyncTask: it pings, parses the replying address and time, resolves a host
 * name and adds an entry to traces. Its onPostExecute then starts the next hop, so hops run one
 * after another and share ttl, elapsedTime, ipToPing, finishedTasks and traces. Before each ping,
 * a TimeOutAsyncTask arms a 30-second main-thread timer that can cancel that hop.
 */
package com.cyvonia.cam.android.router;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.cyvonia.cam.android.phone.util.CheckLogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceRouteUtils {
	/**
	 * The %d is filled with the current ttl and the target host is appended, so -c 1 sends one
	 * probe and -t limits how many hops it may travel.
	 */
	public static final String PING_CMD_FORMMAT = "ping -c 1 -t %d ";
	private static final String PING = "PING";
	private static final String FROM_PING = "From";
	private static final String SMALL_FROM_PING = "from";
	private static final String TIME_PING = "time=";
	/**
	 * Matches the "100%" packet-loss figure in ping's summary, meaning the probe got no reply.
	 */
	private static final String UNREACHABLE_PING = "100%";
	private static final String EXCEED_PING = "exceed";
	private static final String PARENTHESE_OPEN_PING = "(";
	private static final String PARENTHESE_CLOSE_PING = ")";
	private static final int TIMEOUT = 30000;
	private String urlToPing = "www.trace-target.example";
	private String ipToPing;
	private int ttl;
	/**
	 * Milliseconds from process start to the last output line containing From or from, set in
	 * launchPing.
	 */
	private float elapsedTime;
	private List<TraceRouteContainer> traces;
	/**
	 * Incremented by every non-cancelled hop in onPostExecute; the timeout runnable compares it
	 * with the TTL the timer was armed for.
	 */
	private int finishedTasks;
	/**
	 * Static, so one pending timeout is shared by all instances; each new timer removes the
	 * previous one first.
	 */
	private static Runnable runnableTimeout;
	private Handler handlerTimeout;
	public boolean request=false;

	private StringBuilder mTraceRouteResult = new StringBuilder();
	
	public TraceRouteUtils() {
	}

	/**
	 * Restarts from hop 1 with an empty trace list and allows at most 50 hops.
	 */
	public void executeTraceRoute() {
		this.ttl = 1;
		this.finishedTasks = 0;
		traces = new ArrayList<TraceRouteContainer>();

		new ExecutePingAsyncTask(50).execute();
	}

	private String parseIpFromPing(String ping) {
		String ip;
		if (ping.contains(this.FROM_PING) || ping.contains(this.SMALL_FROM_PING)) {// skip
																					// the
																					// From
																					// DestinationNet
																					// Unreachable
			int indexFrom = ping.indexOf(this.FROM_PING);
			if (indexFrom == 0)
				indexFrom = ping.indexOf(this.SMALL_FROM_PING);
			indexFrom += 5;
			ip = ping.substring(indexFrom);
			if (ip.contains(this.PARENTHESE_OPEN_PING)) {// one more time is
															// needed to remove
															// parenthesis
				indexFrom = ip.indexOf(this.PARENTHESE_OPEN_PING);
				indexFrom += 1;
				ip = ip.substring(indexFrom);
				int indexParenthesis = ip.indexOf(this.PARENTHESE_CLOSE_PING);
				ip = ip.substring(0, indexParenthesis);
			} else {
				int indexFromEnd = ip.indexOf("\n");
				ip = ip.substring(0, indexFromEnd);
				int indexPoint;
				if (ip.contains(":")) {
					indexPoint = ip.indexOf(":");
				} else {
					indexPoint = ip.indexOf(" ");
				}
				ip = ip.substring(0, indexPoint);
			}
		} else {
			int indexOpen = ping.indexOf(this.PARENTHESE_OPEN_PING);
			indexOpen += 1;
			int indexClosed = ping.indexOf(this.PARENTHESE_CLOSE_PING);
			ip = ping.substring(indexOpen, indexClosed);
		}
		return ip;
	}

	private String parseIpToPingFromPing(String ping) {
		String ip = "";
		if (ping.contains(this.PING)) {
			int indexOpen = ping.indexOf(this.PARENTHESE_OPEN_PING);
			indexOpen += 1;
			int indexClosed = ping.indexOf(this.PARENTHESE_CLOSE_PING);
			ip = ping.substring(indexOpen, indexClosed);
		}
		return ip;
	}

	/**
	 * Skips the 5 characters of "time=" and stops at the next space. It returns "" when there is
	 * no time, and the caller's Float.parseFloat then throws.
	 */
	private String parseTimeFromPing(String ping) {
		String time = "";
		if (ping.contains(this.TIME_PING)) {// 64 bytes from 203.0.113.1: icmp_req=1
											// ttl=63 time=9.92 ms
			int index = ping.indexOf(this.TIME_PING);
			index += 5;
			ping = ping.substring(index);

			index = ping.indexOf(" ");
			time = ping.substring(0, index);
		}
		return time;
	}

	/**
	 * One ping at the shared ttl. isCancelled is set only by the timeout runnable and stops
	 * chaining to the next hop.
	 */
	private class ExecutePingAsyncTask extends AsyncTask<Void, String, String> {
		private boolean isCancelled;
		private int maxTtl;

		public ExecutePingAsyncTask(int maxT) {
			this.maxTtl = maxT;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The lookbehind "rom " matches both From and from. The greedy body runs up to the
			// last position followed by a blank line, so nothing is logged unless the output
			// contains one.
			Pattern p = Pattern.compile("(?<=rom )[\\w\\W]+(?=\\n\\n)");
			Matcher m = p.matcher(values[0]);
		    if(m.find()){
				CheckLogUtil.saveConnectErrorLog(m.group(0)+"\n");
		      }
			
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String ping = launchPing(urlToPing);
				TraceRouteContainer container;
				mTraceRouteResult.append(ping);
				publishProgress(ping);
					// Full loss without "exceed" means the hop did not answer, and that container
					// is never added to traces. Otherwise the entry uses the reply's own time=
					// value at maxTtl and the measured elapsedTime for earlier hops.
					if (ping.contains(UNREACHABLE_PING)
							&& !ping.contains(EXCEED_PING)) {
						container = new TraceRouteContainer("",
								parseIpFromPing(ping), elapsedTime, false);
					} else {
						container = new TraceRouteContainer("",
								parseIpFromPing(ping),
								ttl == maxTtl ? Float.parseFloat(parseTimeFromPing(ping)) : elapsedTime,
								true);
						// The reverse lookup can block on the network, which is acceptable here
						// because it runs off the main thread.
						InetAddress addr = InetAddress.getByName(container
								.getIp());
						Log.e("TAG","getIP is "+container
								.getIp());
						String host = addr.getHostName();
						addr.getCanonicalHostName();
						container.setHostname(host);
						traces.add(container);
					}
				return ping;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		@SuppressLint("NewApi")
		private String launchPing(String ip) throws Exception {
			// For example, with ttl 3 the command is "ping -c 1 -t 3 " followed by the host.
			String cmdPing = String.format(PING_CMD_FORMMAT, ttl);
			long start = System.nanoTime();
			// The timer task runs on the thread pool because this task already occupies the
			// default serial executor, so a serially queued task would wait until this ping ends.
			new TimeOutAsyncTask(this, ttl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Process process = Runtime.getRuntime().exec(cmdPing + ip);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			String pingTraceResult = "";
			while ((line = reader.readLine()) != null) {
				pingTraceResult += line + "\n";
				if (line.contains(FROM_PING) || line.contains(SMALL_FROM_PING)) {
					elapsedTime = (System.nanoTime() - start) / 1000000f;
				}
			}
			process.destroy();

			// Empty output is treated as failure; doInBackground catches it and returns "".
			if (pingTraceResult.equals(""))
				throw new IllegalArgumentException();

			// Only the first hop records the target's resolved address; onPostExecute compares
			// later hops against it to detect arrival.
			if (ttl == 1)
				ipToPing = parseIpToPingFromPing(pingTraceResult);

			return pingTraceResult;
		}

		@Override
		protected void onPostExecute(String ipAddr) {
			if (!isCancelled) {
				try {
					if (!"".equals(ipAddr)) {
						if ("No connectivity".equals(ipAddr)) {
							Log.e("TAG","No connection");
						} else if (traces.size() > 0
								&& traces.get(traces.size() - 1).getIp()
										.equals(ipToPing)) {
							if (ttl < maxTtl) {
								ttl = maxTtl;
								traces.remove(traces.size() - 1);
								new ExecutePingAsyncTask(maxTtl).execute();
							}
						} else {
								if (ttl < maxTtl) {
									ttl++;
									new ExecutePingAsyncTask(maxTtl).execute();

								}
							}
					}
					
					// Counted even when the hop returned "", but never for a cancelled hop.
					finishedTasks++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(ipAddr);
		}

		private void onException(Exception exc) {
			finishedTasks++;
		}

		public void setCancelled(boolean isCancelled) {
			this.isCancelled = isCancelled;
		}
	}

	/**
	 * doInBackground does nothing; the task exists to reach onPostExecute on the main thread,
	 * where the Handler is created and bound to that thread's looper.
	 */
	private class TimeOutAsyncTask extends AsyncTask<Void, Void, Void> {
		private ExecutePingAsyncTask task;
		private int ttlTask;

		public TimeOutAsyncTask(ExecutePingAsyncTask task, int ttl) {
			this.task = task;
			this.ttlTask = ttl;
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (handlerTimeout == null) {
				handlerTimeout = new Handler();
			}
			if (runnableTimeout != null) {
				handlerTimeout.removeCallbacks(runnableTimeout);
			}
			runnableTimeout = new Runnable() {
				@Override
				public void run() {
					// Cancels only when finishedTasks equals the TTL the timer was armed for; for
					// the hop with TTL 3 that means three hops have completed.
					if (task != null && ttlTask == finishedTasks) {
						task.setCancelled(true);
						task.cancel(true);
					}
				}
			};
			handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
			super.onPostExecute(result);
		}
	}
}
