package com.cyvonia.cam.android.opendoor.util;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.Serializable;

public class RequestOpenDoorURL implements Serializable{
	public String url = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RequestOpenDoorURL() {
		
	}
	
	public enum Path {
		/**
		 * The suffix is appended directly to url, so url must hold scheme and host without a port.
		 */
		OpenDoor(":8080/AccessManagerSystem/opendoor"), ;

		String pathSuffix = null;

		Path(String pathSuffix) {
			this.pathSuffix = pathSuffix;
		}
	}

	public String req(Path path) {
		CAMLog.v("opendoorurl",this.url + path.pathSuffix);
		// A timestamp is appended to make each request URL unique; it is added as the query
		// string after the path.
		return this.url + path.pathSuffix + "?timestamp=" + System.currentTimeMillis();
	}

}
