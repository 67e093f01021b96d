package com.cyvonia.cam.android.router;

/**
 * 路由跟踪的一跳：主机名、IP、耗时（毫秒）、是否成功
 */
public class TraceRouteContainer {

	private String hostname;
	private String ip;
	private float ms;
	private boolean isSuccessful;

	public TraceRouteContainer(String hostname, String ip, float ms, boolean isSuccessful) {
		this.hostname = hostname;
		this.ip = ip;
		this.ms = ms;
		this.isSuccessful = isSuccessful;
	}

	public String getIp() {
		return ip;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
}
