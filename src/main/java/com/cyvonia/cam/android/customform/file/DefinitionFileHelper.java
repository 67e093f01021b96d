/*
 * Stores and loads per-form JSON text in the app's private file storage, and converts it to and
 * from the custom-form beans. Most files are named by a form id followed by one of the suffix
 * constants below, so each form's definition, list layout, filters, tabs, version and flags are
 * kept separately. Each reader follows one pattern: it joins every line of the file with no
 * separators, logs and ignores I/O errors, and parses the result. A missing, empty or malformed
 * file therefore yields an empty list, 0 or an empty string instead of an exception.
 * parseFormDetails turns filled-in rows back into a JSON array, and getFormDetails rebuilds rows
 * from one; both reach nested sub-forms through a helper that calls back into them.
 */
package com.cyvonia.cam.android.customform.file;

import android.content.Context;
import android.text.TextUtils;

import com.cyvonia.cam.android.customform.bean.Attribute;
import com.cyvonia.cam.android.customform.bean.CustFilter;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.bean.FormTab;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.customform.util.BaseDataUtil;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinitionFileHelper {
	/**
	 * Suffixes appended to a form id to build a private file name, so id "42" with DEFINITION_FN
	 * reads "42_definition". Suffixes without a leading underscore are appended the same way,
	 * giving for example "42function_list". CUSFDETAILDATA_FN and CUSFCOPYSDATA_FN below are used
	 * as whole file names with no id.
	 */
	public static final String TAB_LIST = "_tablist";
	public static final String AUDIT_TAB_LIST = "_audittablist";
	public static final String DEFINITION_FN = "_definition";
	public static final String FUNCTION_LIST_FN = "function_list";
	public static final String NVWA_FUNCTION_LIST_FN = "nvwa_function_list";
	public static final String VERSION_FN = "_version";
	public static final String NVWA_QUERY_FLAG = "nvwa_queryflag";
	public static final String QUERY_FLAG = "queryflag";
	public static final String LISTDEFINITION_FN = "_listdefinition";
	public static final String FILTER_FN = "_filterdefinition";
	public static final String CUSFDETAILDATA_FN = "cusfdetaildata";
	public static final String CUSFCOPYSDATA_FN = "cusfcopysdata";
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_PIC = 1;
	public static final int TYPE_LOCATION = 2;
	public static final String FLAG_TRUE = "true";
	public static final String FLAG_FALSE = "false";
	public static final String ACTION_FN = "_action";

	/**
	 * Replaces the named private file with content, written in the platform default charset that
	 * the readers also use. MODE_PRIVATE truncates the file rather than appending. Null or empty
	 * content returns at once and leaves any existing file untouched, so callers that need to
	 * blank a file must use clearDefinition.
	 */
	public static void save(Context context, String content, String fileName) {
		if (StringUtil.isEmpty(content)) {
			return;
		}
		BufferedWriter writer = null;
		// Write and close errors are only logged, so a caller cannot tell whether the save
		// succeeded.
		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opening in MODE_PRIVATE truncates the file to zero length, and writing an empty string adds
	 * nothing. Afterwards every reader sees empty content and returns its default: an empty list,
	 * version 0 or an empty flag.
	 */
	public static void clearDefinition(Context context, String fileName) {
		BufferedWriter writer = null;
		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			writer.write("");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads id + FUNCTION_LIST_FN as a JSON array of objects and maps functionid, id, name,
	 * iconurl and type onto CustfFormItem. Missing keys become "" or 0 because of the opt*
	 * getters.
	 */
	public static ArrayList<CustfFormItem> getFunctionList(Context context,
			String id) {
		ArrayList<CustfFormItem> resultList = new ArrayList<CustfFormItem>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(id + FUNCTION_LIST_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			// readLine strips line terminators and the lines are appended directly, so JSON that
			// spans several lines still parses, but any line break inside a string value is lost.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String content = sb.toString();
		// A missing file leaves sb empty, so the method skips parsing and returns an empty list
		// instead of failing.
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray versionarr = new JSONArray(content);
				if (versionarr.length() > 0) {
					for (int i = 0; i < versionarr.length(); i++) {
						JSONObject object = versionarr.optJSONObject(i);
						CustfFormItem item = new CustfFormItem();
						item.functionid = object.optString("functionid");
						item.id = object.optString("id");
						item.name = object.optString("name");
						item.icon = object.optString("iconurl");
						item.type = object.optInt("type");
						resultList.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}

	/**
	 * Same read pattern as getFunctionList, but for the id + NVWA_FUNCTION_LIST_FN file and a
	 * different key set. title goes into name, url goes into icon, and entryid is also filled.
	 */
	public static ArrayList<CustfFormItem> getNvwaFunctionList(
			Context context, String id) {
		ArrayList<CustfFormItem> resultList = new ArrayList<CustfFormItem>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(id
					+ NVWA_FUNCTION_LIST_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String content = sb.toString();
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray versionarr = new JSONArray(content);
				for (int i = 0; i < versionarr.length(); i++) {
					JSONObject object = versionarr.optJSONObject(i);
					CustfFormItem item = new CustfFormItem();
					item.name = object
							.optString("title");
					item.entryid = object
							.optString("entryid");
					item.type = object
							.optInt("type");
					item.functionid = object
							.optString("functionid");
					item.icon = object
							.optString("url");
					resultList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}

	/**
	 * Parses the form definition file id + DEFINITION_FN into items in file order, one per array
	 * entry, by delegating each entry to getCPItem. A non-object entry still produces a blank
	 * item, because getCPItem returns an empty item for null.
	 */
	public static ArrayList<CustfPluginItem> getCPIList(Context context,
			String id) {
		ArrayList<CustfPluginItem> cpiList = new ArrayList<CustfPluginItem>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context
					.openFileInput(id + DEFINITION_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String content = sb.toString();
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray versionarr = new JSONArray(content);
				if (versionarr.length() > 0) {
					for (int i = 0; i < versionarr.length(); i++) {
						CustfPluginItem cpItem = getCPItem(
								versionarr.optJSONObject(i), id);
						cpiList.add(cpItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cpiList;
	}

	/**
	 * Builds the same items as getCPIList but keys them by itemId for lookup. If two entries share
	 * an itemid, the later one replaces the earlier one in the map. Entries with no itemid all
	 * share the key "".
	 */
	public static HashMap<String, CustfPluginItem> getCPMap(Context context,
			String id) {
		HashMap<String, CustfPluginItem> cpiMap = new HashMap<String, CustfPluginItem>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context
					.openFileInput(id + DEFINITION_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String content = sb.toString();
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray versionarr = new JSONArray(content);
				if (versionarr.length() > 0) {
					for (int i = 0; i < versionarr.length(); i++) {
						CustfPluginItem cpItem = getCPItem(
								versionarr.optJSONObject(i), id);
						if (cpItem != null) {
							cpiMap.put(cpItem.itemId, cpItem);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cpiMap;
	}

	/**
	 * Maps one definition object onto a CustfPluginItem. Common fields are read first, then fields
	 * that depend on itemtype, then general limits, hints and media flags. The id argument is
	 * copied onto this item and onto every nested related-form item, so they all trace back to the
	 * same form. A null object returns a fresh item with no fields set, not even id.
	 */
	public static CustfPluginItem getCPItem(JSONObject object, String id) {
		CustfPluginItem cpItem = new CustfPluginItem();
		if (object == null) {
			return cpItem;
		}
		cpItem.id = id;
		cpItem.itemId = object.optString("itemid");
		cpItem.name = object.optString("name");
		cpItem.notNull = object.optBoolean("notnull");
		cpItem.state = object.optInt("state");
		cpItem.itemType = object.optInt("itemtype");
		cpItem.maxDecimal = object.optInt("maxdecimal");
		cpItem.rangeEnable = object.optBoolean(
				"rangeenable");
		cpItem.isDrive = object.optBoolean("isdrive");
		// isspread defaults to true when the key is absent, unlike the other booleans here, which
		// default to false.
		cpItem.isSpread = object.optBoolean("isspread", true);
		cpItem.relatedtag = object.optString("relatedtag");
		// The itemtype codes match those in getFormDetails: 0 base values, 1 text, 2 number, 3
		// switch, 4 time, 5 quoted list, 10 related form. Other types use only the common fields
		// set after the switch.
		switch (cpItem.itemType) {
		case 2:
			cpItem.maxDecimal = object
					.optInt("maxdecimal");
			// Bounds are checked only when present: has() sets the check flag. A missing maxvalue
			// leaves checkMaxValue false instead of treating 0 as a limit.
			if (object.has("maxvalue")) {
				cpItem.maxValueDouble = object.optDouble(
						"maxvalue");
				cpItem.checkMaxValue = true;
			}
			if (object.has("minvalue")) {
				cpItem.minValueDouble = object.optDouble(
						"minvalue");
				cpItem.checkMinValue = true;
			}
			break;
		// Type 1 keeps defaultvalue as plain text. Type 0 below expects an object under the same
		// key, and type 3 expects a boolean.
		case 1:
			cpItem.defaultString = object.optString(
					"defaultvalue");
			break;
		case 0:
			JSONObject jsDefaultValue = object
					.optJSONObject("defaultvalue");
			if (jsDefaultValue != null) {
				CustfBaseValue defaultBaseValue = new CustfBaseValue();
				defaultBaseValue.baseId = jsDefaultValue
						.optString("baseid");
				defaultBaseValue.value = jsDefaultValue
						.optString("value");
				defaultBaseValue.type = jsDefaultValue
						.optInt("type");
				cpItem.defaultBaseValue = defaultBaseValue;
			}
			break;
		case 3:
			cpItem.defaultBoolean = object
					.optBoolean("defaultvalue");
			// Collects the switchlimits entries as strings, which gives an empty list, never null,
			// when the key is missing. Non-string entries are converted by optString, so 5 becomes
			// "5".
			JSONArray switchArray = object.optJSONArray("switchlimits");
			ArrayList<String> limits = new ArrayList<String>();
			if (switchArray != null && switchArray.length() > 0) {
				for (int i = 0; i < switchArray.length(); i++) {
					limits.add(switchArray.optString(i));
				}
			}
			cpItem.switchLimits = limits;
			break;
		// Time bounds are read with optLong, so a missing bound becomes 0 and is not flagged as
		// absent, unlike the number bounds of type 2.
		case 4:
			cpItem.maxValueLong = object
					.optLong("maxvalue");
			cpItem.minValueLong = object
					.optLong("minvalue");
			cpItem.rangeEnable = object.optBoolean(
					"rangeenable");
			break;
		case 10:
			// Each relatedform entry is parsed recursively by this same method with the same id.
			// This lets a related form nest further related forms to any depth the JSON holds.
			JSONArray foreignFormArray = object.optJSONArray("relatedform");
			ArrayList<CustfPluginItem> foreignFormList = new ArrayList<CustfPluginItem>();
			if (foreignFormArray != null && foreignFormArray.length() > 0) {
				for (int i = 0; i < foreignFormArray.length(); i++) {
					JSONObject jsForeignArr = foreignFormArray.optJSONObject(i);
					CustfPluginItem foreignCPI = getCPItem(jsForeignArr, id);
					foreignFormList.add(foreignCPI);
				}
			}
			cpItem.relatedForm = foreignFormList;
			JSONArray flDefinitionArray = object.optJSONArray("relatedlistdefinitions");
			// quotedOrSublistItem is set only when relatedlistdefinitions is non-empty, so it
			// keeps its default otherwise. maxrows defaults to -1 here, whereas getCPLList
			// defaults it to 0.
			if (flDefinitionArray != null && flDefinitionArray.length() > 0) {
				ArrayList<CustfPluginListItem> foreignList = new ArrayList<CustfPluginListItem>();
				for (int i = 0; i < flDefinitionArray.length(); i++) {
					JSONObject jsForeignListItem = flDefinitionArray.optJSONObject(i);
					CustfPluginListItem cpListItem = new CustfPluginListItem();
					cpListItem.itemId = jsForeignListItem
							.optString("itemid");
					cpListItem.itemType = jsForeignListItem
							.optInt("itemtype");
					cpListItem.maxRows = jsForeignListItem
							.optInt("maxrows", -1);
					cpListItem.showname = jsForeignListItem
							.optBoolean("showtitle");
					cpListItem.showvalue = jsForeignListItem
							.optBoolean("showvalue", true);
					cpListItem.showbill = jsForeignListItem
							.optBoolean("showbill");
					foreignList.add(cpListItem);
				}
				cpItem.quotedOrSublistItem = foreignList;
			}
			break;
		case 5:
			// Type 5 reads the same relatedlistdefinitions layout as type 10, with showvalue
			// defaulting to true and maxrows to -1, but builds no relatedForm list.
			JSONArray flArray = object.optJSONArray("relatedlistdefinitions");
			if (flArray != null && flArray.length() > 0) {
				ArrayList<CustfPluginListItem> list = new ArrayList<CustfPluginListItem>();
				for (int i = 0; i < flArray.length(); i++) {
					JSONObject jsListItem = flArray.optJSONObject(i);
					CustfPluginListItem cpListItem = new CustfPluginListItem();
					cpListItem.itemId = jsListItem
							.optString("itemid");
					cpListItem.itemType = jsListItem
							.optInt("itemtype");
					cpListItem.maxRows = jsListItem
							.optInt("maxrows", -1);
					cpListItem.showname = jsListItem
							.optBoolean("showtitle");
					cpListItem.showvalue = jsListItem
							.optBoolean("showvalue", true);
					cpListItem.showbill = jsListItem
							.optBoolean("showbill");
					list.add(cpListItem);
				}
				cpItem.quotedOrSublistItem = list;
			}
			break;
		default:
			break;
		}
		// These limits are read for every item type after the switch, so the switch must not be
		// relied on to hold them back. Absent keys give 0, false or "".
		cpItem.baseLimit = object.optInt("baselimit");
		cpItem.baseType = object.optInt("basetype");
		cpItem.maxCount = object.optInt("maxcount");
		cpItem.isMoreRows = object.optBoolean(
				"ismorerows");
		cpItem.maxLength = object.optInt("maxlength");
		cpItem.minLength = object.optInt("minlength");
		cpItem.hint = object.optString("hint");
		cpItem.numbericalUnit = object.optString(
				"numericalunit");
		cpItem.dateFormat = object
				.optInt("dateformat");
		cpItem.recordLimit = object.optInt(
				"recordlimit");
		cpItem.videoEnable = object.optBoolean(
				"videoenable");
		cpItem.albumEnable = object.optBoolean(
				"albumenable");
		cpItem.locateType = object
				.optInt("locatetype");
		return cpItem;
	}

	/**
	 * Reads the list-layout file id + LISTDEFINITION_FN, which sets which columns a list row
	 * shows. Non-object entries are skipped. maxrows defaults to 0 and showvalue to true when
	 * absent.
	 */
	public static ArrayList<CustfPluginListItem> getCPLList(Context context,
			String id) {
		ArrayList<CustfPluginListItem> cplList = new ArrayList<CustfPluginListItem>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(id
					+ LISTDEFINITION_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String listcontent = sb.toString();
		if (!TextUtils.isEmpty(listcontent)) {
			JSONArray listarr;
			try {
				listarr = new JSONArray(listcontent);
				if (listarr.length() > 0) {
					for (int i = 0; i < listarr.length(); i++) {
						JSONObject listItem = listarr.optJSONObject(i);
						if (listItem == null) {
							continue ;
						}
						CustfPluginListItem cpItem = new CustfPluginListItem();
						cpItem.itemId = listItem.optString("itemid");
						cpItem.itemType = listItem.optInt("itemtype");
						cpItem.maxRows = listItem.optInt("maxrows");
						cpItem.showname = listItem.optBoolean("showtitle");
						cpItem.showvalue = listItem.optBoolean("showvalue", true);
						cpItem.showbill = listItem.optBoolean("showbill");
						cplList.add(cpItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cplList;
	}

	/**
	 * Reads the filter definitions in id + FILTER_FN. Each entry's own "id" key becomes itemid,
	 * while the form id fills item.id, so one form id groups all its filters. The default value is
	 * read per filter type in the switch.
	 */
	public static ArrayList<CustFilter> getFilteList(Context context,
			String id) {
		ArrayList<CustFilter> filterList = new ArrayList<CustFilter>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(id + FILTER_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String filtercontent = sb.toString();
		if (!TextUtils.isEmpty(filtercontent)) {
			try {
				JSONArray filterarr = new JSONArray(filtercontent);
				if (filterarr.length() > 0) {
					for (int i = 0; i < filterarr.length(); i++) {
						CustFilter item = new CustFilter();
						JSONObject object = filterarr.optJSONObject(i);
						item.id = id;
						item.itemid = object.optString("id");
						item.title = object.optString("title");
						item.type = object.optInt("type");
						item.operate = object.optString("operate");
						item.multiple = object.optBoolean(
								"multiple");
						switch (item.type) {
						// Types 1 and 2 both take defaultvalue as text, with "" when absent.
						case 1:
							item.text = object.optString(
									"defaultvalue", "");
							break;
						case 2:
							item.text = object.optString(
									"defaultvalue", "");
							break;
						case 0:
							JSONArray jsonBaseValues = object
									.optJSONArray("defaultvalue");
							// A type 0 filter with no default base values keeps baseValues at its
							// bean default instead of an empty list.
							if (jsonBaseValues == null
									|| jsonBaseValues.length() <= 0) {
								break;
							}
							ArrayList<CustfBaseValue> baseValues = new ArrayList<CustfBaseValue>();
							for (int j = 0; j < jsonBaseValues.length(); j++) {
								JSONObject jsonBaseValue = jsonBaseValues
										.optJSONObject(j);
								CustfBaseValue bv = new CustfBaseValue();
								bv.baseId = jsonBaseValue
										.optString("baseid");
								bv.type = jsonBaseValue
										.optInt("type");
								bv.value = jsonBaseValue
										.optString("value");
								baseValues.add(bv);
							}
							item.baseValues = baseValues;
							break;
						case 3:
							// A switch filter defaults to off, and a time filter defaults to -1
							// when no defaultvalue is given.
							item.on = object.optBoolean(
									"defaultvalue", false);
							break;
						case 4:
							item.time = object.optLong(
									"defaultvalue", -1);
							break;

						default:
							break;
						}
						filterList.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return filterList;
	}

	/**
	 * Chooses between the audit tab file and the normal tab file by the audit flag, then maps
	 * tabid and tabname onto FormTab in file order.
	 */
	public static ArrayList<FormTab> getFormTab(Context context, String id,
			boolean audit) {
		ArrayList<FormTab> tablist = new ArrayList<FormTab>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = audit ? context.openFileInput(id
					+ AUDIT_TAB_LIST) : context.openFileInput(id + TAB_LIST);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String tabcontent = sb.toString();
		if (!TextUtils.isEmpty(tabcontent)) {
			JSONArray tabarr;
			try {
				tabarr = new JSONArray(tabcontent);
				if (tabarr.length() > 0) {
					for (int i = 0; i < tabarr.length(); i++) {
						JSONObject tabItem = tabarr.optJSONObject(i);
						FormTab item = new FormTab();
						item.id = tabItem.optString("tabid");
						item.name = tabItem
								.optString("tabname");
						tablist.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tablist;
	}

	/**
	 * Returns the stored definition version, or 0 when the file is missing, empty or not a whole
	 * number. Lines are joined before parsing, so a file holding "12" then "34" on two lines reads
	 * as 1234.
	 */
	public static long getVersion(Context context, String id) {
		long version = 0;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context
					.openFileInput(id + VERSION_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String content = sb.toString();
		if (!TextUtils.isEmpty(content)) {
			try {
				version = Long.parseLong(content);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	
	/**
	 * Serializes filled-in rows into a JSON array of {itemid, itemtype, value} objects, with the
	 * value shape chosen by itemtype. Only rows with state <= 0 are written, so a row with a
	 * positive state is left out entirely. A null or empty list gives "[]".
	 */
	public static JSONArray parseFormDetails(ArrayList<CustfFormRowData> formDetailList) {
		JSONArray resultArr = new JSONArray();
		if (formDetailList != null && formDetailList.size() > 0) {
			for (int i = 0; i < formDetailList.size(); i++) {
    			JSONObject item = new JSONObject();
    			CustfFormRowData rowData = formDetailList.get(i);
    			int state = rowData.state;
				// A JSONException on one row is caught per row. Because resultArr.put comes after
				// the switch, the failing row is dropped and later rows are still written.
				try {
					if (state <= 0) {
						item.put("itemid", rowData.itemId);
						item.put("itemtype", rowData.itemType);
						switch (rowData.itemType) {
						case 2:
							item.put("value", rowData.number);
							break;
						case 1:
							item.put("value", rowData.text);
							break;
						case 3:
							item.put("value", rowData.on);
							break;
						case 4:
							item.put("value", rowData.time);
							break;
						case 0:
							// A null baseValues list leaves value out of the object. An empty list
							// writes an empty array.
							ArrayList<CustfBaseValue> list = rowData.baseValues;
							if (list != null) {
								JSONArray arr = new JSONArray();
								for (CustfBaseValue value : list) {
									JSONObject json = new JSONObject();
									json.put("baseid", value.baseId);
									json.put("value", value.value);
									json.put("type", value.type);
									arr.put(json);
								}
								item.put("value", arr);
							}
							break;
						// Quoted forms are reduced to their ids by parseQuotedForm; their
						// attributes are not written.
						case 5:
							if (rowData.quotedFormList != null && rowData.quotedFormList.size() > 0) {
								item.put("value", parseQuotedForm(rowData.quotedFormList));
							}
							break;
						// File, picture and attachment rows (types 6, 7 and 8) all write md5,
						// size, length and ossid for each non-null FileBean. With no files, value
						// is left out.
						case 6:
							if (rowData.fileBeans != null && rowData.fileBeans.size() > 0) {
								JSONArray fileArr = new JSONArray();
								for (int j = 0; j < rowData.fileBeans.size(); j++) {
									FileBean fb = rowData.fileBeans.get(j);
									if (fb == null) {
										continue ;
									}
									JSONObject fj = new JSONObject();
									fj.put("md5", fb.getFileMD5());
									fj.put("size", fb.getSize());
									fj.put("length", fb.length);
									fj.put("ossid", fb.getOssid());
									fileArr.put(fj);
								}
								item.put("value", fileArr);
							}
							break;
						case 7:
							if (rowData.fileBeans != null && rowData.fileBeans.size() > 0) {
								JSONArray fileArr = new JSONArray();
								for (int j = 0; j < rowData.fileBeans.size(); j++) {
									FileBean fb = rowData.fileBeans.get(j);
									if (fb == null) {
										continue ;
									}
									JSONObject fj = new JSONObject();
									fj.put("md5", fb.getFileMD5());
									fj.put("size", fb.getSize());
									fj.put("ossid", fb.getOssid());
									fj.put("length", fb.length);
									fileArr.put(fj);
								}
								item.put("value", fileArr);
							}
							break;
						case 8:
							if (rowData.fileBeans != null && rowData.fileBeans.size() > 0) {
								JSONArray fileArr = new JSONArray();
								for (int j = 0; j < rowData.fileBeans.size(); j++) {
									FileBean fb = rowData.fileBeans.get(j);
									if (fb == null) {
										continue ;
									}
									JSONObject fj = new JSONObject();
									fj.put("md5", fb.getFileMD5());
									fj.put("size", fb.getSize());
									fj.put("ossid", fb.getOssid());
									fj.put("length", fb.length);
									fileArr.put(fj);
								}
								item.put("value", fileArr);
							}
							break;
						case 9:
							if (rowData.location != null) {
								JSONObject json = new JSONObject();
								json.put("lat", rowData.location.lat);
								json.put("lng", rowData.location.lng);
								json.put("address", rowData.location.address);
								item.put("value", json);
							}
							break;
						case 10:
							// parseSubForm returns the array's text, so value holds a JSON-encoded
							// string, not a nested array. Each sub-form's rows go through this
							// method recursively.
							if (rowData.subFormList != null && rowData.subFormList.size() > 0) {
								item.put("value", parseSubForm(rowData.subFormList));
							}
							break;
						case 11:
							// Recipients are written as a plain array of staffid values, one per
							// copysList entry.
							if (rowData.copysList != null && rowData.copysList.size() > 0) {
								JSONArray arr = new JSONArray();
								for (int j = 0; j < rowData.copysList.size(); j++) {
									arr.put(rowData.copysList.get(j).staffid);
								}
								item.put("value", arr);
							}
							break;
						default:
							break;
						}
						resultArr.put(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		}
		return resultArr;
	}
	
	/**
	 * Writes each sub-form as {id, list} with its rows serialized by parseFormDetails, and returns
	 * the whole array as text. Null or empty input gives "[]". A sub-form that fails with
	 * JSONException is skipped.
	 */
	public static String parseSubForm(ArrayList<CustfSubForm> subFormList) {
		JSONArray arr = new JSONArray();
		if (subFormList != null && subFormList.size() > 0) {
			for (int i = 0; i < subFormList.size(); i++) {
				JSONObject json = new JSONObject();
				CustfSubForm subForm = subFormList.get(i);
				try {
					json.put("id", subForm.id);
					json.put("list", parseFormDetails(subForm.formList));
					arr.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arr.toString();
	}
	
	/**
	 * Writes each quoted form as an {id} object only, keeping the order of the list.
	 */
	public static JSONArray parseQuotedForm(ArrayList<QuotedFormBean> quotedFormList) {
		JSONArray quotedFormArr = new JSONArray();
		if (quotedFormList != null && quotedFormList.size() > 0) {
			for (int i = 0; i < quotedFormList.size(); i++) {
				JSONObject json = new JSONObject();
				QuotedFormBean quotedFormBean = quotedFormList.get(i);
				try {
					json.put("id", quotedFormBean.id);
					quotedFormArr.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return quotedFormArr;
	}
	
	/**
	 * Copies the strings into a JSON array in order and returns its text. A null or empty list
	 * gives "[]", and null elements are put into the array as given.
	 */
	public static String parseStrings(ArrayList<String> stringList) {
		JSONArray arr = new JSONArray();
		if (stringList != null && stringList.size() > 0) {
			for (int i = 0; i < stringList.size(); i++) {
				arr.put(stringList.get(i));
			}
		}
		return arr.toString();
	}
	
	/**
	 * Loads cached row data from the single shared file CUSFDETAILDATA_FN, which takes no form id,
	 * and rebuilds the rows through getFormDetails. A missing or malformed file yields an empty
	 * list.
	 */
	public static ArrayList<CustfFormRowData> getCacheFormDetails(Context context) {
		ArrayList<CustfFormRowData> formList = new ArrayList<CustfFormRowData>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(CUSFDETAILDATA_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String filtercontent = sb.toString();
		if (!TextUtils.isEmpty(filtercontent)) {
			try {
				JSONArray versionarr = new JSONArray(filtercontent);
				formList = getFormDetails(versionarr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return formList;
	}
	
	/**
	 * Rebuilds CustfFormRowData objects from a JSON array, reading value according to itemtype.
	 * Entries that are not objects are skipped. Every other entry produces a row, even when its
	 * type is unknown or its value is missing, so row order follows the array.
	 */
	public static ArrayList<CustfFormRowData> getFormDetails(JSONArray detailArr) {
		ArrayList<CustfFormRowData> formDetailList = new ArrayList<CustfFormRowData>();
		if (detailArr == null || detailArr.length() == 0) {
			return formDetailList;
		}
		// The catch covers the whole loop, so an unexpected exception ends parsing and returns
		// only the rows built before it.
		try {
			if (detailArr != null && detailArr.length() > 0) {
				for (int i = 0; i < detailArr.length(); i++) {
					JSONObject rowData = detailArr.optJSONObject(i);
					if (rowData == null) {
						continue ;
					}
					CustfFormRowData formRowData = new CustfFormRowData();
					formRowData.itemId = rowData.optString("itemid");
					formRowData.itemType = rowData.optInt("itemtype");
					switch (formRowData.itemType) {
					// optDouble gives NaN for a missing or non-numeric value, so number is NaN and
					// not 0 in that case.
					case 2:
						formRowData.number = rowData.optDouble("value");
						break;
					case 1:
						formRowData.text = rowData.optString("value");
						break;
					case 3:
						formRowData.on = rowData.optBoolean("value");
						break;
					case 4:
						formRowData.time = rowData.optLong("value");
						break;
					case 0:
						JSONArray baseValueArr = rowData.optJSONArray("value");
						if (baseValueArr != null && baseValueArr.length() > 0) {
							ArrayList<CustfBaseValue> baseValueList = new ArrayList<CustfBaseValue>();
							for (int j = 0; j < baseValueArr.length(); j++) {
								JSONObject object = baseValueArr.optJSONObject(j);
								if (object == null) {
									continue ;
								}
								CustfBaseValue baseValue = new CustfBaseValue();
								baseValue.baseId = object.optString("baseid");
								baseValue.value = object.optString("value");
								baseValue.type = object.optInt("type");
								baseValueList.add(baseValue);
							}
							formRowData.baseValues = baseValueList;
						}
						break;
					case 5:
						// Quoted and sub-form values are parsed by helpers that return an empty
						// list for a missing array, so these fields are never left null.
						JSONArray quotedArr = rowData.optJSONArray("value");
						formRowData.quotedFormList = getQuotedFormDetails(quotedArr);
						break;
					// Type 6 reads url, type, name, length, size and ossid for each file. Types 7
					// and 8 read md5, size, ossid and length instead.
					case 6:
						JSONArray fileArr = rowData.optJSONArray("value");
						if (fileArr != null && fileArr.length() > 0) {
							ArrayList<FileBean> fileBeanList = new ArrayList<FileBean>();
							for (int j = 0; j < fileArr.length(); j++) {
								JSONObject object = fileArr.optJSONObject(j);
								if (object == null) {
									continue ;
								}
								FileBean fileBean = new FileBean();
								fileBean.setUrl(object.optString("url"));
								fileBean.setType(object.optInt("type"));
								fileBean.setName(object.optString("name"));
								fileBean.length = object.optLong("length");
								fileBean.setSize(object.optLong("size"));
								fileBean.setOssid(object.optString("ossid"));
								fileBeanList.add(fileBean);
							}
							formRowData.fileBeans = fileBeanList;
						}
						break;
					case 7:
						JSONArray picArr = rowData.optJSONArray("value");
						if (picArr != null && picArr.length() > 0) {
							ArrayList<FileBean> fileBeanList = new ArrayList<FileBean>();
							for (int j = 0; j < picArr.length(); j++) {
								JSONObject object = picArr.optJSONObject(j);
								if (object == null) {
									continue ;
								}
								FileBean fileBean = new FileBean();
								fileBean.setFileMD5(object.optString("md5"));
								fileBean.setSize(object.optLong("size"));
								fileBean.setOssid(object.optString("ossid"));
								fileBean.length = object.optLong("length");
								fileBeanList.add(fileBean);
							}
							formRowData.fileBeans = fileBeanList;
						}
						break;
					case 8:
						JSONArray attachmentArr = rowData.optJSONArray("value");
						if (attachmentArr != null && attachmentArr.length() > 0) {
							ArrayList<FileBean> fileBeanList = new ArrayList<FileBean>();
							for (int j = 0; j < attachmentArr.length(); j++) {
								JSONObject object = attachmentArr.optJSONObject(j);
								if (object == null) {
									continue ;
								}
								FileBean fileBean = new FileBean();
								fileBean.setFileMD5(object.optString("md5"));
								fileBean.setSize(object.optLong("size"));
								fileBean.setOssid(object.optString("ossid"));
								fileBean.length = object.optLong("length");
								fileBeanList.add(fileBean);
							}
							formRowData.fileBeans = fileBeanList;
						}
						break;
					case 9:
						// Missing lat or lng become NaN through optDouble, and the location stays
						// unset when value is not an object.
						JSONObject locationObj = rowData.optJSONObject("value");
						if (locationObj != null) {
							CustfLocation custfLocation = new CustfLocation();
							custfLocation.lat = locationObj.optDouble("lat");
							custfLocation.lng = locationObj.optDouble("lng");
							custfLocation.address = locationObj.optString("address");
							formRowData.location = custfLocation;
						}
						break;
					// getSubFormDetails recurses back into this method for each sub-form's list,
					// so nesting depth follows the JSON.
					case 10:
						JSONArray subFormArr = rowData.optJSONArray("value");
						formRowData.subFormList = getSubFormDetails(subFormArr);
						break;

					default:
						break;
					}
					formDetailList.add(formRowData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formDetailList;
	}
	
	/**
	 * Builds quoted-form beans from id plus an optional attributes array. Each attribute's row
	 * value is parsed by BaseDataUtil.getRowValue using its itemtype and the attribute object. An
	 * exception partway through returns the forms completed so far.
	 */
	public static ArrayList<QuotedFormBean> getQuotedFormDetails(JSONArray quotedArr) {
		ArrayList<QuotedFormBean> quotedFormList = new ArrayList<QuotedFormBean>();
		if (quotedArr == null || quotedArr.length() <= 0) {
			return quotedFormList;
		}
		try {
			if (quotedArr != null && quotedArr.length() > 0) {
				for (int i = 0; i < quotedArr.length(); i++) {
					JSONObject object = quotedArr.optJSONObject(i);
					if (object == null) {
						continue ;
					}
					QuotedFormBean quotedFormBean = new QuotedFormBean();
					quotedFormBean.id = object.optString("id");
					JSONArray attributeArr = object.optJSONArray("attributes");
					if (attributeArr != null && attributeArr.length() > 0) {
						ArrayList<Attribute> attributeList = new ArrayList<Attribute>();
						for (int j = 0; j < attributeArr.length(); j++) {
							Attribute attribute = new Attribute();
							JSONObject attributeObj = attributeArr.optJSONObject(j);
							attribute.itemid = attributeObj.optString("itemid");
							attribute.name = attributeObj.optString("name");
							attribute.itemtype = attributeObj.optInt("itemtype");
							attribute.rowData = BaseDataUtil.getRowValue(attribute.itemtype, attributeObj);
							attributeList.add(attribute);
						}
						quotedFormBean.attributes = attributeList;
					}
					quotedFormList.add(quotedFormBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quotedFormList;
	}
	
	/**
	 * Each sub-form object supplies an id and a "list" array, which is parsed with getFormDetails.
	 * A missing list gives an empty formList, and non-object entries are skipped.
	 */
	public static ArrayList<CustfSubForm> getSubFormDetails(JSONArray subFormArr) {
		ArrayList<CustfSubForm> subFormList = new ArrayList<CustfSubForm>();
		if (subFormArr == null || subFormArr.length() <= 0) {
			return subFormList;
		}
		try {
			if (subFormArr != null && subFormArr.length() > 0) {
				for (int i = 0; i < subFormArr.length(); i++) {
					JSONObject object = subFormArr.optJSONObject(i);
					if (object == null) {
						continue ;
					}
					CustfSubForm form = new CustfSubForm();
					form.id = object.optString("id");
					form.formList = getFormDetails(object.optJSONArray("list"));
					subFormList.add(form);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subFormList;
	}
	
	/**
	 * Reads the shared copy-recipients file CUSFCOPYSDATA_FN as a JSON array of strings. optString
	 * turns non-string entries into text and null entries into "".
	 */
	public static ArrayList<String> getCopys(Context context) {
		ArrayList<String> copyList = new ArrayList<String>();
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(CUSFCOPYSDATA_FN);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String filtercontent = sb.toString();
		if (!TextUtils.isEmpty(filtercontent)) {
			try {
				JSONArray copyarr = new JSONArray(filtercontent);
				if (copyarr.length() > 0) {
					for (int i = 0; i < copyarr.length(); i++) {
						copyList.add(copyarr.optString(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return copyList;
	}
	
	/**
	 * Returns the raw text of id + QUERY_FLAG with line breaks removed, or "" when the file is
	 * missing. The text is not parsed here, so callers compare the string themselves.
	 */
	public static String getFlag(Context context, String id) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(id + QUERY_FLAG);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same as getFlag, but reads the id + NVWA_QUERY_FLAG file.
	 */
	public static String getNvwaFlag(Context context, String id) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(id + NVWA_QUERY_FLAG);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
