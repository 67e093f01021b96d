/*
 * Serializable definition of one form field, covering every field kind in one flat class. It holds
 * type and ids, hint, numeric ranges in both double and long, switch values, date format and
 * defaults, text lengths, media options, quoted and related sub-definitions, and a default base
 * value.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustfPluginItem implements Serializable {
	/**
	 * Plain int codes. Nothing in this class ties them to a field, though their names pair them
	 * with itemType, locateType and dateFormat.
	 */
	public static final int TYPE_BASEDATA = 0, TYPE_TEXT = 1, TYPE_NUM = 2, TYPE_SWITCH = 3, TYPE_DATETIME = 4, TYPE_REF_FORM = 5,
			TYPE_AUDIO = 6, TYPE_PIC_VIDEO = 7, TYPE_ATTACHMENT = 8, TYPE_LOCATION = 9, TYPE_SUB_FORM = 10, TYPE_SUB_COPY = 11,
			TYPE_URL = 12, TYPE_REJECT_EDT = 13;
	public static final int LOCATE_TYPE_AUTO = 0, LOCATE_TYPE_SELECT = 1;
	public static final int DATE_FORMAT_DATE = 0, DATE_FORMAT_TIME = 1, DATE_FORMAT_DATE_TIME = 2;
	public String itemId;
	public String hint;
	public String name;
	public int baseType;
	public int itemType;
	public boolean notNull;
	public String id;
	public String functionId;
	/**
	 * Column settings for fields that list quoted or sub-form records.
	 */
	public ArrayList<CustfPluginListItem> quotedOrSublistItem;
	public int maxCount;
	public boolean isSpread;
	public boolean isMoreRows;
	public String defaultString;

	public int maxDecimal;
	public String numbericalUnit;
	public double maxValueDouble;
	public double minValueDouble;
	public long maxValueLong;
	public long minValueLong;
	public boolean isDrive;
	public double defaultDouble;

	public ArrayList<String> switchLimits;
	public boolean defaultBoolean;

	public int dateFormat; 
	public long defaultTime;
	public long defaultLong;
	public long defaultLong2;
	/**
	 * Both range-check flags start false, independent of the min and max values stored beside
	 * them.
	 */
	public boolean checkMinValue = false;
	public boolean checkMaxValue = false;

	public int locateType;

	public int maxLength;
	public int minLength;
	

	/**
	 * Holds nested field definitions, so one definition can describe a whole quoted form.
	 */
	public ArrayList<CustfPluginItem> quotedForm;
	public boolean multiple;
	public boolean albumEnable;
	public boolean videoEnable;
	public int Count;
	public String auditItemId;
	public int baseLimit;
	public ArrayList<CustfPluginItem> relatedForm;
	public String relatedtag;
	public int recordLimit;
	public int state;
	public boolean rangeEnable;
	public CustfBaseValue defaultBaseValue;
}
