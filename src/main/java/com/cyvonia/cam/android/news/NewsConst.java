/*
 * Shared constants for the news screens: the intent extra key for a news item, broadcast action
 * strings, request codes for activity results, message codes, and an HTML page template with its
 * placeholder tag. The activities in this package read these values so that sender and receiver
 * agree on each key and code.
 */
package com.cyvonia.cam.android.news;

public class NewsConst {
	/**
	 * Extra key under which NewsCollectListActivity passes the selected NewsBean to
	 * NewsDetailActivity.
	 */
	public static final String DATA = "data";
	public static final String LIKE_FILTER = "like_filter";// 点赞广播标识
	/**
	 * NewsListFragmentActivity registers its receiver for this action, and the receiver reads the
	 * "newsid" and "commentcount" extras from each broadcast.
	 */
	public static final String UPDATE_CC_FILTER = "update_commentcount_filter";// 更新评论个数标识
	/**
	 * These request codes must stay distinct from one another, because onActivityResult tells the
	 * returning screen apart only by this value; the collect list matches FORRESULT_DETAIL when a
	 * detail screen closes.
	 */
	public static final int FORRESULT_DETAIL = 1001;// 新闻详情返回标识
	public static final int FORRESULT_CELLECTLIST = 1002;// 新闻收藏列表返回标识
	public static final int FORRESULT_COMMENTDETAIL = 1003;// 新闻评论页返回标识
	/**
	 * Four distinct message codes, 101 to 104, one per item action.
	 */
	public static final int MSG_LIKE = 101;// 点赞
	public static final int MSG_REPLY = 102;// 回复
	public static final int MSG_EDIT = 103;// 编辑
	public static final int MSG_DELETE = 104;// 删除

	/**
	 * A complete HTML page: the viewport meta turns off user zoom, the body is capped at 750px and
	 * centred, and every rule is scoped to the .rich-text div, so styling applies only to markup
	 * placed inside that div. The literal {content} appears exactly once, as the div's only child.
	 */
	public static final String HTML_TEMPLATE = "<html>\n"
			+ "<head>\n"
			+ "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\">\n"
			+ "<style>\n"
			+ "    body {margin:0;line-height:1.5;overflow-x:hidden;-webkit-overflow-scrolling:touch;max-width:750px;margin:0 auto;}\n"
			+ "    .rich-text {\n"
			+ "        color:#333333;\n"
			+ "        line-height:1.5;\n"
			+ "        font-size:normal;\n"
			+ "        font-weight:400;\n"
			+ "        text-align:justify;\n"
			+ "    }\n"
			+ "    .rich-text h1,.rich-text h2,.rich-text h3,.rich-text h4,.rich-text h5{line-height: 1.5; font-weight: bold;}\n"
			+ "    .rich-text{word-break: break-all;}\n"
			+ "    .rich-text h1{font-size: xx-large;}\n"
			+ "    .rich-text h2{font-size: x-large;}\n"
			+ "    .rich-text h3{font-size: large;}\n"
			+ "    .rich-text h4{font-size: normal;}\n"
			+ "    .rich-text h5{font-size: small;}\n"
			+ "    .rich-text li{font-size: inherit !important;}\n"
			+ "    .rich-text i{font-size: inherit !important;}\n"
			+ "    .rich-text u,ins{font-size: inherit !important;}\n"
			+ "    .rich-text b,strong{font-size: inherit !important;}\n"
			+ "    .rich-text a{font-size: inherit !important;}\n"
			+ "\n"
			+ "    .rich-text p{margin-bottom: normal;}\n"
			+ "\n"
			+ "    .rich-text{overflow: auto;}\n"
			+ "    .rich-text p, .rich-text h1, .rich-text h2, .rich-text h3, .rich-text h4, .rich-text h5, .rich-text table, .rich-text pre{\n"
			+ "      line-height: 1.5;\n"
			+ "      margin: 10px 0;\n"
			+ "    }\n"
			+ "    /* table 样式 */\n"
			+ "    .rich-text table {\n"
			+ "      border-top: 1px solid #ccc;\n"
			+ "      border-left: 1px solid #ccc;\n"
			+ "    }\n"
			+ "    .rich-text table td,\n"
			+ "    .rich-text table th {\n"
			+ "      border-bottom: 1px solid #ccc;\n"
			+ "      border-right: 1px solid #ccc;\n"
			+ "      padding: 3px 5px;\n"
			+ "    }\n"
			+ "    .rich-text table th {\n"
			+ "      border-bottom: 2px solid #ccc;\n"
			+ "      text-align: center;\n"
			+ "    }\n"
			+ "    /* blockquote 样式 */\n"
			+ "    .rich-text blockquote {\n"
			+ "      display: block;\n"
			+ "      border-left: 8px solid #d0e5f2;\n"
			+ "      padding: 5px 10px;\n"
			+ "      margin: 10px 0;\n"
			+ "      line-height: 1.4;\n"
			+ "      font-size: normal;\n"
			+ "      background-color: #f1f1f1;\n"
			+ "    }\n"
			+ "    .rich-text blockquote p {\n"
			+ "      white-space: pre-wrap;\n"
			+ "      word-break: break-all;\n"
			+ "    }\n"
			+ "    /* code 样式 */\n"
			+ "    .rich-text code {\n"
			+ "      display: inline-block;\n"
			+ "      /*display: inline;\n"
			+ "      *zoom: 1;*/\n"
			+ "      background-color: #f1f1f1;\n"
			+ "      border-radius: 3px;\n"
			+ "      padding: 3px 5px;\n"
			+ "      margin: 0 3px;\n"
			+ "      font-size:normal;\n"
			+ "      max-width:750px;\n"
			+ "      white-space: pre-wrap;\n"
			+ "      word-break: break-all;\n"
			+ "    }\n"
			+ "    .rich-text pre code {\n"
			+ "      display: block;\n"
			+ "      max-width:750px;\n"
			+ "      font-size:normal;\n"
			+ "      margin:0 auto;\n"
			+ "      white-space: pre-wrap;\n"
			+ "      word-break: break-all;\n"
			+ "    }\n"
			+ "    /* ul ol 样式 */\n"
			+ "    .rich-text ul, .rich-text ol {\n"
			+ "      margin: 10px 0 10px 20px;\n"
			+ "      font-size:normal;\n"
			+ "    }\n"
			+ "</style>\n"
			+ "</head>\n"
			+ "<body>\n"
			+ "  <div class=\"rich-text\">{content}</div>\n"
			+ "</body>\n" + "</html>\n";
	/**
	 * Must match the placeholder inside HTML_TEMPLATE character for character; if only one of the
	 * two is edited, a search for this tag in the template finds nothing.
	 */
	public static final String CONTENT_TAG = "{content}";
}
