/*
 * Runs the attendance check screen. On create it reads shared state from CAMApp, sizes the title
 * bar, and parses CAMApp.checkRules into a CheckRule array. It then adds a BodyMapCheck view,
 * unless the app was opened from a notice, and posts the staff id to the CheckCount endpoint. The
 * CHECK_IN and CHECK_OUT counts in the reply set start and stop flags on the available rules, and
 * then the buttons are redrawn. isMapCheck picks which view, the map view or body_check, receives
 * those status refreshes, and the title switch and showCheckUI change it.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckComposite extends Activity {
	private RelativeLayout checkedTitle, checkedBody;
	private BodyCheck body_check = null;
	private BodyMapCheck body_map_check = null;

	private LayoutProportion proportion;
	private RequestURL requestUrl;
	private TextView titleText;
	private CAMApp app;
	private ImageView checkTitleMoodBtn;
	private RelativeLayout checkTitleMoodLayout;
	/**
	 * Starts true, so initCheckTitle shows the clock-check icon, which is the view the switch
	 * would change to.
	 */
	private boolean isMapCheck = true;
	/**
	 * Lets changeClock2MapCheck ignore the first call that meets its conditions.
	 */
	private boolean isFirstResume = true;
	private CheckRule[] rules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_checked_main);
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		requestUrl = app.getRequestUrl();
		proportion = app.getProportion();
		initCheckTitle();
		// Must run before the map view is built, because BodyMapCheck receives rules in its
		// constructor, and before queryHaveChecked, whose reply loops over rules.
		fillCheckRules();
		
		// When opened from a notice the map view is not built here; showCheckUI or
		// changeClock2MapCheck create it later, when first needed.
		if(!app.isFromNotice()){
			body_map_check = new BodyMapCheck(this, proportion, app, requestUrl,
					rules);
			checkedBody.addView(body_map_check);
		}	
		queryHaveChecked();
	}

	/**
	 * Builds the map view if it does not exist yet, then shows, relocates and resumes it. It also
	 * stores map as the default view and redraws the buttons for the map mode.
	 */
	public void showCheckUI(boolean isFromNotice){
		if(body_map_check == null){
			body_map_check = new BodyMapCheck(this, proportion, app, requestUrl,
					rules);
			checkedBody.addView(body_map_check);
		}
		body_map_check.setVisibility(View.VISIBLE);
		body_map_check.setMapLoc();
		body_map_check.mapResume();
		isMapCheck = true;
		app.setConfigDefaultCheckView(true);
		ShowMultiTurnsStatus();
	}
	private void initCheckTitle() {

		checkedTitle = (RelativeLayout) this.findViewById(R.id.checked_title);
		titleText = (TextView) findViewById(R.id.title_check_text);
		checkedBody = (RelativeLayout) this.findViewById(R.id.checked_boay);
		checkTitleMoodBtn = (ImageView) findViewById(R.id.title_mood_img);
		if (isMapCheck){
			checkTitleMoodBtn.setBackgroundResource(R.drawable.checktitle_clockcheck_btn_x);
		}else{
			checkTitleMoodBtn.setBackgroundResource(R.drawable.checktitle_mapcheck_btn_x);
		}
		checkTitleMoodLayout = (RelativeLayout) findViewById(R.id.title_mood_layout);
		
		// Sizes come from LayoutProportion so the title scales with the screen; the switch button
		// gets the same value for height and width, so it is square.
		checkTitleMoodBtn.getLayoutParams().height = proportion.checkTitleSwitchBtnH;
		checkTitleMoodBtn.getLayoutParams().width = proportion.checkTitleSwitchBtnH;
		checkTitleMoodLayout.getLayoutParams().width = proportion.checkTitleSwitchLayoutW;
		checkedTitle.getLayoutParams().height = proportion.titleH;
		titleText.setText("您好，" + CAMApp.uname);
	}

	private void fillCheckRules() {
		// Each rules slot matches the turn at the same index in CAMApp.checkRules; a turn that
		// throws while parsing gets an empty CheckRule, so every slot stays non-null.
		int totalTurns = CAMApp.checkRules.length();
		rules = new CheckRule[totalTurns];
		for (int i = 0; i < totalTurns; i++) {
			try {
				JSONObject turn = (JSONObject) CAMApp.checkRules.get(i);
				// A turn with no "turnname" falls back to "无" and gets an empty rule. A named turn
				// with no "desc" array makes getJSONArray throw, so the catch gives it an empty
				// rule too.
				String turnType = turn.optString("turnname", "无");
				if (!turnType.equals("无")) {
					JSONArray descriptions = turn.getJSONArray("desc");
					boolean permission = turn.optBoolean("permission", false);
					rules[i] = new CheckRule(permission, turnType,
							descriptions);
				} else
					rules[i] = new CheckRule();
			} catch (Exception e) {
				rules[i] = new CheckRule();
				continue;
			}
		}
	}

	/**
	 * If requestUrl is null, nothing is sent and the status is never refreshed from the server. If
	 * selfId is null, the POST goes out with no body.
	 */
	public void queryHaveChecked() {
		if (requestUrl != null) {
			HttpPost post = new HttpPost(
					requestUrl.req(RequestURL.Path.CheckCount));
			if (CAMApp.selfId != null) {
				JSONObject submit = new JSONObject();
				try {
					submit.put("staffid", CAMApp.selfId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				StringEntity entity = null;
				try {
					entity = new StringEntity(submit.toString(), "utf-8");// 防止中文乱码
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				post.setEntity(entity);
			}
			HttpJson httpJson = new HttpJson(post);
			new DoQueryList().execute(httpJson);
		}
	}

	/**
	 * In clock mode each rule index refreshes both the button and the lights on body_check. In map
	 * mode only the button permission is refreshed, and nothing happens while the map view has not
	 * been created.
	 */
	private void ShowMultiTurnsStatus() {
		if (!isMapCheck) {
			for (int i = 0; i < rules.length; i++) {
				body_check.showButtonPermission(i);
				body_check.showLightsStatus(i);
			}
		} else {
			for (int i = 0; i < rules.length; i++) {
				if(body_map_check != null){
					body_map_check.showButtonPermission(i);
				}
			}
		}
	}

	/**
	 * Counts are used as flags. For example, checkin=2 and checkout=0 mark every available rule as
	 * started and leave stop unchanged. Flags are only ever set to true here, never cleared.
	 */
	private void setCheckStatus(int checkin, int checkout) {
		for (int i = 0; i < rules.length; i++) {
			CheckRule rule = rules[i];
			if (rule.isAvaiable()) {
				if (checkin > 0) {
					rules[i].setStartWork(true);
				}
				if (checkout > 0) {
					rules[i].setStopWork(true);
				}
			}
		}
	}

	/**
	 * 手动更改上班下班状态：标记第一个可用考勤规则
	 * 
	 * @param turnname
	 *            （考勤规则名称，未使用）
	 * @param checkType
	 *            （0 上班，1 下班）
	 */
	public void findNameInRules(String turnname, int checkType) {
		// The break stops at the first available rule, so at most one rule changes. A checkType
		// other than 0 or 1 changes nothing.
		int i =0 ;
		for (i = 0; i < rules.length; i++) {
			CheckRule rule = rules[i];
			if (rule.isAvaiable()) {
				if (checkType == 0) {
					rules[i].setStartWork(true);
					break;
				} else if (checkType == 1) {
					rules[i].setStopWork(true);
					break;
				}
			}
		}
	}

	/**
	 * findNameInRules ignores the name it is given, so every pass marks the same first available
	 * rule. The result is the same as one call.
	 */
	public void refreshCheckRules(boolean isCheckIn) {
		for (int i = 0; i < rules.length; i++) {
			findNameInRules(rules[i].getTurnName(), isCheckIn ? 0 : 1);
		}
	}

	public void changeDigitalClock(Date time) {
		if (body_check != null) {
			body_check.changeDigitalClock(time);
		}
	}

	public void clocksUnfold() {
		body_check.clocksUnfold();
	}

	public void mapCheckPause() {
		if (body_map_check != null) {
			body_map_check.mapPause();
		}
	}

	public void mapCheckDestroy() {
		if (body_map_check != null) {
			body_map_check.mapDestroy();
		}
	}

	public void mapCheckResume() {
		if (body_map_check != null) {
			body_map_check.mapResume();
		}
	}
	
	public void setMapCheckNotRun(){
		if(body_map_check != null){
			body_map_check.setMapCheckIsNotRun();
		}
	}

	public void changeClock2MapCheck() {
		// Acts only when map is the stored default view and the app came from a notice. The first
		// such call only clears isFirstResume.
		if(app.getConfigDefaultCheckView() && app.isFromNotice()){
			if (!isFirstResume) {
				if(body_map_check == null){
					body_map_check = new BodyMapCheck(this, proportion, app, requestUrl,
							rules);
					checkedBody.addView(body_map_check);
				}
				
				body_map_check.setMapLoc();
				body_map_check.setVisibility(View.VISIBLE);
				isMapCheck = true;
				app.setConfigDefaultCheckView(true);
				ShowMultiTurnsStatus();
			} else
				isFirstResume = false;
		}
	}
	
	public void reposition(){
		body_map_check.setMapLoc();
	}
	
	public void stopPosition(){
		body_map_check.stopPosition();
	}
	
	public void startPosition(){
		body_map_check.startPosition();
	}
	public void moveMap2GrayWorld(){
		body_map_check.moveToGrayWorld();
	}
	
	public void showWaitPhotoBadge(boolean isVisible){
	}
	
	/**
	 * Sends the button state to whichever of the two views exist.
	 */
	public void showCheckBtnStatus(boolean checktype){
		if(body_check != null){
			body_check.setCheckBtnStatus(checktype);
		}
		if(body_map_check != null){
			body_map_check.setCheckBtnStatus(checktype);
		}
	}

	class DoQueryList extends AsyncTask<HttpJson, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			// Flags are updated only when Helper.check accepts the reply, but ShowMultiTurnsStatus
			// runs either way, so the buttons redraw even after a failed request.
			if (Helper.check(result)) {
				JSONObject checktimes = result.optJSONObject("checktimes");
				if (checktimes != null) {
					int checkin = checktimes.optInt("CHECK_IN", 0);
					int checkout = checktimes.optInt("CHECK_OUT", 0);
					setCheckStatus(checkin, checkout);
				}
			}
			ShowMultiTurnsStatus();
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			ConnectionDetector cd = new ConnectionDetector(
					BodyCheckComposite.this);
			// When there is no connection, no request is made and HttpJson.err_noConnect goes to
			// onPostExecute instead.
			return cd.isConnected() ? params[0].con() : HttpJson.err_noConnect;
		}
	}
	
	private class checkSwitchClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Changing the stored default view here keeps changeClock2MapCheck consistent with the
			// view the user last chose.
			if (isMapCheck) {// 当前为地图工作区
				body_map_check.setVisibility(View.GONE);
				isMapCheck = false;
				app.setConfigDefaultCheckView(false);
				ShowMultiTurnsStatus();
			} else {// 当前为信息工作区
				body_map_check.setMapLoc();
				body_map_check.setVisibility(View.VISIBLE);
				isMapCheck = true;
				app.setConfigDefaultCheckView(true);
				ShowMultiTurnsStatus();
			}
		}
		
	}
	
	public void setClockViewAddress(String adress){
		body_map_check.setAdress(adress);
	}

}
