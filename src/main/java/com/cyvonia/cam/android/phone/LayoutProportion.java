/*
 * Turns raw screen height, width and status-bar height into pixel sizes for many views of a phone
 * app. It fits a 640 by 960 design box (a 2:3 ratio) into the screen and multiplies fixed
 * fractions by the box's width or height. The constructor does all the work once: it first picks
 * the box, then fills every public final size field in order. Later sizes are built from earlier
 * ones such as titleH, bottomH, searchBgLayoutH or checkedLay_h. Private float fields hold the
 * fractions, while a few sizes use the raw screen width or height instead of the box. The static
 * aaH is overwritten on each construction, so its value is shared across all instances.
 */
package com.cyvonia.cam.android.phone;

import java.io.Serializable;

/**
 * Every instance size is a public final int set once in the constructor. Java demands that each
 * final field be assigned exactly once there, so adding a size means adding both the field and its
 * assignment. Because the class is Serializable, the final values travel with the object.
 */
public class LayoutProportion implements Serializable {

	/**
	 * Arguments come as height, then width, then status height; swapping the first two changes the
	 * ratio test and so every size. Rate fields declared further down already hold their values
	 * here, because Java runs field initializers before the constructor body.
	 */
	public LayoutProportion(int screenheight, int screenWidth, int statusHeight) {
		this.statusH = statusHeight;
		this.screenH = screenheight;
		this.screenW = screenWidth;

		// Float division, so no ArithmeticException is thrown. A zero width gives Infinity and
		// takes the tall branch with layoutW and layoutH both zero. Zero width and height give
		// NaN, which fails the test, takes the other branch and also leaves the box at zero.
		float layoutProportion = (float) this.screenH / (float) this.screenW;
		// Screens at least 1.5 times as tall as wide are limited by width: the box takes the full
		// width, a height of 1.5 × width, and half the spare height as bottomMargin. Example
		// 720×1280: ratio 1.78, layoutW 720, rate 1.125, layoutH 1080, bottomMargin (1280 − 1080)
		// / 2 = 100.
		if (layoutProportion >= 1.5f) {
			layoutW = this.screenW;
			// Pixels per design unit. Both branches give about the same factor, since layoutH is
			// 1.5 × layoutW in this branch and layoutW is about two thirds of layoutH in the
			// other.
			rate = layoutW / 640f;
			layoutH = (int) (1.5f * layoutW);
			bottomMargin = (this.screenH - layoutH) / 2;
		} else {

			// Wider screens are limited by height: the box takes the full height, no margin, and
			// two thirds of it as width. Example 800 wide, 1024 high: ratio 1.28, layoutH 1024,
			// rate 1024 / 960 ≈ 1.067, layoutW (int)(0.66667 × 1024) = 682.
			layoutH = this.screenH;
			bottomMargin = 0;

			rate = layoutH / 960f;
			layoutW = (int) (0.66667f * layoutH);

		}
		// Uses the raw screen width rather than layoutW, so it grows with the full screen even
		// when the box is narrower. Example screenWidth 720 gives (int)(720 × 0.43891) = 316.
		auditHeadWidth =(int)(screenWidth*auditHeadRate);
		// From here most sizes are a rate times layoutH or layoutW, cast to int, which truncates
		// toward zero. Example: layoutH 1080 gives titleH (int)(1080 × 0.085666664) = 92.
		titleH = (int) (this.layoutH * titleHRate);
		phonebookSearchRowH = (int) (this.layoutH * phonebookSearchRowHRate);
		phonebookSearchBtnH = (int) (this.layoutH * phonebookSearchBtnHRate);
		phonebookSearchBtnMarginLeftW = (int) (this.layoutW * phonebookSearchBtnMarginLeftWRate);
		bottomH = (int) (this.layoutH * bottomHRate);
		clockBackgroudH = (int) (this.layoutH * clockBackgroudHRate);
		clockBackgroudW = (int) (this.layoutW * clockBackgroudWRate);
		clockCenterY = (int) (this.layoutH * clockCenterYRate);
		checkinH = (int) (this.layoutH * checkinHRate);
		digitalClockH = (int) (this.layoutH * digitalClockHRate);
		digitalClockW = (int) (this.layoutW * digitalClockWRate);
		division_dclockH = (int) (this.layoutH * division_dclockHRate);
		// Both get an extra 1.2 on top of their rates. For layoutH 1080, worktimeH is (int)(1080 ×
		// 0.026041668 × 1.2) = (int)33.75 = 33.
		worktimeH = (int) (this.layoutH * worktimeHRate * 1.2);
		worktimeW = (int) (this.layoutW * worktimeWRate * 1.2);
		// Half of the full screen height left after the bottom bar, title, clock background,
		// check-in block and a term based on layoutW. It reads four sizes assigned just above, so
		// it must stay after them. No lower bound is applied, so it goes negative if the parts
		// exceed the screen.
		division_bodytopH = (int) ((this.screenH - bottomH - titleH - clockBackgroudH
				- checkinH - this.layoutW * division_bodytopHRate) / 2.0f);
		// Chains from worktimeH, which already carries the 1.2 factor, so 1.2 is applied twice
		// here: 33 gives (int)(33 × 0.68 × 1.2) = 26.
		worktimeChar = (int) (worktimeH * worktimeCharRate * 1.2);
		aduitSubW = (int) (this.layoutW * auditSubWRate);
		spalashLogoW = (int) (this.layoutW * spalashLogoWRate);
		// Height comes from the logo width just computed times a height-to-width ratio, not from
		// layoutH.
		spalashLogoH = (int) (spalashLogoW * spalashLogoHRate);
		spalashLogoBottomH = (int) (this.layoutH * spalashLogoBottomHRate);
		// These bottom offsets add bottomMargin after scaling, so on tall screens they also cover
		// the spare strip below the box. On other screens the margin is zero and only the scaled
		// part remains.
		spalashMindBottomH = (int) (this.layoutH * spalashMindBottomHRate + bottomMargin);
		spalashCopyrightBottomH = (int) (this.layoutH
				* spalashCopyrightBottomHRate + bottomMargin);
		spalashCopyRightH = (int) (this.layoutH * spalashCopyrightHRate);
		spalashCopyRightW = (int) (spalashCopyRightH * spalashCopyrightWHRate);
		spalashMindH = (int) (this.layoutH * spalashMindHRate);
		spalashMindW = (int) (spalashMindH * spalashMindWHRate);
		// Width is a share of layoutW and the height is derived from that width, the reverse of
		// the pair just above.
		spalashMindIW = (int) (this.layoutW * spalashMindIWRate);
		spalashMindIH = (int) (spalashMindIW * spalashMindIHRate);
		titleButtonH = (int) (this.layoutH * titleButtonHRate);
		titleButtonW = (int) (this.layoutW * titleButtonWRate);
		titleSmallBtnW = (int) (this.layoutW * titleSmallButtonWRate);
		// Integer arithmetic gives a 130:64 width-to-height shape from titleButtonH; 72 gives 130
		// × 72 / 64 = 146.
		versionButtonW = (int) (130 * this.titleButtonH / 64);
		auditItemButtonH = (int) (this.layoutH * auditItemButtonHRate);
		auditItemButtonW = (int) (this.layoutW * auditItemButtonWRate);
		// Combobox sizes use the raw screen width at 300/640, then fixed parts of that width over
		// 380, in int arithmetic that truncates at each division. screenW 720 gives comboboxW 337
		// and comboButtonW 337 × 342 / 380 = 303.
		comboboxW = this.screenW * 300 / 640;
		comboButtonW = comboboxW * 342 / 380;
		comboButtonH = comboboxW * 62 / 380;
		comboButtonBottomMarginH = comboboxW * 11 / 380;
		comboboxH2 = comboboxW * 180 / 380;
		comboboxH3 = comboboxW * 255 / 380;
		comboboxH4 = comboboxW * 350 / 380;
		// Float division here, so 337 / 380 × 21 ≈ 18.62 becomes 18 only at the cast.
		comboButtonTop = (int) (this.comboboxW / 380f * 21f);
		comboButtonBottom = (int) (this.comboboxW / 380f * 24f);
		leaveTableH = (int) (this.layoutH * leaveTableHRate);
		leaveTableW = (int) (this.layoutW * leaveTableWRate);

		leaveTable_MarginTop = (int) (this.layoutH * leaveTable_MarginTopRate);
		leaveTable_newMarginTop = (int) (this.layoutH * leaveTable_newMarginTopRate);
		submit_newMarginTop = (int) (this.layoutH * submit_newMarginTopRate);
		submitH = (int) (this.layoutH * submitHRate);
		submitW = (int) (this.layoutW * submitWRate);
		submit_marginTop = (int) (this.layoutH * submit_marginTopRate);
		tableRowH = (int) (this.layoutH * tableRowHRate);
		tableRowH_Reason = (int) (this.layoutH * tableRowH_ReasonRate);
		leaveTableH_withState = (int) (this.layoutH * leaveTableH_withStateRate);
		reasonRowW = (int)(this.layoutW * reasonRowWRate);
		locPickButtonH = (int) (this.layoutH * locPickButtonHRate);
		locPickButtonW = (int) (this.layoutW * locPickButtonWRate);
		// aaH is static, so this writes one value shared by all instances, and the last object
		// built decides it. It is the raw screen height minus status bar, title and bottom bar.
		// Example: 1280 − 50 − 92 − 97 = 1041. Being static, it is not serialized with the object.
		aaH = this.screenH - this.statusH - titleH - bottomH;
		// aaTopH, aaRowH and the reason and submit heights below are shares of aaH, so aaH must be
		// set before them.
		aaTopH = (int) (aaH * aaTopHRate);
		aaLeftW = (int) (this.screenW * aaLeftWRate);
		aaRowH = (int) (aaH * aaRowHRate);
		// The row spans the screen minus equal left and right margins. screenW 720 gives aaLeftW
		// (int)(720 × 0.109375) = 78 and aaRowW 720 − 156 = 564.
		aaRowW = this.screenW - 2 * aaLeftW;
		// These three use the raw width parameter, not layoutW, so they follow the whole screen.
		mangerSubmitW=(int)(screenWidth*ManagersubmitWRate);
		attBillW = (int) (screenWidth * attbillWRate);
		lineW = (int) (screenWidth * lineWRate);
		aaReansonH = (int) (aaH * aaReansonHRate);
		aaReansonRowH = (int) (aaH * aaReansonRowHRate);
		aaSubmitH = (int) (aaH * aaSubmitHRate);
		// The calendar info strip is 200/960 of the raw screen height in int arithmetic, and the
		// calendar gets the rest below the title. 1280 gives 266, then 1280 − 266 − 92 = 922.
		calendarInfoH = this.screenH * 200 / 960;
		calendarH = this.screenH - calendarInfoH - titleH;
		// These sizes scale the raw screen height and width, not the box. For example, 1280 ×
		// 30/960 gives a top gap of 40.
		baTypeTitleTopH = (int) (this.screenH * baTypeTitleTopHRate);
		baTypeTitleH = (int) (this.screenH * baTypeTitleHRate);
		baButtonH = (int) (this.screenH * baButtonHRate);
		baButtonW = (int) (this.screenW * baButtonWRate);
		baRemarkH = (int) (this.screenH * baRemarkHRate);

		bindDialogBodyLeftMargin = (int) (layoutW * bindBodyLeftMarginRate);
		// The dialog phone button and the bindBody button share the same two rates, so
		// bindDialogBodyPhonebtnH equals bindBodyBtnH and bindDialogBodyPhoneBtnW equals
		// bindBodyBtnW.
		bindDialogBodyPhonebtnH = (int) (layoutH * bindBodyPhoneBtnHRate);
		bindDialogBodyPhoneBtnW = (int) (layoutW * bindBodyPhoneBtnWRate);
		bindDialogBodyRowPadding = (int) (layoutH * bindBodyRowPaddingRate);
		bindDialogBodyTopMargin = (int) (layoutH * bindBodyTopMarginRate);
		bindBodyBtnH = (int) (layoutH * bindBodyPhoneBtnHRate);
		bindBodyBtnW = (int) (layoutW * bindBodyPhoneBtnWRate);
		// The edit-text height rate has the same value as the button height rate, so with equal
		// layoutH the edit box and the button come out equally tall.
		bindBodyEditH = (int) (layoutH * bindBodyEditTextHRate);
		bindBodyEditW = (int) (layoutW * bindBodyEditTextWRate);
		bindActivityTitleH = (int) (layoutH * bindActivityTitleHRate);
		bindActivityBodyH = (int) (layoutH * bindActivityBodyHRate);
		bindActivityLeftMargin = (int) (layoutW * bindActivityLeftMarginRate);
		bindActivityTopMargin = (int) (layoutH * bindActivityTopMarginRate);

		checkTitleSwitchBtnH = (int) (layoutH * checkTitleSwichBtnHrate);
		checkTitleSwitchLayoutW = (int) (layoutW * checkTitleSwitchLayoutWRate);
		mapCheckLocBtnH = (int) (layoutH * mapCheckLocBtnHRate);
		mapCheckBigLeftMarignW = (int) (layoutW * mapCheckBigLeftMarignWRate);
		mapCheckBottomMarginH = (int) (layoutH * mapCheckBottomMarginHrate);
		mapCheckBtnH = (int) (layoutH * mapCheckBtnHRate);
		mapCheckTopMarginH = (int) (layoutH * mapCheckTopMarginHrate);
		mapCheckLeftMarginW = (int) (layoutW * mapCheckLeftMarginWRate);
		mapCheckZoomBtnH = (int) (layoutH * mapCheckZoomBtnHRate);
		mapCheckZoomBtnW = (int) (layoutW * mapCheckZoomBtnWRate);

		staffMemoPinH = (int) (layoutH * staffMemoHrate);
		staffMemoPinW = (int) (layoutW * staffMemoWRate);

		shareLogo_W = (int) (layoutW * shareLogo_WRate);
		// Logo height is its width times a height-to-width ratio, so it depends on shareLogo_W
		// above.
		shareLogo_H = (int) (shareLogo_W * shareLogo_HWRate);
		bodyLayout_W = (int) (layoutW * bodyLayoutWRate);
		rowLeft_W = (int) (layoutW * rowLefteWRate);
		edit_W = (int) (layoutW * editWRate);
		edit_H = (int) (layoutH * editHRate);
		button_W = (int) (layoutW * buttonWRate);
		row_H = (int) (layoutH * rowHRate);
		dialogCenter_H = (int) (layoutH * dialongcenterHRate);
		centerlay_H = (int) (layoutH * centerLayHRate);
		submitlay_h = (int) (layoutH * submitlayRate);
		top_margin = (int) (layoutH * top_blank);

		itemLayoutWidth = (int) (layoutW * itemLayout_WRate);
		headWidth = (int) (layoutW * head_WRate);
		addressFlagWidth = (int) (layoutW * addressFlag_wRate);
		imgeWidth = (int) (layoutW * image_WRate);
		pupWindowWidth = (int) (layoutW * pupWindow_WRate);
		sendRemindPopupView_w = (int) (layoutW * sendRemindPop_WRate);
		pupWindowHeight = (int) (layoutH * popwindow_HRate);
		worklogLayoutHeight = (int) (layoutH * worklogLayout_HReate);

		line_width = (int) (layoutW * line_wRate);
		line_width2 = (int) (layoutW * line2_wRate);
		contentWidth = (int) (layoutW * content_wRate);
		// Popup offsets and widths scale with the box. Horizontal ones use layoutW and vertical
		// ones use layoutH.
		xoff = (int) (layoutW * pop_XRate);
		popupView_w = (int) (layoutW * popupview_WRate);
		popupView_y = (int) (layoutH * popupview_yRate);
		popupView_img_h = (int) (layoutH * popupview_img_HRate);
		popupView_x = (int) (layoutW * popupview_xRate);
		popu_y = (int) (layoutH * pop_yRate);

		popup_H = (int) (layoutH * pop_bg_h);
		Edit_lay_h = (int) (layoutH * edit_lay_hRate);
		appraise_btn_h = (int) (layoutH * appraise_btn_hRate);
		appraise_btn_w = (int) (layoutW * appraise_btn_wRate);
		EditText_w = (int) (layoutW * edittext_wRate);
		calendarImg_w = (int) (layoutW * calendarImg_wRate);
		linearlay_height = (int) (layoutH * linearlay_hRate);
		topImge_h = (int) (layoutH * top_img_Rate);

		popView_h = (int) (layoutH * popview_hRate);

		/*** 柱状图 ****/
		paddingleft = (int) (layoutW * paddingLet_Rate);// 左右空余的距离
		chartHeight = (int) (layoutH * chart_HRate);// 图表高度
		// layoutW 720 gives (int)(720 × 0.12) = 86 pixels per bar slot.
		x_unit = (int) (layoutW * x_unit_Rate);// x轴单元的宽度
		lineChart_x_unit = (int) (layoutW * lineChart_x_unit_Rate);// x轴单元的宽度
		lineChartHeight = (int) (layoutH * lineChart_HRate);// 图表高度

		blankNamsWidth = (int) (layoutW * blankNams_WRate);

		gridview_h = (int) (layoutH * gridview_HRate);

		// layoutW 720 gives (int)(720 × 0.015625) = 11.
		circleRate = (int) (layoutW * circleRate_Rate);// 圆点的半径

		paddingWidth = (int) (layoutW * paddingWidth_Rate);// y轴起始坐标

		paddingHeight = (int) (layoutH * paddingHeight_Rate);// yzhou起始坐标

		barChartBetweenMargin = (int) (layoutW * marger_Rate);// 柱之间的间距

		// 图表起始位置
		chartPadding = (int) (layoutW * chartPadding_Rate);
		lineLeft = (int) (layoutW * lineLeft_Rate);// 图表起始位置

		// Stays a float, unlike the other sizes: x_unit 86 gives 77.4.
		barChartStaffName_input_width = x_unit * 0.9f;// 人员名称输入宽度

		chartNameMargin = (int) (layoutH * chartNameMargin_Rate);
		unitHeight = (int) (layoutH * unitHeight_Rate);
		unit_yHeight = (int) (layoutH * unit_yHeight_Rate);
		groupBodyW = (int) (layoutW * groupBodyWRate);
		groupNameLayH = (int) (layoutH * groupNameLayHRate);
		groupGridViewW = (int) (layoutW * groupGridViewWRate);
		staff_headH = (int) (layoutH * staff_headHRate);
		gridView_W = (int) (layoutW * gridView_WRate);

		deleteImgH = (int) (layoutH * delteImgHRate);

		searchBoxW = (int) (layoutW * searchBoxWRate);
		searchBoxH = (int) (layoutH * searchBoxHRate);
		topH = (int) (layoutH * topH_rate);
		searchH = (int) (layoutH * searchH_rate);
		itemH = (int) (layoutH * itemH_rate);
		// face is a share of itemH, so itemH must come first. layoutH 1080 gives itemH 122 and
		// face (int)(122 × 0.6) = 73.
		face = (int) (itemH * face_rate);
		titleW = (int) (layoutW * titleW_rate);
		deptLineW = (int) (layoutW * deptLineW_rate);
		// Box height minus one search row. layoutH 1080 and searchH 90 give 990, while sideBarH
		// below subtracts two rows and gives 900.
		lucency = this.layoutH - searchH;
		// Depends on titleH from the top of the constructor, not on the titleH_rate field.
		select_titleH = (int) (titleH * select_titleHRate);
		sideBarH = this.layoutH - 2 * searchH;
		titleLayoutH = (int) (layoutH * titleLayoutH_rate);
		// back, then searchBgLayoutH, iv_search and et_searchH form chains, where each is a share
		// of the layout height computed just before it, so this order must be kept.
		back = (int) (titleLayoutH * backH_rate);
		searchLayoutH = (int) (layoutH * searchLayoutH_rate);
		searchBgLayoutH = (int) (searchLayoutH * searchBgLayoutH_rate);
		iv_search = (int) (searchBgLayoutH * iv_searchH_rate);
		et_searchH = (int) (searchBgLayoutH * et_searchH_rate);
		refresh = (int) (layoutH * iv_refreshH_rate);
		zoom = (int) (layoutH * zoomH_rate);
		mark = (int) (layoutH * markH_rate);
		popview_face = (int) (layoutH * popview_faceH_rate);
		popview_image = (int) (layoutH * popview_imageH_rate);
		loadH = (int) (layoutH * loadH_rate);
		mates_itemH = (int) (layoutH * mates_itemH_rate);
		item_face = (int) (itemH * item_faceH_rate);
		body_more_second_itemH = (int) (layoutH * body_more_second_itemH_rate);
		// Heights come from layoutW × row width share × height-to-width ratio, so these rows grow
		// with box width. layoutW 720 gives (int)(720 × 0.9444 × 0.1471) = 100 for
		// more_item_otherH.
		more_item_profileH = (int) (layoutW * more_itemW_rate * more_item_profileHW_rate);
		more_item_otherH = (int) (layoutW * more_itemW_rate * more_item_otherHW_rate);
		about_above_logoH = (int) (layoutH * about_above_logoH_rate);
		about_logoW = (int) (layoutW * about_logoW_rate);
		// About-page logo heights follow their own widths computed on the line before.
		about_logoH = (int) (about_logoW * about_logoHW_rate);
		about_fecologoW = (int) (layoutW * about_fecologoW_rate);
		about_fecologoH = (int) (about_fecologoW * about_fecologoH_rate);
		about_below_textH = (int) (layoutH * about_below_textH_rate);
		about_textW = (int) (layoutW * about_textW_rate);
		about_textH = (int) (about_textW * about_textHW_rate);
		// title_back scales titleH by a float. The next two use int arithmetic: titleH 92 gives 46
		// and 92 × 3 / 11 = 25.
		title_back = (int) (titleH * title_backH_rate);
		title_backH = titleH * 1 / 2;
		title_backW = titleH * 3 / 11;
		sliptButtonW = (int) (layoutW * sliptButtonW_rate);
		sliptButtonH = (int) (sliptButtonW * sliptButtonHW_rate);
		// Like the more-item rows, these heights are layoutW times a width share times a
		// height-to-width ratio, so they grow with box width.
		setting_itemH = (int) (layoutW * setting_itemW_rate
				* setting_itemHW_rate);
		profile_face_itemH = (int) (layoutW * profile_itemW_rate
				* profile_face_itemHW_rate);
		profile_itemH = (int) (layoutW * profile_itemW_rate
				* profile_itemHW_rate);
		profile_face = (int) (layoutW * profile_itemW_rate
				* profile_faceW_rate);
		profile_enter = (int) (layoutW * profile_itemW_rate
				* profile_enterW_rate);
		more_itemH = (int) (layoutW * itemW_rate * itemHW_rate);
		// Half of more_itemH, so it must follow that line.
		item_enter = (int) (more_itemH * item_enterH_rate);
		office_phone_centerH = (int) (layoutW
				* office_phone_centerW_rate * office_phone_centerHW_rate);
		// 以下三个比例为 office_phone_centerW_rate 与各自比例之积
		office_phone_acodeW = (int) (layoutW * 0.16941851f);
		office_phone_numberW = (int) (layoutW * 0.51382977f);
		office_phone_lineW = (int) (layoutW * 0.013889761f);
		// Line height is a share of the line width just computed.
		office_phone_lineH = (int) (office_phone_lineW * office_phone_lineHW_rate);
		staff_nameW = (int) (layoutW * staff_nameW_rate);
		staff_nameH = (int) (staff_nameW * staff_nameHW_rate);
		staff_descriptionW = (int) (layoutW * descriptionW_rate);
		bigFace = (int) (layoutW * bigFaceW_rate);
		staff_mobileW = (int) (layoutW * staff_mobileW_rate);
		staff_mobileH = (int) (staff_mobileW * staff_mobileHW_rate);
		
		// Half the box height and the full box width.
		progressH = this.layoutH / 2;
		progressW = this.layoutW;
		checked_hand_h = (int) (layoutH * checked_hand_HRate);
		timeLay_h = (int) (layoutH * timeLay_HRate);
		// The check-in body is the raw screen height minus title, bottom bar and three time rows.
		// functionH and checkedMap_h take shares of it, and checkedLay_h takes the rest, so the
		// three always add up to the body exactly despite truncation. Example body 1000: 392, 323
		// and 285.
		functionH = (int) ((this.screenH - titleH - bottomH - 3 * timeLay_h)
				* functionHRate);
		checkedMap_h = (int) ((this.screenH - titleH - bottomH - 3 * timeLay_h)
				* mapLayHRate);
		checkedLay_h = this.screenH - titleH - bottomH - 3 * timeLay_h
				- functionH - checkedMap_h;
		// Both backgrounds are shares of checkedLay_h. 285 gives checkedbg1_h (int)256.5 = 256.
		checkedbg1_h = (int) (checkedLay_h * checkedbg1_HRate);
		checkedbg2_h = (int) (checkedLay_h * checkedbg2_HRate);
		arrowsLayW = (int) (layoutW * arrowsLay_WRate);
		arrowsW = (int) (layoutW * arrows_WRate);
		excursionW = (int) (layoutW * excursionWRate);

		// Int arithmetic scales checkedbg1_h by 160/300: 256 gives 40960 / 300 = 136.
		checkedBtnH = 160 * checkedbg1_h / 300;
		randomErrorW = (int) (layoutW * randomErrorWRate);
		// Raw screen width at 250/640 in int arithmetic. 720 gives 281.
		moodComboboxW = this.screenW * 250 / 640;
		// A quarter of the box width after subtracting 25 pixels. 720 gives 695 / 4 = 173; a box
		// narrower than 25 gives a negative value.
		gridPicW = (layoutW - 25) / 4;
		
		popWidth = (int)(layoutW*popWidthRate);
		// Float division then truncation: 720 gives 144.
		unitItemWidth = (int)(layoutW/5f);
	}

	/**
	 * Only read when computing aaH.
	 */
	public final int statusH;// 状态栏高度

	/**
	 * Raw value as passed, used directly by the sizes that skip the box.
	 */
	public final int screenH;

	public final int screenW;

	/**
	 * Box width after fitting the 2:3 design. It equals screenW on tall screens and is smaller on
	 * wide ones.
	 */
	public final int layoutW;

	/**
	 * Stored for callers and not read anywhere in the constructor.
	 */
	public final float rate;

	/**
	 * Box height. It equals screenH on wide screens and is 1.5 × layoutW on tall ones.
	 */
	public final int layoutH;

	/**
	 * Non-zero only in the tall branch, where it is half of screenH − layoutH.
	 */
	public final int bottomMargin;

	/**
	 * Java serialization compares this value when reading a stream, and a mismatch makes the read
	 * fail with InvalidClassException.
	 */
	private final static long serialVersionUID = 5957084069457165445L;

	/**
	 * Each private float below is a fraction that the constructor multiplies by a box or screen
	 * dimension to fill the public int with the matching stem.
	 */
	private final float titleHRate = 0.085666664f;

	public final int titleH;

	/** 考勤排班里 查找按钮距离左边留空 **/
	private final float phonebookSearchRowHRate = 0.1f;
	public final int phonebookSearchRowH;
	private final float phonebookSearchBtnHRate = 0.036458332f;
	public final int phonebookSearchBtnH;
	private final float phonebookSearchBtnMarginLeftWRate = 0.071875f;
	public final int phonebookSearchBtnMarginLeftW;

	private final float bottomHRate = 0.09f;
	/**
	 * bottomH also feeds division_bodytopH, aaH and the check-in body height.
	 */
	public final int bottomH;

	private final float clockBackgroudHRate = 0.47708333f;
	public final int clockBackgroudH;

	private final float clockBackgroudWRate = 0.66875f;
	public final int clockBackgroudW;

	private final float clockCenterYRate = 0.15520833f;
	public final int clockCenterY;

	private final float checkinHRate = 0.16458334f;

	public final int checkinH;

	private final float digitalClockHRate = 0.052083332f;
	public final int digitalClockH;

	private final float digitalClockWRate = 0.265625f;
	public final int digitalClockW;

	private final float division_dclockHRate = 0.27604166f;

	public final int division_dclockH;

	private final float worktimeHRate = 0.026041668f;

	public final int worktimeH;

	private final float worktimeWRate = 0.25f;

	public final int worktimeW;

	private final float division_bodytopHRate = 0.078125f;

	public final int division_bodytopH;

	private final float worktimeCharRate = 0.68f;

	public final int worktimeChar;
	private final float auditSubWRate = 0.771875f;
	public final int aduitSubW;

	// 开屏logo屏幕适配
	private final float spalashLogoHRate = 0.79738563f;
	private final float spalashLogoWRate = 0.24558587f;

	public final int spalashLogoW;
	public final int spalashLogoH;
	private final float spalashLogoBottomHRate = 0.3051948f;
	public final int spalashLogoBottomH;
	private final float spalashCopyrightBottomHRate = 0.048958f;
	public final int spalashCopyrightBottomH;
	private final float spalashCopyrightHRate = 0.1166667f;
	public final int spalashCopyRightH;
	/**
	 * A width-to-height ratio applied to spalashCopyRightH.
	 */
	private final float spalashCopyrightWHRate = 3.92857f;
	public final int spalashCopyRightW;
	private final float spalashMindBottomHRate = 0.2833333f;
	public final int spalashMindBottomH;
	private final float spalashMindHRate = 0.07291667f;
	public final int spalashMindH;
	private final float spalashMindWHRate = 5.714286f;
	public final int spalashMindW;
	private final float spalashMindIWRate = 0.666667f;
	public final int spalashMindIW;
	private final float spalashMindIHRate = 0.273469f;
	public final int spalashMindIH;

	// 按钮的高宽适配
	private final float titleButtonHRate = 0.06666667f;
	public final int titleButtonH;
	private final float titleButtonWRate = 0.203125f;
	private final float titleSmallButtonWRate = 0.1875f;
	public final int titleButtonW;
	public final int versionButtonW;
	public final int titleSmallBtnW;
	private final float auditItemButtonHRate = 0.06666667f;
	public final int auditItemButtonH;
	private final float auditItemButtonWRate = 0.1809375f;
	public final int auditItemButtonW;
	// 选择类的适配
	public final int comboboxW;
	public final int comboButtonW, comboButtonH, comboButtonBottomMarginH;
	public final int comboboxH2;
	public final int comboboxH3;
	public final int comboboxH4;
	public final int comboButtonTop;
	public final int comboButtonBottom;

	/* 请假界面表格 加反馈备注 */
	private final float leaveTableHRate = 0.56875f;
	private final float leaveTableWRate = 0.9090625f;
	private final float leaveTable_MarginTopRate = 0.04758333f;
	private final float submitHRate = 0.08541667f;
	private final float submitWRate = 0.8790625f;

	private final float submit_marginTopRate = 0.057f;
	private final float tableRowHRate = 0.10104167f;
	private final float tableRowH_ReasonRate = 0.16354166f;
	private final float leaveTableH_withStateRate = 0.67395836f;
	private final float reasonRowWRate = 0.6f;
	private final float leaveTable_newMarginTopRate = 0.03f;
	private final float submit_newMarginTopRate = 0.035f;

	public final int leaveTableH;
	public final int leaveTableW;
	public final int leaveTable_MarginTop;
	public final int leaveTable_newMarginTop;

	public final int submit_newMarginTop;
	public final int submitH;
	public final int submitW;
	public final int submit_marginTop;
	public final int tableRowH;
	public final int tableRowH_Reason;
	public final int leaveTableH_withState;
	public final int reasonRowW;

	private final float locPickButtonHRate = 0.07604167f;

	private final float locPickButtonWRate = 0.25f;

	public final int locPickButtonH;

	public final int locPickButtonW;

	/* 上传 */

	private final float shareLogo_WRate = 0.27083334f;
	public final int shareLogo_W;
	private final float shareLogo_HWRate = 0.44102564f;
	public final int shareLogo_H;

	/** 内勤排班界面 **/
	public static int aaH = 776;
	private final float aaTopHRate = 0.035135135f;
	public final int aaTopH;
	private final float aaLeftWRate = 0.109375f;
	public final int aaLeftW;
	private final float aaRowHRate = 0.12027027f;
	public final int aaRowH;
	public final int aaRowW;
	public final int mangerSubmitW;
	private final float ManagersubmitWRate = 0.9f;

	private final float lineWRate = 0.7859375f;
	private final float aaReansonHRate = 0.13513513f;
	public final int aaReansonH;
	private final float aaReansonRowHRate = 0.1891892f;
	public final int aaReansonRowH;
	private final float aaSubmitHRate = 0.12162162f;
	public final int aaSubmitH, lineW;
	private final float attbillWRate = 0.9f;
	public final int attBillW;
	// 编辑排班
	public final int calendarInfoH;
	public final int calendarH;
	// 排班类型
	private final float baTypeTitleTopHRate = 30f / 960;
	public final int baTypeTitleTopH;
	private final float baTypeTitleHRate = 90f / 960;
	public final int baTypeTitleH;
	private final float baButtonHRate = 0.072916664f;
	public final int baButtonH;
	private final float baButtonWRate = 0.2890625f;
	public final int baButtonW;
	private final float baRemarkHRate = 180f / 960;
	public final int baRemarkH;

	/** 身份认证 */
	public final int bindDialogBodyLeftMargin;
	public final int bindDialogBodyTopMargin;
	public final int bindDialogBodyRowPadding;
	public final int bindDialogBodyPhonebtnH;
	public final int bindDialogBodyPhoneBtnW;
	/** 身份认证的dialog *********/
	public final int bindBodyBtnH;
	public final int bindBodyBtnW;
	public final int bindBodyEditH;
	public final int bindBodyEditW;
	/** 身份认证的activity */
	public final int bindActivityTitleH;
	public final int bindActivityBodyH;
	public final int bindActivityLeftMargin;
	public final int bindActivityTopMargin;
	/***** 签到标题title ********/
	public final int checkTitleSwitchBtnH;
	public final int checkTitleSwitchLayoutW;
	/********** 地图签到输入框 */
	public final int mapCheckLocBtnH;
	public final int mapCheckBigLeftMarignW;
	public final int mapCheckBottomMarginH;
	public final int mapCheckBtnH;
	public final int mapCheckTopMarginH;
	public final int mapCheckLeftMarginW;
	public final int mapCheckZoomBtnH;
	public final int mapCheckZoomBtnW;

	/**** 员工备注地图7*5 ****/
	public final int staffMemoPinH;
	public final int staffMemoPinW;

	private final float bindBodyLeftMarginRate = 0.075f;
	private final float bindBodyPhoneBtnWRate = 0.4875f;
	private final float bindBodyPhoneBtnHRate = 0.087473f;
	private final float bindBodyRowPaddingRate = 0.032f;
	private final float bindBodyTopMarginRate = 0.050034f;
	private final float bindBodyEditTextWRate = 0.6296875f;
	private final float bindBodyEditTextHRate = 0.087473f;
	private final float bindActivityTitleHRate = 0.08423326f;
	private final float bindActivityBodyHRate = 0.8509719f;
	private final float bindActivityLeftMarginRate = 0.0234375F;
	private final float bindActivityTopMarginRate = 0.0323974F;

	private final float checkTitleSwitchLayoutWRate = 0.1875F;
	private final float checkTitleSwichBtnHrate = 0.060416665F;

	private final float mapCheckLocBtnHRate = 0.077083334F;
	private final float mapCheckZoomBtnWRate = 0.1109375F;
	private final float mapCheckZoomBtnHRate = 0.08229167F;
	private final float mapCheckBtnHRate = 0.12083333F;
	private final float mapCheckTopMarginHrate = 0.03125F;
	private final float mapCheckBottomMarginHrate = 0.059375F;
	private final float mapCheckLeftMarginWRate = 0.025F;

	private final float mapCheckBigLeftMarignWRate = 0.1921875F;
	private final float staffMemoWRate = 0.084375F;
	private final float staffMemoHrate = 0.064583F;

	// 报销相关个高度
	private final float bodyLayoutWRate = 0.9049375f;
	public final int bodyLayout_W;
	private final float rowLefteWRate = 0.3225f;
	public final int rowLeft_W;
	private final float rowHRate = 0.131458f;

	public final int row_H;
	/**
	 * Share of layoutH for centerlay_H.
	 */
	private final float centerLayHRate = .822f;
	public final int centerlay_H;
	private final float submitlayRate = 0.231458f;
	public final int submitlay_h;

	private final float editWRate = .48125f;
	public final int edit_W;
	private final float buttonWRate = .35f;
	public final int button_W;

	private final float dialongcenterHRate = .239167f;
	public final int dialogCenter_H;

	private final float editHRate = .075833f;
	public final int edit_H;

	// 上下空格
	private final float top_blank = 0.06564f;
	public final int top_margin;

	/************************** 考勤记录Layout ********************************/

	/** 考勤Item */
	private final float itemLayout_WRate = .948125f;
	public final int itemLayoutWidth;
	private final float head_WRate = 0.10502325f;
	public final int headWidth;
	private final float addressFlag_wRate = 0.0489375f;
	public final int addressFlagWidth;
	private final float image_WRate = 0.085f;
	public final int imgeWidth;
	/**** 考勤填写补卡单 Pupwindow */
	private final float pupWindow_WRate = 0.4591540f;
	public final int pupWindowWidth;
	/*** 签到提醒 手机 */
	private final float sendRemindPop_WRate = 0.4091540f;
	public final int sendRemindPopupView_w;
	private final float popwindow_HRate = 0.06027027f;
	public final int pupWindowHeight;
	private final float worklogLayout_HReate = 0.12513514f;
	public final int worklogLayoutHeight;

	private final float line_wRate = 0.3944444f;
	public final int line_width;

	private final float line2_wRate = 0.4244444f;
	public final int line_width2;

	private final float content_wRate = 0.81535f;
	public final int contentWidth;

	private final float pop_XRate = 0.56544f;
	public final int xoff;

	private final float popupview_WRate = 0.872315f;
	public final int popupView_w;

	private final float popupview_yRate = 0.068333f;
	public final int popupView_y;

	private final float popupview_img_HRate = 0.10127027f;
	public final int popupView_img_h;

	private final float popupview_xRate = 0.16544f;
	public final int popupView_x;

	private final float pop_yRate = 0.12153f;
	public final int popu_y;

	private final float pop_bg_h = 0.0127027f;
	public final int popup_H;

	/** 考勤点评下部editText的高度 */
	private final float edit_lay_hRate = 0.1227027f;
	public final int Edit_lay_h;

	private final float appraise_btn_hRate = 0.0827027f;
	public final int appraise_btn_h;

	private final float appraise_btn_wRate = 0.202315f;
	public final int appraise_btn_w;

	private final float edittext_wRate = 0.7545222f;
	public final int EditText_w;

	private final float calendarImg_wRate = .09f;
	public final int calendarImg_w;

	private final float linearlay_hRate = 0.020545f;
	public final int linearlay_height;

	private final float top_img_Rate = 0.03545f;
	public final int topImge_h;
	// 月，日历中部圆点部分PopupWindow的高度
	private final float popview_hRate = 0.15125f;

	public final int popView_h;

	/*********************** 考勤统计Layout ***************************/
	/** ******* 柱状图 ****************** */
	private final float paddingLet_Rate = 0.134545f;
	public final int paddingleft;

	private final float chart_HRate = 0.244583f;
	public final int chartHeight;

	private final float lineChart_HRate = 0.20856f;
	public final int lineChartHeight;

	private final float y_unit_Rate = 0.14f;

	private final float x_unit_Rate = 0.12f;
	public final int x_unit;
	private final float lineChart_x_unit_Rate = 0.10f;
	public final int lineChart_x_unit;
	private final float blankNams_WRate = 0.7324f;

	public final int blankNamsWidth;

	// 顶部GridViews的界面
	private final float gridview_HRate = 0.15565f;

	public final int gridview_h;

	/** 圆点的半径 **/
	private final float circleRate_Rate = 0.015625f;
	public final int circleRate;

	/** y轴起始坐标 **/
	private final float paddingWidth_Rate = 0.0234375f;
	public final int paddingWidth;

	/** yzhou起始坐标 **/
	private final float paddingHeight_Rate = 0.030833f;
	public final int paddingHeight;

	/** 柱之间的间距 **/
	private final float marger_Rate = 0.0546875f;
	public final int barChartBetweenMargin;
	private final float chartPadding_Rate = 0.046875f;
	private final float lineLeft_Rate = 0.0359375f;
	/** 图表起始位置 **/
	public final int chartPadding, lineLeft;

	private final float chartNameMargin_Rate = 0.072916f;
	/** 图表人员名称部分自适应 **/
	public final int chartNameMargin;
	/**
	 * Float in pixels, 0.9 of x_unit, without int truncation.
	 */
	public final float barChartStaffName_input_width;

	private final float unitHeight_Rate = 0.019625f;
	public final int unitHeight;

	/** y轴 **/
	private final float unit_yHeight_Rate = 0.00521f;
	public final int unit_yHeight;

	/************************** 部门选择Layout ********************************/
	/** 界面 **/
	private final float groupBodyWRate = .9423f;
	public final int groupBodyW;

	/** 标题 **/
	private final float groupNameLayHRate = 0.10104167f;
	public final int groupNameLayH;

	private final float groupGridViewWRate = .93f;
	public final int groupGridViewW;

	private final float staff_headHRate = .0802325f;
	public final int staff_headH;

	private final float gridView_WRate = .86421f;
	public final int gridView_W;

	private final float delteImgHRate = 0.05645833f;
	public final int deleteImgH;

	/************************** 通讯录Layout *********************************/
	/** 搜索图片layout **/
	private final float searchBoxWRate = .922345f;
	public final int searchBoxW;

	/** 搜索bg **/
	private final float searchBoxHRate = 0.07554f;
	public final int searchBoxH;

	private final float topH_rate = 0.0938f;
	public final int topH;

	private final float searchH_rate = 0.0838f;
	public final int searchH;
	/*** 通讯录头像高度 */
	public final int itemH, face;
	private final float itemH_rate = 0.1134f;
	private final float face_rate = 0.6f;
	private final float titleW_rate = 0.2f;
	private final float titleH_rate = 0.55f;

	public final int titleW;

	private final float deptLineW_rate = 0.6f;
	public final int deptLineW;

	public final int lucency;

	/*** 选择部门 框 */
	private final float select_titleHRate = 0.55f;
	public final int select_titleH;

	/** 通讯录分组 通讯录字母的高度 */
	public final int sideBarH;

	private final float titleLayoutH_rate = 0.0936f;

	public final int titleLayoutH;

	private final float backH_rate = 0.6f;

	public final int back;

	private final float searchLayoutH_rate = 0.1042f;

	public final int searchLayoutH;

	private final float searchBgLayoutH_rate = 0.8f;

	public final int searchBgLayoutH;

	private final float iv_searchH_rate = 0.6f;

	public final int iv_search;

	private final float et_searchH_rate = 0.9f;

	public final int et_searchH;

	private final float iv_refreshH_rate = 0.079f;

	public final int refresh;

	private final float zoomH_rate = 0.076f;

	public final int zoom;

	private final float markH_rate = 0.0773f;

	public final int mark;

	private final float popview_faceH_rate = 0.0891f;

	public final int popview_face;

	private final float popview_imageH_rate = 0.058f;

	public final int popview_image;

	private final float loadH_rate = 0.5f;

	public final int loadH;

	private final float mates_itemH_rate = 0.1134f;

	public final int mates_itemH;

	private final float item_faceH_rate = 0.6f;

	public final int item_face;

	private final float body_more_second_itemH_rate = 0.0977f;

	public final int body_more_second_itemH;

	private final float more_itemW_rate = 0.9444f;

	private final float more_item_profileHW_rate = 0.2206f;

	public final int more_item_profileH;

	private final float more_item_otherHW_rate = 0.1471f;

	public final int more_item_otherH;

	private final float about_above_logoH_rate = 0.2219f;

	public final int about_above_logoH;

	private final float about_fecologoW_rate = 0.21858f;

	public final int about_fecologoW;

	private final float about_logoW_rate = 0.192f;
	public final int about_logoW;

	private final float about_logoHW_rate = 1.106f;

	public final int about_logoH;

	private final float about_fecologoH_rate = 1.1615f;

	public final int about_fecologoH;

	private final float about_below_textH_rate = 0.0674f;

	public final int about_below_textH;

	private final float about_textW_rate = 0.6773f;

	public final int about_textW;

	private final float about_textHW_rate = 0.2363f;

	public final int about_textH;

	private final float title_backH_rate = 0.45f;

	/**
	 * title_back comes from titleH and a float rate, while title_backW is titleH × 3 / 11 in int
	 * arithmetic.
	 */
	public final int title_back, title_backW;

	public final int title_backH;

	private final float itemW_rate = 0.9444f;

	private final float sliptButtonW_rate = 0.1444f;

	public final int sliptButtonW;

	private final float sliptButtonHW_rate = 0.5962f;

	public final int sliptButtonH;

	private final float setting_itemHW_rate = 0.1382f;

	private final float setting_itemW_rate = 0.9472f;
	public final int setting_itemH;

	private final float profile_itemW_rate = 0.9444f;

	private final float profile_face_itemHW_rate = 0.2897f;
	public final int profile_face_itemH;

	private final float profile_itemHW_rate = 0.1493f;

	public final int profile_itemH;

	private final float profile_faceW_rate = 0.1471f;

	public final int profile_face;

	private final float profile_enterW_rate = 0.0551f;

	public final int profile_enter;

	private final float itemHW_rate = 0.1471f;

	public final int more_itemH;

	private final float item_enterH_rate = 0.5f;

	public final int item_enter;

	private final float office_phone_centerW_rate = 0.9138f;

	private final float office_phone_centerHW_rate = 0.1398f;

	public final int office_phone_centerH;

	private final float office_phone_acodeW_rate = 0.1854f;

	public final int office_phone_acodeW;

	private final float office_phone_noW_rate = 0.5623f;

	public final int office_phone_numberW;

	private final float office_phone_lineW_rate = 0.0152f;

	public final int office_phone_lineW;

	private final float office_phone_lineHW_rate = 0.3f;

	public final int office_phone_lineH;

	private final float staff_nameW_rate = 0.9444f;

	private final float staff_nameHW_rate = 0.1338f;

	public final int staff_nameW;

	public final int staff_nameH;

	private final float descriptionW_rate = 0.5625f;

	public final int staff_descriptionW;

	private final float bigFaceW_rate = 0.4334f;

	public final int bigFace;

	private final float staff_mobileW_rate = 0.6278f;

	public final int staff_mobileW;

	private final float staff_mobileHW_rate = 0.2035f;

	public final int staff_mobileH;

	public final int progressH;

	public final int progressW;

	private final float checkBtnHRate = 0.17083333f;

	private final float checkedbg1_HRate = 0.9f;

	private final float checkedbg2_HRate = 0.68f;

	private final float checked_hand_HRate = 0.16112f;

	public final int checked_hand_h;

	public final int checkedbg1_h;

	public final int checkedbg2_h;

	private final float checkedLayHRate = 0.281f;

	/**
	 * Set to the leftover of the check-in body, not from a fixed rate.
	 */
	public final int checkedLay_h;

	private final float timeLay_HRate = 0.04566667f;

	public final int timeLay_h;

	private final float arrowsLay_WRate = 0.1024f;

	public final int arrowsLayW;

	private final float arrows_WRate = 0.075f;

	public final int arrowsW;

	private final float excursionWRate = 0.140625f;

	public final int excursionW;

	/**
	 * Derived from checkedbg1_h at 160/300.
	 */
	public final int checkedBtnH;

	private final float mapLayHRate = 0.3237f;

	public final int checkedMap_h;

	private final float randomErrorWRate = 0.015625f;

	public final int randomErrorW;

	private final float functionHRate = 0.3922f;

	public final int functionH;
	/** 头像宽度占屏幕宽度的比例 **/
	private final float auditHeadRate = 0.43891f;

	public final int auditHeadWidth;

	/** 动态上传图片宽度 **/
	public final int gridPicW;

	/**
	 * One fifth of layoutW.
	 */
	public final int unitItemWidth;

	/**
	 * Raw screen width at 250/640, independent of the box.
	 */
	public final int moodComboboxW;
	
	private final float popWidthRate = 0.87f;
	
	/**
	 * layoutW 720 gives (int)(720 × 0.87) = 626.
	 */
	public final int popWidth;

}
