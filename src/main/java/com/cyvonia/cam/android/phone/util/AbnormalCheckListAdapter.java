/*
 * Shows one list row per abnormal attendance entry, built by flattening the entries held by each
 * attendance record from the app into one list. Rows without a face id use a plain layout, and
 * rows with one use a layout that adds a face thumbnail. getView stores the current row type in a
 * field, and setview then reads it, so setview relies on getView having set it for the same
 * position first. Each row wires a chat button that opens the attendance chat for its entry. It
 * also wires a remark button that opens either the correction form or the reason screen, depending
 * on the app-wide correction switch.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.activity.PatcheckFormActivity;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendanceChatListActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.checklist.AbnormalAttRemarkActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 考勤异常适配器
 */
public class AbnormalCheckListAdapter extends BaseAdapter {
	private Context mContext;
	private CAMApp app;
	/**
	 * Host kind used by the remark button: 2 starts the form from a CheckListActivity and 1 from a
	 * CheckListLocationViewActivity; any other value starts nothing when the correction switch is
	 * on.
	 */
	private int activity;
	private DataAttend dataAttend;
	/**
	 * Attendance records that findDataAttend searches by identity to find the record owning a face
	 * row's entry.
	 */
	private ArrayList<DataAttend> dataAttendList = new ArrayList<DataAttend>();
	/**
	 * Flattened entries backing every row; each row position indexes straight into this list.
	 */
	private ArrayList<AbnormalChecked> mList;
	private ImageWorker mImageWorker = null;
	private LayoutProportion proportion;

	public ArrayList<AbnormalChecked> getmList() {
		return mList;
	}

	/**
	 * A null argument is ignored, so the adapter keeps its current entries instead of becoming
	 * empty.
	 */
	public void setmList(ArrayList<AbnormalChecked> mList) {
		if (null != mList) {
			this.mList = mList;
		}
	}

	/**
	 * The record list and the flattened entry list both come from the same app call, so the
	 * entries in mList are the very objects held by the records, which findDataAttend depends on.
	 */
	public AbnormalCheckListAdapter(Context mContext, CAMApp app, int activity) {
		super();
		this.mContext = mContext;
		this.app = app;
		dataAttend = app.getDataAttend();
		this.activity = activity;
		dataAttendList = app.getDataAttendList();
		mList = getAbnormalCheckedList(app.getDataAttendList());
		proportion = app.getProportion();

		// Reuses the app's shared face image worker when one exists, restoring it first; otherwise
		// a context-bound instance is taken. Either way it is set to load thumbnails, without
		// fade-in and with a placeholder image.
		mImageWorker = CAMApp.getInstance().getFaceAuditImageWorkerObj();
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.tx);
	}

	@Override
	public int getCount() {
		// With no list the adapter reports zero rows, so no item or view is requested.
		if (null != mList) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (null != mList) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final int ITEM_TYPE_NORMAL = 0;
	private final int ITEM_TYPE_FACE = 1;

	/** 根据是否有faceId 判断是否为人脸异常 */
	@Override
	public int getItemViewType(int position) {
		if (StringUtil.isEmpty(mList.get(position).getFaceId())) {
			return ITEM_TYPE_NORMAL;
		} else {
			return ITEM_TYPE_FACE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Row type of the row currently being bound; getView writes it and setview switches on it.
	 */
	private int ITEM_TYPE = 2;
	/**
	 * Holders of the last row bound of each type, refreshed by getView before every setview call.
	 */
	Holder holder;
	FaceHolder fHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ITEM_TYPE = getItemViewType(position);

		// A fresh view is inflated with the layout for its type and tagged with the matching
		// holder. Because getViewTypeCount reports two types, the list hands back a recycled view
		// only for the same type, so the tag cast matches.
		if (convertView == null) {
			switch (ITEM_TYPE) {
			case ITEM_TYPE_NORMAL:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.abnormal_check_list_item2, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
				break;
			case ITEM_TYPE_FACE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.abnormal_check_list_item, null);
				fHolder = new FaceHolder(convertView);
				convertView.setTag(fHolder);
				break;
			}
		} else {
			switch (ITEM_TYPE) {
			case ITEM_TYPE_NORMAL:
				holder = (Holder) convertView.getTag();
				break;
			case ITEM_TYPE_FACE:
				fHolder = (FaceHolder) convertView.getTag();
				break;
			}
		}
		// Both holder fields are passed, but setview touches only the one matching ITEM_TYPE; the
		// other may hold a row of the other type or be null.
		setview(holder, fHolder, position);

		return convertView;
	}

	/**
	 * Fills the row from the entry at position and sets the remark button's label, colour and
	 * click state from the correction switch.
	 */
	private void setview(Holder holder, FaceHolder fHolder, int position) {
		AbnormalChecked checked = mList.get(position);
		String title = checked.getResult();
		switch (ITEM_TYPE) {
		case ITEM_TYPE_NORMAL:
			if (checked.getLocation() != null) {
				holder.addr.setText(checked.getLocation().getAddress());
				holder.addr.setVisibility(View.VISIBLE);
			} else {
				holder.addr.setVisibility(View.GONE);
			}
			holder.title.setText(title);
			// A check time of -1 means there is no punch time, so the time is shown as empty text.
			if (checked.getCheckTime() != -1) {
				holder.time.setText(checked.getCheckDateString());
			} else {
				holder.time.setText("");
			}
			// The address icon needs a non-empty address, while the address text above needs only
			// a location.
			if (checked.getLocation() != null && !StringUtil.isEmpty(checked.getLocation().getAddress())) {
				holder.addrIconLay.setVisibility(View.VISIBLE);
			} else {
				holder.addrIconLay.setVisibility(View.GONE);
			}
			CAMLog.e("hahahaha", "time=" + holder.time.getText().toString() + "addr=" + holder.addr.getText().toString());
			// The time and address line is hidden only when both texts are empty; for example, an
			// empty time with an address still shows the line.
			if (!(StringUtil.isEmpty(holder.time.getText().toString()) && StringUtil
					.isEmpty(holder.addr.getText().toString()))) {
				holder.subItem.setVisibility(View.VISIBLE);
			} else {
				holder.subItem.setVisibility(View.GONE);
			}
			// New listeners are bound on every bind so that a recycled row acts on its current
			// entry, not the one it showed before.
			holder.chatBtn.setOnClickListener(new ChatOnclick(checked));
			holder.remarkBtn.setOnClickListener(new remarkOnclick(checked));

			// With the correction switch on, the remark button shows only for entries that allow
			// modification. Audited entries get a grey, non-clickable label on a white background
			// instead of the blue correction label.
			if(CAMApp.isPatcheckApplyOpen){
			    if(checked.enableModify){
			        holder.remarkBtn.setVisibility(View.VISIBLE);
			    } else {
			        holder.remarkBtn.setVisibility(View.GONE);
			    }
			    if (checked.isAudited) {
                    holder.remarkBtn.setText("已核对");
                    holder.remarkBtn.setTextColor(Color.parseColor("#cccccc"));
                    holder.remarkBtn.setClickable(false);
                    holder.remarkBtn.setBackgroundResource(R.drawable.btn_white_bg_n);
                } else {
                    holder.remarkBtn.setText("考勤修正");
                    holder.remarkBtn.setTextColor(Color.parseColor("#ffffff"));
                    holder.remarkBtn.setClickable(true);
                    holder.remarkBtn.setBackgroundResource(R.drawable.btn_blue_bg_n);
                }
			} else {
			    // With the switch off, every row gets the same blue, clickable reason button.
			    holder.remarkBtn.setText("原因说明");
			    holder.remarkBtn.setTextColor(Color.parseColor("#ffffff"));
                holder.remarkBtn.setClickable(true);
                holder.remarkBtn.setBackgroundResource(R.drawable.btn_blue_bg_n);
			}
			
			break;
		case ITEM_TYPE_FACE:
			if (checked.getLocation() != null) {
				fHolder.addr.setText(checked.getLocation().getAddress());
				fHolder.addr.setVisibility(View.VISIBLE);
			} else {
				fHolder.addr.setVisibility(View.GONE);
			}
			fHolder.title.setText(title);
			// Face rows take the time from the attendance record that holds this abnormal entry;
			// a title containing neither keyword, or an entry with no record, shows no time.
			DataAttend record = findDataAttend(checked);
			if (record != null && title.indexOf("上班") != -1) {
				if (record.getCheckin() != -1) {
					fHolder.time.setText(record.getCheckinString());
				} else {
					fHolder.time.setText("");
				}
			} else if (record != null && title.indexOf("下班") != -1) {
				if (record.getCheckout() != -1) {
					fHolder.time.setText(record.getCheckoutString());
				} else {
					fHolder.time.setText("");
				}
			} else {
				fHolder.time.setText("");
			}

			// Face rows always carry a face id, because that is what selects this row type, so the
			// picture is shown and loaded here.
			if (StringUtil.isEmpty(checked.getFaceId())) {
				fHolder.faceFailPic.setVisibility(View.GONE);
			} else {
				fHolder.faceFailPic.setVisibility(View.VISIBLE);
				setFaceImage(fHolder.faceFailPic, checked, position);
			}

			if (checked.getLocation() != null && !StringUtil.isEmpty(checked.getLocation().getAddress())) {
				fHolder.addrIconLay.setVisibility(View.VISIBLE);
			} else {
				fHolder.addrIconLay.setVisibility(View.GONE);
			}
			if (!(StringUtil.isEmpty(fHolder.time.getText().toString()) && StringUtil.isEmpty(fHolder.addr.getText()
					.toString()))) {
				fHolder.subItem.setVisibility(View.VISIBLE);
			} else {
				fHolder.subItem.setVisibility(View.GONE);
			}
			fHolder.chatBtn.setOnClickListener(new ChatOnclick(checked));
			fHolder.remarkBtn.setOnClickListener(new remarkOnclick(checked));
			
			// Same switch-driven button state as plain rows, so both row types behave alike for
			// correction and audit.
			if(CAMApp.isPatcheckApplyOpen){
			    if(checked.enableModify){
	                fHolder.remarkBtn.setVisibility(View.VISIBLE);
	            } else {
	                fHolder.remarkBtn.setVisibility(View.GONE);
	            }
			    if (checked.isAudited) {
                    fHolder.remarkBtn.setText("已核对");
                    fHolder.remarkBtn.setTextColor(Color.parseColor("#cccccc"));
                    fHolder.remarkBtn.setClickable(false);
                    fHolder.remarkBtn.setBackgroundResource(R.drawable.btn_white_bg_n);
                } else {
                    fHolder.remarkBtn.setText("考勤修正");
                    fHolder.remarkBtn.setTextColor(Color.parseColor("#ffffff"));
                    fHolder.remarkBtn.setClickable(true);
                    fHolder.remarkBtn.setBackgroundResource(R.drawable.btn_blue_bg_n);
                }
			} else {
                fHolder.remarkBtn.setText("原因说明");
                fHolder.remarkBtn.setTextColor(Color.parseColor("#ffffff"));
                fHolder.remarkBtn.setClickable(true);
                fHolder.remarkBtn.setBackgroundResource(R.drawable.btn_blue_bg_n);
            }
			break;
		}
	}

	/**
	 * Scans each record's abnormal list and returns the first record holding this exact object,
	 * compared by reference. An entry that was copied or rebuilt elsewhere finds no record, so its
	 * row shows no time. Returns null when nothing matches.
	 */
	private DataAttend findDataAttend(AbnormalChecked checked) {
		for (int i = 0; i < dataAttendList.size(); i++) {
			for (int j = 0; j < dataAttendList.get(i).getAbnormallist().size(); j++) {
				if (dataAttendList.get(i).getAbnormallist().get(j) == checked) {
					return dataAttendList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Requests the picture with the face id as file id and the id plus ".cam" as its name; for
	 * example, id "f1" gives "f1.cam". The position lets the worker tie the load to this row.
	 */
	private void setFaceImage(ImageView faceHead, AbnormalChecked entity, int position) {
		if (entity != null && !StringUtil.isEmpty(entity.getFaceId())) {
			PicInfo url = new PicInfo();
			url.setFileId(entity.getFaceId());
			url.setPicName(entity.getFaceId() + ".cam");
			mImageWorker.loadImage(position, url, faceHead, null, "small", null, 14);
		}
	}

	/**
	 * Concatenates each record's abnormal entries in record order, keeping the same objects. An
	 * empty list gives an empty result, and a null list throws a NullPointerException.
	 */
	public static ArrayList<AbnormalChecked> getAbnormalCheckedList(ArrayList<DataAttend> alllist) {
		ArrayList<AbnormalChecked> abnormalList = new ArrayList<AbnormalChecked>();
		for (int i = 0; i < alllist.size(); i++) {
			for (int j = 0; j < alllist.get(i).getAbnormallist().size(); j++) {
				abnormalList.add(alllist.get(i).getAbnormallist().get(j));
			}
		}
		return abnormalList;
	}

	/**
	 * Caches the plain row's views and sizes its buttons from the app's layout proportions once,
	 * when the row is first inflated.
	 */
	class Holder {
		RelativeLayout item;
		LinearLayout subItem;
		TextView title;
		TextView time;
		TextView addr;
		Button remarkBtn;
		Button chatBtn;
		RelativeLayout addrIconLay;

		public Holder(View view) {
			item = (RelativeLayout) view.findViewById(R.id.abnormal_att_body);
			subItem = (LinearLayout) view.findViewById(R.id.abnormal_att_sub);
			title = (TextView) view.findViewById(R.id.abnormal_att_title);
			time = (TextView) view.findViewById(R.id.abnormal_att_time);
			addr = (TextView) view.findViewById(R.id.abnormal_att_addr);
			remarkBtn = (Button) view.findViewById(R.id.remark_btn);
			chatBtn = (Button) view.findViewById(R.id.chat_btn);
			addrIconLay = (RelativeLayout) view.findViewById(R.id.abnormal_att_addr_icon_lay);
			
			if(CAMApp.isPatcheckApplyOpen){
                remarkBtn.setText("补签");
            } else {
                remarkBtn.setText("原因说明");
            }
			
			item.setMinimumHeight(proportion.itemH);
			// Buttons take five sixths of the submit height and a quarter of the submit width,
			// using integer division; for example, submitH 100 gives 83 and submitW 400 gives 100.
			remarkBtn.getLayoutParams().height = proportion.submitH * 5 / 6;
			remarkBtn.getLayoutParams().width = proportion.submitW / 4;
			chatBtn.getLayoutParams().height = proportion.submitH * 5 / 6;
			chatBtn.getLayoutParams().width = proportion.submitW / 4;
		}
	}

	/**
	 * Same as the plain holder plus the face picture, which is sized as a square whose sides equal
	 * the reason-row height.
	 */
	class FaceHolder {
		RelativeLayout item;
		LinearLayout subItem;
		TextView title;
		TextView time;
		TextView addr;
		Button remarkBtn;
		Button chatBtn;
		ImageView faceFailPic;
		RelativeLayout addrIconLay;

		public FaceHolder(View view) {
			item = (RelativeLayout) view.findViewById(R.id.abnormal_att_body);
			subItem = (LinearLayout) view.findViewById(R.id.abnormal_att_sub);
			title = (TextView) view.findViewById(R.id.abnormal_att_title);
			time = (TextView) view.findViewById(R.id.abnormal_att_time);
			addr = (TextView) view.findViewById(R.id.abnormal_att_addr);
			remarkBtn = (Button) view.findViewById(R.id.remark_btn);
			chatBtn = (Button) view.findViewById(R.id.chat_btn);
			faceFailPic = (ImageView) view.findViewById(R.id.abnormal_att_face_icon);
			addrIconLay = (RelativeLayout) view.findViewById(R.id.abnormal_att_addr_icon_lay);
            
			if(CAMApp.isPatcheckApplyOpen){
                remarkBtn.setText("补签");
            } else {
                remarkBtn.setText("原因说明");
            }
			
			item.setMinimumHeight(proportion.itemH);
			remarkBtn.getLayoutParams().height = proportion.submitH * 5 / 6;
			remarkBtn.getLayoutParams().width = proportion.submitW / 4;
			faceFailPic.getLayoutParams().height = proportion.tableRowH_Reason;
			faceFailPic.getLayoutParams().width = proportion.tableRowH_Reason;
			chatBtn.getLayoutParams().height = proportion.submitH * 5 / 6;
			chatBtn.getLayoutParams().width = proportion.submitW / 4;
		}
	}

	/**
	 * Opens the attendance chat list for one entry, passing the entry id and a date string that
	 * serves as both back label and title.
	 */
	class ChatOnclick implements View.OnClickListener {
		AbnormalChecked abChecked;

		public ChatOnclick(AbnormalChecked abChecked) {
			super();
			this.abChecked = abChecked;
		}

		@Override
		public void onClick(View v) {
			// Builds the date string from the entry's date, with the current year minus 1900 as
			// the second argument; for a current year Y that argument is Y - 1900.
			Calendar calendar = Calendar.getInstance();
			String time = Helper.getDateString(new Date(abChecked.getDate()), calendar.get(Calendar.YEAR)
					- 1900);
			// mContext must be an Activity, because the transition call after the launch casts it.
			Intent it = new Intent(mContext, AttendanceChatListActivity.class);
			it.putExtra("back", time);
			it.putExtra("title", time);
			it.putExtra("id", abChecked.getId());
			mContext.startActivity(it);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens either the correction form or the reason screen for one entry, chosen by the app-wide
	 * switch at click time.
	 */
	class remarkOnclick implements View.OnClickListener {
		AbnormalChecked abChecked;

		public remarkOnclick(AbnormalChecked abChecked) {
			super();
			this.abChecked = abChecked;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if(CAMApp.isPatcheckApplyOpen){
				intent.setClass(mContext, PatcheckFormActivity.class);
				// The form receives a new Patcheck filled from the entry: attendance id, date,
				// result text as the exception and any existing correction id; a null entry sends
				// an empty one. The form is started for a result with request code 7 and source
				// tag 4, through whichever host the activity field names.
				Patcheck p = new Patcheck();
				if(abChecked != null){
					p.setAttendId(abChecked.getId());
					p.setDate(abChecked.getDate());
					p.setExc(abChecked.getResult());
					p.setId(abChecked.getPatcheckId());
				} 
				intent.putExtra("object", p);
				intent.putExtra("from", 4);
				if (activity == 2) {
					((CheckListActivity) mContext).startActivityForResult(intent, 7);
					((CheckListActivity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (activity == 1) {
					((CheckListLocationViewActivity) mContext).startActivityForResult(intent,  7);
					((CheckListLocationViewActivity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else {
				CAMLog.e("patchCheck", "未开启考勤修正，跳转AbnormalAttRemarkActivity---");
				// With the switch off, the entry itself is passed to the reason screen with a
				// plain start, not one that waits for a result.
				intent.setClass(mContext, AbnormalAttRemarkActivity.class);
				intent.putExtra("abnormal_checked", abChecked);
				mContext.startActivity(intent);
			}
		}
	}
}
