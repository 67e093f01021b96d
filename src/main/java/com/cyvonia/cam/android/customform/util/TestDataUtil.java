/*
 * Builds fixed sample data for a custom-form screen: JSON arrays describing list columns, tabs,
 * filters and form field definitions, plus bean objects holding filled-in row values, actions and
 * an approval flow. Field definitions from getBill and row values from getRows share the ids
 * itemid0 to itemid11, with itemtype equal to the index, so each value row lines up with the
 * definition of the same id. Nested parts are built by calling back into the same class with a
 * flag that turns off the next level of nesting, so getBill and getRows each nest only once.
 * getBillDetail assembles the full bean form by keying the getRows output by item id.
 */
package com.cyvonia.cam.android.customform.util;

import com.cyvonia.cam.android.customform.bean.Attribute;
import com.cyvonia.cam.android.customform.bean.Copy;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFlow;
import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.phone.bean.FileBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDataUtil {
	// 测试数据
	/**
	 * 获取多列表view的key
	 * 
	 * @return
	 */
	public static JSONArray getListItem() {
		// Four list columns: the first two both use itemtype 0, the others use 1 and 2, and each
		// has maxrows set to 2.
		JSONArray array = new JSONArray();
		// JSONObject.put declares a checked JSONException, so the whole build sits in one try; if
		// a put failed, the entries already added would still be returned.
		try {
			JSONObject json1 = new JSONObject();
			json1.put("itemid", "list123");
			json1.put("itemtype", 0);
			json1.put("maxrows", 2);
			array.put(json1);
			JSONObject json5 = new JSONObject();
			json5.put("itemid", "list1011");
			json5.put("itemtype", 0);
			json5.put("maxrows", 2);
			array.put(json5);
			JSONObject json4 = new JSONObject();
			json4.put("itemid", "list456");
			json4.put("itemtype", 1);
			json4.put("maxrows", 2);
			array.put(json4);

			JSONObject json2 = new JSONObject();
			json2.put("itemid", "list789");
			json2.put("itemtype", 2);
			json2.put("maxrows", 2);

			array.put(json2);

		} catch (Exception e) {

		}
		return array;
	}

	/**
	 * 测试多tab类型
	 * 
	 * @return
	 */
	public static JSONArray getTabItem() {
		// Four tab entries, all carrying tabid tab0 and the same tabname.
		JSONArray array = new JSONArray();
		try {
			JSONObject json1 = new JSONObject();
			json1.put("tabid", "tab0");
			json1.put("tabname", "页签1");
			array.put(json1);
			JSONObject json5 = new JSONObject();
			json5.put("tabid", "tab0");
			json5.put("tabname", "页签1");
			array.put(json5);

			JSONObject json4 = new JSONObject();
			json4.put("tabid", "tab0");
			json4.put("tabname", "页签1");
			array.put(json4);

			JSONObject json2 = new JSONObject();
			json2.put("tabid", "tab0");
			json2.put("tabname", "页签1");
			array.put(json2);

		} catch (Exception e) {

		}
		return array;
	}

	/**
	 * 获取筛选
	 * 
	 * @return
	 */
	public static JSONArray getFilter() {
		// Seven filters with ids filter0 to filter6. Type 0 appears twice, the second with
		// multiple set, and type 4 appears twice for the start and end dates, so a consumer must
		// tell those pairs apart by id rather than by type.
		JSONArray array = new JSONArray();
		try {
			//基础数据
			JSONObject json1 = new JSONObject();
			json1.put("id", "filter0");
			json1.put("title", "基础数据");
			json1.put("type", 0);
			array.put(json1);

			// 基础数据多选
			JSONObject json6 = new JSONObject();
			json6.put("id", "filter1");
			json6.put("title", "基础数据");
			json6.put("type", 0);
			// Only this filter sets multiple; the others omit the key.
			json6.put("multiple", true);
			array.put(json6);
			// 字符串
			JSONObject json2 = new JSONObject();
			json2.put("id", "filter2");
			json2.put("title", "文本");
			json2.put("type", 1);

			array.put(json2);
			// 数字
			JSONObject json3 = new JSONObject();
			json3.put("id", "filter3");
			json3.put("title", "数值");
			json3.put("type", 2);

			array.put(json3);
			// 布尔
			JSONObject json4 = new JSONObject();
			json4.put("id", "filter4");
			json4.put("title", "开关");
			json4.put("type", 3);

			array.put(json4);

			// 开始日期
			JSONObject json5 = new JSONObject();
			json5.put("id", "filter5");
			json5.put("title", "开始日期");
			json5.put("type", 4);

			array.put(json5);
			// 结束日期
			JSONObject json7 = new JSONObject();
			json7.put("id", "filter6");
			json7.put("title", "结束日期");
			json7.put("type", 4);
			array.put(json7);

		} catch (Exception e) {

		}
		return array;
	}

	/**
	 * 获得单据对象
	 * 
	 * @return
	 */
	public static JSONArray getBill(boolean relation) {
		// Builds twelve field definitions, itemid0 to itemid11, where itemtype is the loop index,
		// so index 5 is the quoted form, 10 the sub-form and 11 the copy list. With relation
		// false, the quoted-form and sub-form fields embed a nested set from getBill(true); that
		// inner call skips the embedding, so nesting stops at one level and the recursion ends.
		JSONArray array = new JSONArray();
		String itemid;
		int itemtype;
		for (int i = 0; i < 12; i++) {
			// The try is per field: a failed put drops only that field and the loop moves on to
			// the next index, unlike getRows, which returns at the first failure.
			try {
				itemid = "itemid" + i;
				itemtype = i;
				JSONObject json1 = new JSONObject();
				json1.put("itemid", itemid);
				json1.put("itemtype", itemtype);
				// Every field gets type 0 and multiple true whatever its itemtype.
				json1.put("type", 0);
				json1.put("multiple", true);
				switch (itemtype) {
				case 0: {
					// 基础数据
					json1.put("name", "基础数据");
					// basetype 3 matches the type 3 given to the sample base value in getRows case
					// 0.
					json1.put("basetype", 3);
					break;
				}
				case 1: {
					// 多行文本
					json1.put("name", "文本");
					json1.put("hint", "请输入文本");
					int length = 10;
					json1.put("maxlength", length);
					break;
				}
				case 2: {
					// 数字
					json1.put("name", "数值");
					json1.put("hint", "请输入数值");
					// maxvalue 100000 and maxdecimal 2 bound the number field; the matching sample
					// row in getRows holds 20, inside both limits.
					int maxValue = 100000;
					json1.put("maxvalue", maxValue);
					int maxdecimal = 2;
					json1.put("maxdecimal", maxdecimal);
					String unit = "元";
					json1.put("numericalunit", unit);
					break;
				}
				case 3: {
					// 布尔
					json1.put("name", "开关");
					break;
				}
				case 4: {
					// 日期
					json1.put("name", "日期");
					int dateformat = 2;
					json1.put("dateformat", dateformat);
					break;
				}
				case 5: {
					// 单据引用
					json1.put("name", "引用单据");
					json1.put("hint", "引用单据");
					int max = 3;
					json1.put("maxcount", max);

					if (!relation) {
						json1.put("relatedform",
								getBill(true));
					}
					// Column definitions are attached at both nesting levels, because this put
					// sits outside the relation check.
					json1.put("relatedlistdefinitions",
							getSubListView());

					break;
				}
				case 6: {
					// 录音
					json1.put("name", "音频");
					int max = 3;
					json1.put("maxcount", max);

				}
					// This break sits after the case block's closing brace but still ends case 6.
					break;
				case 7: {
					// 图片
					json1.put("name", "图片视频");
					// Nine items with video and album both enabled, against three for audio and
					// five for attachments.
					int max = 9;
					json1.put("maxcount", max);
					json1.put("videoenable", true);
					json1.put("albumenable", true);
					break;
				}
				case 8: {
					// 附件
					json1.put("name", "附件");

					int max = 5;
					json1.put("maxcount", max);

					break;
				}
				case 9: {
					// 位置
					json1.put("name", "位置");
					json1.put("locatetype", 1);

					break;
				}
				case 10: {
					// 子表单
					json1.put("name", "子单据");
					if (!relation) {
						json1.put("relatedform",
								getBill(true));
					}

					json1.put("relatedlistdefinitions",
							getSubListView());
					break;
				}
				case 11: {
					// 抄送
					json1.put("name", "抄送");

					break;
				}
				default:
					break;
				}

				array.put(json1);
			} catch (Exception e) {

			}
		}
		return array;
	}

	public static JSONArray getSubListView() {
		// Three related-list columns reusing getBill field ids itemid1, itemid2 and itemid9, each
		// with showvalue true.
		JSONArray array = new JSONArray();

		try {
			JSONObject json1 = new JSONObject();
			json1.put("itemid", "itemid1");
			json1.put("itemtype", 0);

			json1.put("showvalue", true);

			array.put(json1);
			JSONObject json1a = new JSONObject();
			json1a.put("itemid", "itemid2");
			json1a.put("itemtype", 0);

			json1a.put("showvalue", true);

			array.put(json1a);

			JSONObject json1b = new JSONObject();
			json1b.put("itemid", "itemid9");
			json1b.put("itemtype", 2);
			json1b.put("showvalue", true);

			array.put(json1b);

		} catch (Exception e) {

		}

		return array;
	}

	public static CustfForm getSubmitBtn() {

		// A form with id form1 holding one submit action whose single action type is 100.
		ArrayList<CustAction> actions = new ArrayList<CustAction>();
		CustfForm custfForm = new CustfForm();
		custfForm.id = "form1";
		// A loop bound of 1 yields exactly one action, submit0; raising it to 3 would add submit1
		// and submit2 with the same name, color and type.
		for(int i = 0;i<1;i++){
		
			CustAction action = new CustAction();
			String id = "submit"+i;
			String name = "提交";
			action.id = id;
			action.name = name;
			action.setColor(0xffff0000);
			CustActionType actionType = new CustActionType();
			actionType.type = 100;
			ArrayList<CustActionType> actionsTypes = new ArrayList<CustActionType>();
			actionsTypes.add(actionType);
			action.types = actionsTypes;
			actions.add(action);
		}

		custfForm.actions = actions;

		return custfForm;

	}

	public static ArrayList<CustfFormRowData> getRows(boolean pack) {
		// Builds twelve value rows that match getBill's definitions by id and type, all with state
		// 1. With pack false the sub-form row at index 10 is filled through getsubForm, which
		// calls getRows(true); that inner call leaves subFormList unset, so the sub-forms hold
		// flat rows and the recursion ends.
		ArrayList<CustfFormRowData> dataList = new ArrayList<CustfFormRowData>();
		String itemid;
		int itemtype;
		for (int i = 0; i < 12; i++) {
			// Any exception prints its trace and returns the rows built so far, so a failure at
			// index 7 gives a list of seven rows, itemid0 to itemid6.
			try {
				CustfFormRowData data = new CustfFormRowData();
				itemid = "itemid" + i;
				itemtype = i;
				data.itemId = itemid;
				data.itemType = itemtype;
				data.state = 1;

				switch (data.itemType) {
				case 0: {
					// 基础数据
					String baseid = "basedata0";
					String value = "基础数据";
					int type = 3;

					CustfBaseValue baseValue = new CustfBaseValue();
					baseValue.baseId = baseid;
					baseValue.value = value;
					baseValue.type = type;
					ArrayList<CustfBaseValue> values = new ArrayList<CustfBaseValue>();
					values.add(baseValue);
					data.baseValues = values;
					break;

				}
				case 1: {
					// 多行文本
					String text = "文本详情";
					data.text = text;
					break;
				}
				case 2: {
					// 数字
					double number = 20;
					data.number = number;
					break;
				}
				case 3: {
					// 布尔
					boolean on = true;
					data.on = on;
					break;
				}
				case 4: {
					// 日期

					long time = System.currentTimeMillis();
					data.time = time;
					break;
				}
				case 5: {
					// 单据引用
					data.quotedFormList = getQuotedForms();
					break;
				}
				case 6: {

					// 录音
					ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();

					// Two audio files; their ossid is built from the outer index i, so both become
					// audio6.
					for (int j = 0; j < 2; j++) {
						FileBean audiobean = new FileBean();
						audiobean.setOssid("audio" + i);
						audiobean.setSize(20L);
						audiobean.setOssid("audio" + i);
						fileBeans.add(audiobean);
					}

					data.fileBeans = fileBeans;
					break;
				}
				case 7: {
					// 拍照
					ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
					// Four photo entries, all with the same URL and size 20.
					for (int j = 0; j < 4; j++) {
						FileBean photoBean = new FileBean();
						String url = "http://p0.ssl.qhimg.com/t01e8449bd29e7679c6.png";
						photoBean.setUrl(url);
						photoBean.setSize(20L);
						fileBeans.add(photoBean);
					}
					data.fileBeans = fileBeans;
					break;
				}
				case 8: {
					// 附件
					ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
					// Two attachments with the same name; the MD5 text appends the outer index, so
					// both end in 8.
					for (int j = 0; j < 2; j++) {
						FileBean attachBean = new FileBean();
						attachBean.setFileMD5("HJHJKHJJGJHG" + i);
						attachBean.setSize(50L);
						attachBean.setName("火烬大厦.doc");
						attachBean.length = 100056L;
						fileBeans.add(attachBean);
					}
					data.fileBeans = fileBeans;
					break;
				}

				case 9: {
					// 位置
					CustfLocation location = new CustfLocation();
					location.lat = 101.1525225;
					location.lng = 110.5555555;
					location.address = "南一环路";

					data.location = location;
					break;
				}
				case 10: {
					// 子表单
					if (!pack) {
						data.subFormList = getsubForm();
					}

					break;
				}

				case 11: {
					// 抄送
					ArrayList<Copy> copys = new ArrayList<Copy>();

					// Three copy recipients with staff ids staff0 to staff2.
					for (int j = 0; j < 3; j++) {
						Copy copy = new Copy();
						copy.staffid = "staff" + j;
						copy.staffname = "员工" + i;
						copys.add(copy);

					}
					data.copysList = copys;
					break;
				}

				default:
					break;
				}

				dataList.add(data);
			} catch (Exception e) {
				e.printStackTrace();
				return dataList;
			}
		}
		return dataList;

	}

	/**
	 * 引用数据
	 * 
	 * @return
	 */
	public static ArrayList<QuotedFormBean> getQuotedForms() {
		// Returns one quoted form, quoted0 for formid 123456, with three attributes: the first two
		// are text fields on itemid1 with itemtype 1, and the third is a location on itemid9 with
		// itemtype 9. The bean is added twice, so both list entries are the same object and a
		// change made through one shows through the other.
		ArrayList<QuotedFormBean> beans = new ArrayList<QuotedFormBean>();
		QuotedFormBean bean = new QuotedFormBean();
		bean.id = "quoted0";
		bean.formid = "123456";
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		for (int i = 0; i < 3; i++) {
			Attribute attribute = new Attribute();
			attribute.name = "文本";
			CustfFormRowData rowData = new CustfFormRowData();

			rowData.itemId = attribute.itemid;

			if (i == 0 || i == 1) {
				attribute.itemid = "itemid1";
				attribute.itemtype = 1;
				rowData.text = "文本";
			} else {
				attribute.itemid = "itemid9";
				attribute.itemtype = 9;
				CustfLocation location = new CustfLocation();
				location.lat = 101.1525225;
				location.lng = 110.5555555;
				location.address = "南一环路";
				rowData.location = location;
			}
			// itemType is copied after the branch so the row's type always equals the attribute's
			// itemtype, 1 or 9.
			rowData.itemType = attribute.itemtype;
			rowData.state = 1;
			attribute.rowData = rowData;
			attributes.add(attribute);

		}

		bean.attributes = attributes;
		beans.add(bean);
		beans.add(bean);
		return beans;
	}

	public static ArrayList<CustfSubForm> getsubForm() {
		// One sub-form, subform0, is added three times, so all three entries are the same object
		// sharing one row list. Its rows come from getRows(true), which leaves the nested sub-form
		// field empty, so this does not recurse.
		ArrayList<CustfSubForm> subforms = new ArrayList<CustfSubForm>();

		CustfSubForm subform = new CustfSubForm();
		subform.id = "subform0";
		subform.state = 1;
		subform.formList = getRows(true);
		subforms.add(subform);
		subforms.add(subform);
		subforms.add(subform);
		return subforms;
	}

	/**
	 * 获得单据详情
	 * 
	 * @return
	 */
	public static CustfForm getBillDetail() {
		// Assembles a full form: the twelve rows from getRows(false) keyed by itemId, two flow
		// steps, four actions and an empty copy list, with state 0 and isExpand false.
		CustfForm form = new CustfForm();
		HashMap<String, CustfFormRowData> rowsdata = new HashMap<String, CustfFormRowData>();
		ArrayList<Copy> copys = new ArrayList<Copy>();
		ArrayList<CustfFlow> flows = new ArrayList<CustfFlow>();
		ArrayList<CustAction> actions = new ArrayList<CustAction>();
		form.isExpand = false;
		ArrayList<CustfFormRowData> rows = getRows(false);
		if (rows != null && rows.size() > 0) {
			// Rows are keyed by itemId, so a repeated id would keep only the last row; getRows
			// issues itemid0 to itemid11, one each.
			for (int i = 0; i < rows.size(); i++) {
				CustfFormRowData data = rows.get(i);
				rowsdata.put(data.itemId, data);
			}
		}

		// Two flow steps, staff0 and staff1, both with the same action text and stamped with the
		// current time.
		for (int i = 0; i < 2; i++) {
			CustfFlow flow = new CustfFlow();
			flow.action = "同意";
			flow.staffid = "staff" + i;
			flow.name = "员工" + i;
			flow.time = System.currentTimeMillis();
			flow.phone = "10000000000";
			flow.tag = "项目";
			flows.add(flow);
		}

		// Four actions, action0 to action3; the index decides which action types each one carries.
		for (int i = 0; i < 4; i++) {

			CustAction action = new CustAction();
			String id = "action" + i;
			String name = "审批" + i;

			action.id = id;
			action.name = name;
			action.setColor(0xffff0000);
			ArrayList<CustActionType> actionsTypes = new ArrayList<CustActionType>();
			switch (i) {
			case 0: {
				CustActionType actionType = new CustActionType();
				actionType.type = 0;
				actionType.id = "type0";
				actionsTypes.add(actionType);
				action.types = actionsTypes;
				break;
			}
			case 1: {
				//确认
				CustActionType actionType = new CustActionType();
				actionType.type = 1;
				actionType.id = "type1";
				actionType.title = "提示";
				actionType.message = "确定通过该申请单吗？";
				actionsTypes.add(actionType);
				action.types = actionsTypes;
				break;
			}

			// Action 2 combines three types in order: choose up to three people (type 3), choose
			// up to three base-data items (type 4), then a reason of at most 50 characters (type
			// 2).
			case 2: {
				CustActionType person = new CustActionType();
				person.type = 3;
				person.title = "选人";
				person.id = "type3";
				person.maxcount = 3;
				actionsTypes.add(person);

				CustActionType basedata = new CustActionType();
				basedata.type = 4;
				basedata.title = "基础数据";
				basedata.id = "type4";
				basedata.maxcount = 3;
				actionsTypes.add(basedata);

				CustActionType opinion = new CustActionType();
				opinion.type = 2;
				opinion.id = "type1";
				opinion.title = "原因";
				opinion.maxlength = 50;
				actionsTypes.add(opinion);
				action.types = actionsTypes;
				break;
			}

			// Action 3 has a single type 5 with no title, message or limits.
			case 3: {
				CustActionType param = new CustActionType();
				param.type = 5;
				param.id = "type1";
				actionsTypes.add(param);
				action.types = actionsTypes;
				break;
			}

			default:
				break;
			}
			actions.add(action);
		}

		form.rowData = rowsdata;
		form.state = 0;
		form.copys = copys;
		form.flows = flows;
		form.actions = actions;
		return form;
	}

}
