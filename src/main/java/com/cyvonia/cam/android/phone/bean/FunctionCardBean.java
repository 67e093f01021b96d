/*
 * Describes one function card: name, use and open flags, third-party type, serial and number,
 * state code and pinned flag. getJsonObject turns some of these into a JSON object.
 */
package com.cyvonia.cam.android.phone.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能卡片信息
 */
public class FunctionCardBean {
	private String cardName;
	/*
	 * 卡片是使用中（true）或者未使用(false) 
	 */
	private boolean isUsing = false;
	private boolean isOpen = true;
	/**
	 * 0:非第三方，1:传图第三方，2:文件第三方
	 */
	private int type = 0;
	/*
	 * 卡片自增序号
	 */
	private int cardSerial;
	/*
	 * 卡片编号
	 */
	private int cardNumber;
	/**
	 * 功能卡片状态 0：卡片不能关闭 1：卡片已开启 2：卡片未开启
	 */
	private int functionNumber;
	/**
	 * 判断是否顶置
	 */
	private boolean isStick;

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public boolean isUsing() {
		return isUsing;
	}

	public void setUsing(boolean isUsing) {
		this.isUsing = isUsing;
	}

	public int getFunctionNumber() {
		return functionNumber;
	}

	public void setFunctionNumber(int functionNumber) {
		this.functionNumber = functionNumber;
	}

	public int getCardSerial() {
		return cardSerial;
	}

	public void setCardSerial(int cardSerial) {
		this.cardSerial = cardSerial;
	}

	public int getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(int cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	
	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isStick() {
		return isStick;
	}

	public void setStick(boolean isStick) {
		this.isStick = isStick;
	}


	/**
	 * 将功能卡片属性封装成JSONObject
	 * @return 功能卡片属性JSONObject
	 */
	public JSONObject getJsonObject(){
		//{"name":"公告","isusing":false,"cardnumber":2,"cardserial":2,"isstick":true,"functionnumber":0}
		JSONObject jo = new JSONObject();
		// isOpen and type are not written. A null cardName leaves name out, since JSONObject.put
		// with a null value removes the key. A JSONException is printed, and the object built so
		// far is still returned.
		try {
			jo.put("name", cardName);
			jo.put("isusing", isUsing());
			jo.put("cardnumber", cardNumber);
			jo.put("cardserial", cardSerial);
			jo.put("isstick", isStick());
			jo.put("functionnumber", functionNumber);

		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jo;
	}	
}
