/*
 * Holds the fixed text and web addresses used as the title, body, link and images of share
 * messages.
 */
package com.cyvonia.cam.android.phone.view.share;

/**
 * Fields declared in an interface are implicitly public, static and final, so callers read them as
 * ConstantS.NAME without implementing it.
 */
public interface ConstantS  {


	
	/** 分享到qq空间/微信时 的默认内容 */
	 static final String SHARE_CONTENT = "哒咖办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example";
	
	/** 考勤报告分享内容 */
	 static final String REPORT_SHARE_CONTENT = "我的考勤报告";
	
	/** 分享到qq空间/微信时 的跳转链接 */
	 static final String SHARE_URL = "http://www.office-app.example";
	
	/** 微信分享的链接 */
	 static final String WXSHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.cyvonia.cam.android.phone&g_f=993786";
	
	/** 分享时显示的 图片地址 */
	 static final String SHARE_IMGURL = "http://www.hr-app.example/images/qrcode.png";
	
	/** 分享时显示的 logo地址 */
	 static final String SHARE_LOGOURL = "http://www.hr-app.example/images/logo_512.png";
	
	/** 分享时显示的 标题 */
	 static final String SHARE_TITLE = "哒咖办公";
	
	
}
