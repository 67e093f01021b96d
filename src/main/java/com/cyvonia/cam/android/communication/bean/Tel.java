/*
 * Telephone number split into country code, area code, number and extension, serializable and
 * mutable through setters. toString and toJSON build the same JSON object with keys "c_code",
 * "a_code", "number" and "extension". Each part that StringUtil.isEmpty rejects is replaced by an
 * empty string. toString returns the object's text, so string concatenation of a Tel yields JSON.
 */
package com.cyvonia.cam.android.communication.bean;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tel implements Serializable{
	private static final long serialVersionUID = 181401373894424864L;
	private String countryCode;
	private String areaCode;
	private String number;
	private String extension;
	
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
        try {
			obj.put("c_code", StringUtil.isEmpty(countryCode)?"":countryCode);
			obj.put("a_code", StringUtil.isEmpty(areaCode)?"":areaCode);
			obj.put("number", StringUtil.isEmpty(number)?"":number);
			obj.put("extension", StringUtil.isEmpty(extension)?"":extension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}  
	
	/**
	 * Uses the same keys and the same empty-value rule as toString, so a change to one must be
	 * made in both, or the text and object forms diverge.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
        try {
			obj.put("c_code", StringUtil.isEmpty(countryCode)?"":countryCode);
			obj.put("a_code", StringUtil.isEmpty(areaCode)?"":areaCode);
			obj.put("number", StringUtil.isEmpty(number)?"":number);
			obj.put("extension", StringUtil.isEmpty(extension)?"":extension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}  
	

}
