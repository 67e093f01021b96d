/*
 * Shows one news comment with its replies and lets the user like, reply to, edit, copy or delete
 * it. onCreate reads the comment from the intent and binds it through setData. When there are more
 * than two replies, it also fetches the full reply list. GetReplysTask and NewsOperationTask
 * answer on the Handler fields: what 0 means success, and any other value carries an error text in
 * obj. One input bar serves both comment editing and replying, switched by isNewsComment, and
 * EdtTextWatcher keeps the draft strings in fields. Any successful submit or delete sets
 * hasDataChange, so goback returns RESULT_OK to the caller.
 */
package com.cyvonia.cam.android.news.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener.OnSoftKeyBoardChangeListener;
import com.cyvonia.cam.android.news.adapter.ReplyAdapter;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.news.task.GetReplysTask;
import com.cyvonia.cam.android.news.task.NewsOperationTask;
import com.cyvonia.cam.android.news.view.SetMaxHeightScrollView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 评论详情
 * 
 */
public class CommentDetailActivity extends BaseWatcherActivity {

	private RelativeLayout inputLayout, zanLay;
	private View inputLine;
	private EditText edt_content;
	private Button btn_submit;
	private ListView listView;
	private ReplyAdapter adapter;
	/**
	 * The comment this screen was opened for. The handlers change its content, like state and
	 * replylist in place, and the views and adapter read from it.
	 */
	private CommentBean commentBean;// 点进来评论
	/**
	 * Sort order from the caller, passed unchanged to every GetReplysTask load.
	 */
	private int orderby = 0;
	public static final String EXTRA_DATA = "extra_data";
	/** 判断是否是点入措施评论页面，默认是，点入的回复页面为false */
	private boolean isNewsComment = true;
	private ImageView img_back, img_zan;
	private RelativeLayout noDataLayout;
	private RelativeLayout titeLayout, baffleLayout;
	private TextView tv_back, tv_content, tv_name, tv_info, tv_zancount;
	private CircleTextImageView iv_avatar;
	private LayoutProportion lp;
	private ImageWorker mImageWorker;
	private CAMApp app;
	/** 布局 */
	private View popupWindow;
	/** 删除 */
	private TextView tv_delete;
	/** 编辑、回复 */
	private TextView tv_edit, tv_reply, tv_copy;
	private ClipboardManager clipboard;
	private PopupWindow mPopupWindow;
	/**
	 * dp_8 is 8dp in pixels and popTVWidth is the measured pixel width of one menu label; both
	 * feed the popup width formula in WordMsgLongClickListener.
	 */
	private int dp_8, popTVWidth;
	private SetMaxHeightScrollView scrollView;
	/** 限制popwindow 位置 */
	private int popHeight = 53;
	/**
	 * Set by successful submits and deletes; goback turns it into RESULT_OK.
	 */
	private boolean hasDataChange = false;
	/**
	 * Input drafts: saveNewsComment holds comment or edit text, saveEditCommentId the id being
	 * edited, saveReply the reply text and saveReplyCId the id of the comment being replied to.
	 */
	private String backText, saveNewsComment, saveEditCommentId, saveReply,
			saveReplyCId;
	/** 判断当前人是否是管理员 */
	public boolean ismgr;
	private EdtTextWatcher edtTextWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentdetail);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		// EXTRA_DATA must carry a serialized CommentBean. Without it the screen shows a toast and
		// closes before initUI runs, so nothing after this return can rely on the views.
		commentBean = (CommentBean) getIntent().getSerializableExtra(EXTRA_DATA);
		orderby = getIntent().getIntExtra("orderby", 0);
		ismgr = getIntent().getBooleanExtra("ismgr", false);
		if (commentBean == null) {
			T.showShort(CommentDetailActivity.this, "无评论内容");
			goback();
			return;
		}

		// Reuses the app-wide avatar ImageWorker when one exists, otherwise gets one for this
		// activity. It is then set for thumbnails without fade-in, showing face18 while loading.
		mImageWorker = app.getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(CommentDetailActivity.this);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);

		// initUI must run before setData, which writes into the views it looks up.
		initUI();

		setData(commentBean);
		
		// With more than two replies, the full list is fetched. The baffle overlay stays up until
		// handler hides it, on success or failure.
		if(commentBean.replycount>2){
			baffleLayout.setVisibility(View.VISIBLE);
			new GetReplysTask(CommentDetailActivity.this, handler, null).exe(commentBean.commentid, orderby);
		}

	}

	/** 填充页面数据 */
	private void setData(final CommentBean bean) {
		tv_content.setText(bean.content);
		tv_name.setText(bean.staffname);
		// Builds the info line from the department and the date. A 12-character department
		// "ABCDEFGHIJKL" becomes "ABCDEFGHIJ..  ", then gets two more spaces and the friendly
		// date. A time of 0 or less leaves only the department.
		String info = "";
		if (!TextUtils.isEmpty(bean.dept)) {
			info = bean.dept;
			if (bean.dept.length() > 10) {
				info = bean.dept.substring(0, 10) + "..  ";
			}
		}
		if (bean.time > 0) {
			if (!TextUtils.isEmpty(info)) {
				info = info + "  ";
			}
			info = info
					+ DatePeriodUtil.getFriendlyDate(bean.time, true);
		}
		tv_info.setText(info);
		// 设置头像
		String name = bean.staffname;
		// Avatar text keeps only the last two characters, so "ABCD" shows "CD"; shorter names are
		// used whole.
		if (name.length() > 2) {
			name = name.substring(
					name.length() - 2, name.length());
		}
		if (bean.avatar != null) {
			// Avatar type 0, or no avatar at all, draws the default color osFaceImg[0] with the
			// name. Type 1 picks a color by number. Type 2 loads a picture through setHeadImage.
			switch (bean.avatar.getType()) {
				case 0:
					iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
					iv_avatar.setText(name);
					iv_avatar.setImageDrawable(null);
					break;
				case 1:
					iv_avatar.setText(name);
					iv_avatar.setTextColor(Color.WHITE);
					// The avatar name is read as a one-based index into osFaceImg: name "3" gives
					// index 2.
					int resId = Integer.valueOf(bean.avatar.getName())
							- 1;
					iv_avatar.setFillColor(getResources()
							.getColor(CAMApp.osFaceImg[resId]));

					iv_avatar.setImageDrawable(null);
					break;
				case 2:
					setHeadImage(iv_avatar, 0, bean.staffid, name, bean.avatar);
					break;
			}
		} else {
			iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
			iv_avatar.setText(name);
			iv_avatar.setImageDrawable(null);
		}

		tv_zancount.setText(bean.likecount + "");
		if (bean.haslike) {
			img_zan.setImageResource(R.drawable.zanblue_icon);
		} else {
			img_zan.setImageResource(R.drawable.zangray_icon);
		}
		// Liking is optimistic. The bean, icon and count change first, and a like_filter broadcast
		// carries the new state to other screens. Only then is the request sent, and likeHandeler
		// flips everything back if it fails.
		zanLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点赞和取消赞操作
				bean.haslike = !bean.haslike;
				if (bean.haslike) {
					img_zan.setImageResource(R.drawable.zanblue_icon);
					bean.likecount += 1;
				} else {
					img_zan.setImageResource(R.drawable.zangray_icon);
					bean.likecount -= 1;
				}

				Intent intent = new Intent("like_filter");
				intent.putExtra("commentid", bean.commentid);
				intent.putExtra("likecount", bean.likecount);
				intent.putExtra("haslike", bean.haslike);
				sendBroadcast(intent);

				tv_zancount.setText(bean.likecount + "");
				new NewsOperationTask(CommentDetailActivity.this, likeHandeler,
						null).like(bean.newsid, bean.commentid, bean.haslike);

			}
		});

		// Shows whatever replies came with the bean. handler replaces this adapter when the full
		// list arrives.
		if (bean.replylist != null && bean.replylist.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			adapter = new ReplyAdapter(CommentDetailActivity.this,
					bean.replylist, adapterHandeler, bean.commentid,ismgr);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
		}
		// Hiding the soft keyboard also hides the input bar through hideInput, which drops an
		// unfinished edit.
		SoftKeyBoardListener.setListener(CommentDetailActivity.this,
				new OnSoftKeyBoardChangeListener() {

					@Override
					public void keyBoardShow(int height) {
					}

					@Override
					public void keyBoardHide(int height) {
						hideInput();
					}
				});

		// Picks the draft for the current mode and stops with a toast when it is empty. In reply
		// mode, replyCId is the saved reply target. saveEditCommentId is sent as-is in both modes:
		// showInput sets it in comment mode and hideInput clears it.
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = null;
				String replyCId = "";
				if (isNewsComment) {
					if (TextUtils.isEmpty(saveNewsComment)) {
						T.showShort(CommentDetailActivity.this,
								"请输入评论内容");
						return;
					}
					content = saveNewsComment;
				} else {
					if (TextUtils.isEmpty(saveReply)) {
						T.showShort(CommentDetailActivity.this,
								"请输入回复内容");
						return;
					}
					content = saveReply;
					replyCId = saveReplyCId;
				}
				// commentHandler hides this overlay after an edit or a failure. After a new
				// comment it starts a reload instead, whose handler hides it.
				baffleLayout.setVisibility(View.VISIBLE);
				new NewsOperationTask(CommentDetailActivity.this,
						commentHandler, null).commentNews(bean.newsid, content,
						commentBean.commentid, replyCId, saveEditCommentId);
			}
		});

		// Long-pressing the comment text opens the action popup.
		tv_content.setOnLongClickListener(new WordMsgLongClickListener());

	}

	/**
	 * Looks up the views and builds the baffle progress view and the long-press menu content. The
	 * PopupWindow itself is created later by getPopupWindowInstance.
	 */
	private void initUI() {
		LayoutInflater inflater = LayoutInflater
				.from(CommentDetailActivity.this);
		final View progressView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progress = (ProgressBar) progressView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		ImageView iconImg = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state icon is square at 2.5 times the title height: a titleH of 100 gives
		// 5*100/2 = 250 px.
		Helper.setHeightAndWidth(iconImg, 5 * lp.titleH / 2, 5 * lp.titleH / 2);
		baffleLayout.addView(progressView);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titeLayout.getLayoutParams().height = lp.titleH;

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		Helper.setHeightAndWidth(img_back, lp.title_backH, lp.title_backW);
		tv_back = (TextView) findViewById(R.id.tv_back);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);

		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_avatar = (CircleTextImageView) findViewById(R.id.iv_avatar);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_zancount = (TextView) findViewById(R.id.tv_zancount);
		img_zan = (ImageView) findViewById(R.id.img_zan);
		tv_content = (TextView) findViewById(R.id.tv_content);
		zanLay = (RelativeLayout) findViewById(R.id.zanLay);

		inputLine = findViewById(R.id.inputLine);
		inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_content = (EditText) findViewById(R.id.edt_content);
		edtTextWatcher = new EdtTextWatcher();
		edt_content.addTextChangedListener(edtTextWatcher);

		// 长按弹出的操作菜单
		popupWindow = LayoutInflater.from(CommentDetailActivity.this).inflate(
				R.layout.pop_comment, null);

		tv_delete = (TextView) popupWindow.findViewById(R.id.tv_delete);
		tv_edit = (TextView) popupWindow.findViewById(R.id.tv_edit);
		tv_reply = (TextView) popupWindow.findViewById(R.id.tv_reply);
		tv_copy = (TextView) popupWindow.findViewById(R.id.tv_copy);

		dp_8 = DensityUtil.dip2px(CommentDetailActivity.this, 8);
		popTVWidth = (int) tv_delete.getPaint().measureText("删除");
		// android.content.ClipboardManager exists from HONEYCOMB on. On older systems clipboard
		// stays null, the copy item is hidden, and the popup width counts one item fewer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		} else {
			tv_copy.setVisibility(View.GONE);
		}

		scrollView = (SetMaxHeightScrollView) findViewById(R.id.scrollView);
	}

	/**
	 * Opens the input bar in comment/edit mode (isNewsComment true) or in reply mode. In comment
	 * mode, commentId becomes the edit target. In reply mode, a saved reply is restored only when
	 * it was for the same commentId; a draft for c1 is dropped when replying to c2. A non-empty
	 * saveText overrides either content.
	 */
	private void showInput(boolean isNewsComment, String commentId,
			String name, String saveText) {
		inputLayout.setVisibility(View.VISIBLE);
		inputLine.setVisibility(View.VISIBLE);
		this.isNewsComment = isNewsComment;
		String content = "";
		if (isNewsComment) {
			edt_content.setHint("说说你的看法....");
			if (!TextUtils.isEmpty(saveNewsComment)) {
				content = saveNewsComment;
			}
			saveEditCommentId = commentId;

		} else {
			edt_content.setHint("回复" + name + "：");
			if (TextUtils.isEmpty(saveReply) || TextUtils.isEmpty(saveReplyCId)
					|| !commentId.equals(saveReplyCId)) {
				content = "";
			} else {
				content = saveReply;
			}
			saveReplyCId = commentId;
		}
		// The watcher is detached while the text is set here, so setText does not overwrite the
		// draft fields. It is attached again at the end of the method.
		edt_content.removeTextChangedListener(edtTextWatcher);
		if (TextUtils.isEmpty(saveText)) {
			edt_content.setText(content);
		} else {
			edt_content.setText(saveText);
			content = saveText;
		}
		edt_content.setFocusable(true);
		edt_content.setFocusableInTouchMode(true);
		edt_content.requestFocus();
		// Moves the cursor to the end of the text; any exception is only printed, and the bar
		// still opens.
		try {
			edt_content.setSelection(content.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt_content, InputMethodManager.SHOW_FORCED);
		edt_content.addTextChangedListener(edtTextWatcher);
	}

	/**
	 * Closing drops only an edit in progress: the edit id and its text are cleared. Reply drafts
	 * survive, so reopening a reply to the same comment restores them.
	 */
	private void hideInput() {
		if(!TextUtils.isEmpty(saveEditCommentId)){
			saveEditCommentId = null;
			saveNewsComment = null;
		}
		inputLayout.setVisibility(View.GONE);
		inputLine.setVisibility(View.GONE);
	}

	/**
	 * Draws a picture avatar. With a file id, the upload time is parsed from the picture name,
	 * between the first '_' and the first '.' (or the end when there is no dot): "x_42.png" yields
	 * 42. An upload time of 0 keeps the name on the default color; otherwise the "small" image is
	 * loaded. Without a file id, white initials go on header6. An empty name sets the default
	 * color as the background.
	 */
	private void setHeadImage(CircleTextImageView civ, int pos, String staffid,
			String staffname, AvatarImage avatar) {
		String picname = avatar.getName();

		String name = staffname;
		if (staffname.length() > 2) {
			name = staffname.substring(staffname.length() - 2);
		}
		if (!StringUtil.isEmpty(picname)) {
			int lastindex = picname.indexOf(".");
			PicInfo info = new PicInfo();
			info.setPicName(picname);

			if (!StringUtil.isEmpty(avatar.getFileId())) {
				info.setFileId(avatar.getFileId());
				long time = 0;
				// A parse error is swallowed and skips setUploadTime.
				try {
					if (lastindex == -1) {
						time = Long
								.parseLong(picname.substring(
										picname.indexOf("_") + 1,
										picname.length()));
					} else {
						time = Long
								.parseLong(picname.substring(
										picname.indexOf("_") + 1, lastindex));
					}
					info.setUploadTime(time);
				} catch (Exception e) {
				}
				if (info.getUploadTime() == 0) {
					civ.setFillColorResource(CAMApp.osFaceImg[0]);
					civ.setText(name);
				} else {
					civ.setText("");
					info.setStaffID(staffid);

					mImageWorker.loadImage(pos, info, civ, null, "small",
							new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(int errorcode) {

								}
							}, 5);

				}
			} else {
				civ.setFillColorResource(R.color.header6);
				civ.setTextColor(Color.WHITE);
				civ.setText(name);
				civ.setImageDrawable(null);
			}
		} else {
			civ.setBackgroundColor(CAMApp.osFaceImg[0]);
			civ.setText(name);
		}
	}

	/**
	 * Receives the GetReplysTask result. On success, a non-empty list replaces the bean's
	 * replylist and gets a fresh adapter, while an empty one hides the list. On failure, obj is
	 * shown as a toast. The overlay is hidden first in every case.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<ReplyBean> list = (ArrayList<ReplyBean>) msg.obj;
				if (list != null && list.size() > 0) {
					commentBean.replylist = list;
					listView.setVisibility(View.VISIBLE);
					adapter = new ReplyAdapter(CommentDetailActivity.this,
							commentBean.replylist, adapterHandeler,
							commentBean.commentid,ismgr);
					listView.setAdapter(adapter);
				} else {
					listView.setVisibility(View.GONE);
				}
			} else {
				T.showShort(CommentDetailActivity.this,
						(String)msg.obj);
			}
			return true;
		}
	});

	/**
	 * Receives the submit result. An empty commentid in the data means a new comment or reply was
	 * added: the replies are reloaded and the current mode's draft is cleared. A non-empty one
	 * names an edited item, which is updated in place.
	 */
	private Handler commentHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Helper.hideInputMethod(CommentDetailActivity.this, edt_content);
				hasDataChange = true;
				String commentid = msg.getData().getString("commentid");
				if (TextUtils.isEmpty(commentid)) {
					hasDataChange = true;
					new GetReplysTask(CommentDetailActivity.this, handler, null)
							.exe(commentBean.commentid, orderby);
					if (isNewsComment) {
						saveNewsComment = "";
					} else {
						saveReply = "";
						saveReplyCId = "";
					}
				} else {
					// A returned commentid means an edit succeeded. The edited comment or reply is
					// updated in place from the saved text instead of reloading the list.
					if (commentid.equals(commentBean.commentid)) {
						// The new text comes from saveNewsComment, because edits are opened in
						// comment mode, where the watcher writes to that field.
						commentBean.content = saveNewsComment;
						tv_content.setText(commentBean.content);
					} else if (commentBean.replylist != null) {
						for (int i = 0; i < commentBean.replylist.size(); i++) {
							ReplyBean gb = commentBean.replylist.get(i);
							if (commentid.equals(gb.commentid)) {
								gb.content = saveNewsComment;
								break;
							}
						}
					}
					saveNewsComment = "";
					// 刷新列表的编辑的评论
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					baffleLayout.setVisibility(View.GONE);
				}
			} else {
				baffleLayout.setVisibility(View.GONE);
				T.showShort(CommentDetailActivity.this,
						(String)msg.obj);
			}
			return true;
		}
	});

	/**
	 * Acts only on failure; on success the UI already shows the new state. It finds the item by
	 * the commentid in the message data and undoes the toggle. For the main comment it restores
	 * icon, count and broadcast. For a reply it flips the bean, rebroadcasts and refreshes the
	 * adapter.
	 */
	private Handler likeHandeler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 0) {
				T.showShort(CommentDetailActivity.this,
						(String)msg.obj);

				String commentid = msg.getData().getString("commentid");
				if (commentBean.commentid.equals(commentid)) {
					commentBean.haslike = !commentBean.haslike;
					if (commentBean.haslike) {
						img_zan.setImageResource(R.drawable.zanblue_icon);
						commentBean.likecount += 1;
					} else {
						img_zan.setImageResource(R.drawable.zangray_icon);
						commentBean.likecount -= 1;
					}

					// 发送广播已点赞done
					Intent intent = new Intent("like_filter");
					intent.putExtra("commentid", commentBean.commentid);
					intent.putExtra("likecount", commentBean.likecount);
					intent.putExtra("haslike", commentBean.haslike);
					sendBroadcast(intent);

					tv_zancount.setText(commentBean.likecount + "");
				} else if (commentBean.replylist != null) {

					for (int i = 0; i < commentBean.replylist.size(); i++) {
						if (commentBean.replylist.get(i).commentid
								.equals(commentid)) {
							commentBean.replylist.get(i).haslike = !commentBean.replylist
									.get(i).haslike;
							if (commentBean.replylist.get(i).haslike) {
								commentBean.replylist.get(i).likecount += 1;
							} else {
								commentBean.replylist.get(i).likecount -= 1;
							}
							// 发送广播 已点赞done
							Intent intent = new Intent("like_filter");
							intent.putExtra("commentid",
									commentBean.replylist.get(i).commentid);
							intent.putExtra("likecount",
									commentBean.replylist.get(i).likecount);
							intent.putExtra("haslike",
									commentBean.replylist.get(i).haslike);
							sendBroadcast(intent);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			return true;
		}
	});

	/**
	 * Handles messages from ReplyAdapter, each with a ReplyBean in obj: 101 like, 102 reply, 103
	 * edit, 104 delete.
	 */
	private Handler adapterHandeler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 点赞
			case 101:
				ReplyBean lBean = (ReplyBean) msg.obj;
				// Sends the bean's current haslike; likeHandeler undoes the change if the request
				// fails.
				new NewsOperationTask(CommentDetailActivity.this, likeHandeler,
						null).like(lBean.newsid, lBean.commentid,
						lBean.haslike);
				break;
			// 跳入回复页面
			case 102:
				ReplyBean replyBean = (ReplyBean) msg.obj;
				showInput(false, replyBean.commentid, replyBean.staffname, null);
				break;
			// 编辑回复详情
			case 103:
				ReplyBean editBean = (ReplyBean) msg.obj;
				// Editing a reply uses comment mode, with the reply's id as the edit target and
				// its content prefilled.
				showInput(true, editBean.commentid, null, editBean.content);
				break;
			// 删除
			case 104:
				// deleteHandler hides this overlay on either result.
				baffleLayout.setVisibility(View.VISIBLE);
				ReplyBean deleteBean = (ReplyBean) msg.obj;
				new NewsOperationTask(CommentDetailActivity.this,
						deleteHandler, null).delete(deleteBean.newsid,
						deleteBean.commentid);
				break;

			}
			return true;
		}
	});

	/**
	 * On success, deleting the main comment closes the screen, which returns RESULT_OK since
	 * hasDataChange is set first. Otherwise the first reply with the matching id is removed and
	 * the list refreshed. A failure shows obj as a toast.
	 */
	private Handler deleteHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);

			if (msg.what == 0) {
				hasDataChange = true;
				String commentid = msg.getData().getString("commentid");
				if (!TextUtils.isEmpty(commentid)) {
					if (commentid.equals(commentBean.commentid)) {
						goback();
					} else {
						for (int i = 0; i < commentBean.replylist.size(); i++) {
							ReplyBean gb = commentBean.replylist.get(i);
							if (commentid.equals(gb.commentid)) {
								commentBean.replylist.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}else {
				T.showShort(CommentDetailActivity.this,
						(String)msg.obj);
			}
			return true;
		}
	});

	/**
	 * Copies every text change into the draft for the current mode; showInput detaches it while
	 * setting text itself.
	 */
	private class EdtTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (isNewsComment) {
				saveNewsComment = s.toString();
			} else {
				saveReply = s.toString();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goback, so the result and the slide animation apply.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets RESULT_OK only when something changed; otherwise the result is left at its default. The
	 * transition is overridden right after finish for the right-slide animation.
	 */
	private void goback() {
		if (hasDataChange) {
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Rebuilds and shows the action popup on each long press, dismissing any earlier one first.
	 */
	private class WordMsgLongClickListener implements
			OnLongClickListener {
		public WordMsgLongClickListener() {
		}

		@Override
		public boolean onLongClick(View v) {

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}

			// 测量气泡位置
			int[] location = new int[2];
			// The anchor's screen position gives the popup's horizontal center; the scroll view's
			// top edge sets its height.
			v.getLocationOnScreen(location);
			int[] location_scrollview = new int[2];
			scrollView.getLocationOnScreen(location_scrollview);
			int location_Y = 0;
			// With status bar 60 and scroll top 300, the gap is 240, which exceeds 53, so Y = 300
			// - 53 = 247. A smaller gap uses the scroll top minus the scroll view's height. The
			// showAtLocation call raises Y by a further 22dp.
			if (location_scrollview[1] - CAMApp.getInstance().getStatusHeight() > popHeight) {
				// scrollView的滑动区域，边界坐标减去氛围宽度，appHeight并不含有status，而textView帮包含了status
				location_Y = location_scrollview[1] - popHeight;
			} else {
				location_Y = location_scrollview[1]
						- scrollView.getHeight();
			}

			// Item count: 4 for the user's own comment (delete, edit, reply, copy), 3 for a
			// manager (no edit) and 2 for others (reply, copy), each one fewer without a
			// clipboard.
			int no = 4;
			if (commentBean.staffid.equals(app.getSelfId())) {
				tv_delete.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.VISIBLE);
			} else {
				tv_edit.setVisibility(View.GONE);
				if (ismgr) {
					tv_delete.setVisibility(View.VISIBLE);
					no = 3;
				} else {
					tv_delete.setVisibility(View.GONE);
					no = 2;
				}
			}
			if (clipboard == null) {
				no--;
			}
			tv_delete.setOnClickListener(new PopClickListener());
			tv_edit.setOnClickListener(new PopClickListener());
			tv_reply.setOnClickListener(new PopClickListener());
			tv_copy.setOnClickListener(new PopClickListener());
			// Each item is one label width plus 8dp on each side. With popTVWidth 40, dp_8 16 and
			// no 4: 160 + 128 = 288. The popup's left edge is the anchor's center minus half of
			// that width.
			int pop_width = popTVWidth * no + 2 * no * dp_8;
			getPopupWindowInstance();
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
					+ v.getWidth() / 2 - pop_width / 2, location_Y
					- DensityUtil.dip2px(CommentDetailActivity.this, 22));
			// Returning false reports the long click as not consumed.
			return false;

		}
	}

	/**
	 * Creates the PopupWindow once and reuses it. It wraps its content, takes touches, allows
	 * outside touches and has an empty ColorDrawable background.
	 */
	public void getPopupWindowInstance() {
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(popupWindow,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		}
	}

	/**
	 * Dismisses the popup, then acts on the clicked item. Edit, reply, delete and copy all target
	 * the main comment.
	 */
	private class PopClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();

			switch (v.getId()) {
			case R.id.tv_edit:
				// 暂时只是编辑措施
				showInput(true, commentBean.commentid, null,
						commentBean.content);
				break;
			case R.id.tv_reply:
				showInput(false, commentBean.commentid, commentBean.staffname,
						null);
				break;
			case R.id.tv_delete:
				// Deletion needs confirmation in a dialog that cannot be cancelled by back or
				// outside taps. Only "是" sends the request, which deleteHandler answers.
				final CustomDialog blueDialog = new CustomDialog(
						CommentDetailActivity.this);
				blueDialog.setCancelable(false);
				blueDialog.setCanceledOnTouchOutside(false);
				blueDialog.setTitle("提示");
				blueDialog.setMessage("是否要删除该评论？");
				blueDialog.setPositiveButton("是", new OnClickListener() {

					@Override
					public void onClick(View v) {
						new NewsOperationTask(CommentDetailActivity.this,
								deleteHandler, null).delete(
								commentBean.newsid, commentBean.commentid);

						blueDialog.dismiss();
					}
				});
				blueDialog.setNegativeButton("否", new OnClickListener() {

					@Override
					public void onClick(View v) {
						blueDialog.dismiss();
					}
				});

				blueDialog.showDialog();
				break;
			case R.id.tv_copy:
				// The copy item is hidden when clipboard is null; this check guards the call
				// anyway.
				if (clipboard != null) {
					clipboard.setText(commentBean.content);
					T.showShort(CommentDetailActivity.this,
							"已复制");
				}
				break;
			}
		}
	}

}
