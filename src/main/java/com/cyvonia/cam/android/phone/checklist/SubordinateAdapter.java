/*
 * Backs a list of staff rows, optionally headed by a "self" row, and routes taps on those rows.
 * The constructor reads the tenant's staff map once and configures a shared avatar image worker.
 * When self counting is enabled, it also inserts the self row at index 0 and creates a
 * GatherCheckDataLoader. getView binds the name, phone, check-summary state and avatar, and hands
 * row 0's view to the loader, whose listener writes counts back into both the data and that view.
 * clickItem posts a Message to the caller's Handler; longClickItem may open a call/SMS dialog,
 * subject to privacy; cancelTask stops pending loader work.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：下属列表的适配器
 */
public class SubordinateAdapter extends BaseAdapter
{

	/**
	 * Message.what codes sent by ClickListener.work: SUBORDINATE when it carries a row's data,
	 * SELF when it was built without data.
	 */
	public static int SUBORDINATE = 0;
	public static int SELF = 1;
	ListData<DataSubordinate> mList;
	Context mContext;
	Handler mHandler;

	// 打电话和发短信的dialog相关属性
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Decides whether a self row is prepended and whether the loader exists; loader stays null
	 * when this is false, so every loader call is guarded by, or reached only through, this mode.
	 */
	private boolean isEnableQuerySelfCheckCount = false;

	/**
	 * Looked up by subordinate id in getView to find avatar and profile data; it is fetched once
	 * in the constructor, so later changes to the global map are not seen here.
	 */
	private HashMap<String, Staff> staffMap;
	GatherCheckDataLoader loader;
	private ImageWorker mImageWorker;

	public SubordinateAdapter(ListData<DataSubordinate> mList, Context context,
			Handler mHandler, String selfName, RequestURL url,
			boolean isEnableQuerySelfCheckCount)
	{
		this.mList = mList;
		this.mContext = context;
		this.mHandler = mHandler;
		this.isEnableQuerySelfCheckCount = isEnableQuerySelfCheckCount;
		staffMap = CAMApp.getInstance().getStaffMap(
				CAMApp.getInstance().getTenant(), false);
		initCallMsgDialogList();
		if (isEnableQuerySelfCheckCount)
		{
			DataSubordinate data = new DataSubordinate();
			data.setName(selfName);
			// Inserting at index 0 shifts every subordinate down by one, so positions used by
			// getView, clickItem and longClickItem include the self row.
			mList.insert(0, data);
			loader = new GatherCheckDataLoader(context, url);
			// The listener receives a position and view previously registered through loader.put
			// in getView. It stores the counts in the row data so later rebinds show them without
			// reloading, then updates the registered view directly.
			loader
					.setListener(new GatherCheckDataLoader.UpdateSuordinateListener() {

						@Override
						public void update(int position, View view,
								int checkInCount, int checkOutCount)
						{
							((DataSubordinate) SubordinateAdapter.this.mList.getArrayList().get(position))
									.setCheckGather(checkInCount, checkOutCount);
							TextView gatherIn = (TextView) view
									.findViewById(R.id.tv_subordinate_gather_checkin);

							gatherIn.setText(((DataSubordinate) SubordinateAdapter.this.mList.getArrayList().get(position))
									.getCheckinGather());
							gatherIn.setVisibility(View.VISIBLE);
							TextView gatherOut = (TextView) view
									.findViewById(R.id.tv_subordinate_gather_checkout);
							gatherOut.setText(((DataSubordinate) SubordinateAdapter.this.mList.getArrayList().get(
									position)).getCheckoutGather());
							gatherOut.setVisibility(View.VISIBLE);
							ProgressBar bar = (ProgressBar) view
									.findViewById(R.id.progressBar_waiting_gather);
							bar.setVisibility(View.GONE);
						}

						@Override
						public void cancelUpdate(int position, View view)
						{
							ProgressBar bar = (ProgressBar) view
									.findViewById(R.id.progressBar_waiting_gather);
							// On cancel the spinner is hidden and the row is stored with counts
							// (-2, 0), so getView rebinds it from that stored state instead of the
							// loading branch.
							bar.setVisibility(View.GONE);
							((DataSubordinate) SubordinateAdapter.this.mList.getArrayList().get(position))
									.setCheckGather(-2, 0);
						}
					});
		}

		// Reuses the app-wide avatar worker when one exists, otherwise obtains one from the
		// context; restore() runs before the thumbnail, no-fade and placeholder settings are
		// applied.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();

		if (mImageWorker == null)
		{
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No data is exposed through getItem or getItemId; callers reach row data by position
		// through clickItem and longClickItem.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// A fresh view caches its child views in a Holder tag; recycled views reuse them, so every
		// branch below must reset any state a previous row could have left.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.subordinate_list_item, null);
			holder = new Holder();
			holder.iv_face = (CircleTextImageView) convertView
					.findViewById(R.id.iv_staff_face);
			holder.tv_staffName = (TextView) convertView
					.findViewById(R.id.tv_subordinate_name);
			holder.tv_staffPhone = (TextView) convertView
					.findViewById(R.id.tv_subordinate_phone);
			holder.checkinGather = (TextView) convertView
					.findViewById(R.id.tv_subordinate_gather_checkin);
			holder.checkoutGather = (TextView) convertView
					.findViewById(R.id.tv_subordinate_gather_checkout);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar_waiting_gather);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		final DataSubordinate subordinate = (DataSubordinate) mList
				.getArrayList().get(position);
		holder.tv_staffPhone.setText(subordinate.getPhone());
		holder.tv_staffName.setText(subordinate.getName());
		// State 1 shows the stored counts, state 2 means loading and state 0 hides everything;
		// only row 0 in state 2 is registered with the loader and shows the spinner.
		if (subordinate.hasCheckData() == 1)
		{
			holder.checkinGather.setText(subordinate.getCheckinGather());
			holder.checkoutGather.setText(subordinate.getCheckoutGather());
			holder.checkinGather.setVisibility(View.VISIBLE);
			holder.checkoutGather.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
		}
		else if (subordinate.hasCheckData() == 2)
		{
			holder.checkinGather.setVisibility(View.GONE);
			holder.checkoutGather.setVisibility(View.GONE);
			if (position == 0)
			{
				loader.put(position, convertView);
				holder.progress.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.progress.setVisibility(View.GONE);
			}
		}
		else if (subordinate.hasCheckData() == 0)
		{
			holder.checkinGather.setVisibility(View.GONE);
			holder.checkoutGather.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
		}

		// Rows whose id is not in staffMap get the default avatar and no click listener.
		final Staff staff = staffMap.get(subordinate.getId());
		if (null != staff)
		{
			// Keeps the last two characters of a longer name, e.g. "ABCD" becomes "CD"; names of
			// two characters or fewer are used whole.
			String name = "";
			if (staff.getName().length() > 2)
				name = staff.getName().substring(staff.getName().length() - 2,
						staff.getName().length());
			else
				name = staff.getName();
			AvatarImage iconCustom = staff.getIconCustom();
			if (iconCustom != null)
			{
				// Type 0 shows the default head; type 1 shows a text tile whose fill is osFaceImg
				// at the numeric avatar name minus one, e.g. "3" picks index 2, so that name must
				// parse as an integer; type 2 loads an uploaded picture; other types leave the
				// view unchanged.
				switch (iconCustom.getType())
				{
					case 0:
						holder.iv_face
								.setImageResource(R.drawable.chat_default_head);
						break;
					case 1:
						holder.iv_face.setText(name);
						holder.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
								.valueOf(iconCustom.getName()) - 1]);
						holder.iv_face.setImageDrawable(null);
						holder.iv_face.setTextColor(Color.WHITE);
						break;
					case 2:
						holder.iv_face.setText("");
						setHeadImage(holder.iv_face, iconCustom, position,
								staff);
						break;
					default:
						break;
				}
			}
			else
			{
				holder.iv_face
						.setImageResource(R.drawable.chat_default_head);
			}
			// Tapping the avatar opens profile editing for this staff id; the slide transition is
			// applied only when the context is an Activity.
			holder.iv_face.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					v.startAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.grid_item_alpha_anim));
					Intent intent = new Intent(mContext,
							ProfileEditingActivity.class);
					intent.putExtra(
							"extra_staff_id",
							staff.getId());
					mContext.startActivity(intent);
					if (mContext instanceof Activity)
					{
						((Activity) mContext)
								.overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
					}
				}
			});
		}
		else
		{
			// Clears text, image and listener, so a recycled view does not keep the previous row's
			// avatar or click target.
			holder.iv_face.setText("");
			holder.iv_face.setImageResource(R.drawable.chat_default_head);
			holder.iv_face.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Wraps one row for a long press: the dialog is suppressed only when the id is marked private
	 * and the app's isShowTel flag is true, in which case a toast is shown instead.
	 */
	class LongClickListener
	{
		DataSubordinate subordinate;

		public LongClickListener(DataSubordinate subordinate)
		{
			this.subordinate = subordinate;
		}

		public boolean work()
		{
			if (JudgePrivacyValue.isContainId(subordinate.getId()) == 1)
			{
				if (CAMApp.getInstance().isShowTel)
				{
					Toast.makeText(
							mContext,
							subordinate.getName() + "的手机号已设置为隐私",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					showCallAndMsgDialog(subordinate.getPhone(),
							subordinate.getName());
				}
			}
			else
			{
				showCallAndMsgDialog(subordinate.getPhone(),
						subordinate.getName());

			}

			// Always reports the long press as consumed, whichever branch ran.
			return true;

		}

	}

	/**
	 * In self mode, long-pressing position 0 does nothing, as that row has no phone to call.
	 */
	public void longClickItem(int position)
	{
		final DataSubordinate subordinate = (DataSubordinate) mList
				.getArrayList().get(position);
		// The self row exists only when isEnableQuerySelfCheckCount is true, so row 0 is skipped
		// only in that mode.
		if (position != 0 || !isEnableQuerySelfCheckCount)
		{
			new LongClickListener(subordinate).work();
		}
	}

	public void clickItem(int position)
	{
		final DataSubordinate subordinate = (DataSubordinate) mList
				.getArrayList().get(position);
		new ClickListener(subordinate).work();
	}

	class ClickListener
	{
		DataSubordinate data = null;

		public ClickListener()
		{
		}

		public ClickListener(DataSubordinate data)
		{
			this.data = data;
		}

		/**
		 * Builds a new Message and sends it to the Handler supplied to the constructor; the
		 * handler distinguishes rows by what and reads the row data from obj.
		 */
		public void work()
		{
			Message message = new Message();
			if (data != null)
			{
				message.obj = data;
				message.what = SUBORDINATE;
			}
			else
			{
				message.what = SELF;
			}
			mHandler.sendMessage(message);
		}
	}

	// 初始化打电话、发短信的选项
	private void initCallMsgDialogList()
	{
		// The list order fixes the dialog indices: entry 0 is call and entry 1 is message,
		// matching the switch in showCallAndMsgDialog.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pic", R.drawable.commu_call);
		map.put("title", "打电话");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("pic", R.drawable.commu_msg);
		map2.put("title", "发短信");
		callMsgList.add(map);
		callMsgList.add(map2);
	}

	private void showCallAndMsgDialog(final String phone, String name)
	{
		// An empty phone number shows nothing at all, not even a toast.
		if (!StringUtil.isEmpty(phone))
		{
			final BlueDialog callMsgDialog = new BlueDialog(mContext);
			callMsgDialog.setCanceledOnTouchOutside(true);
			callMsgDialog.setTitle(name);
			callMsgDialog.setItems(callMsgList,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							switch (position)
							{
								case 0:
									callMsgDialog.dismiss();
									CellPhoneApplication.takeCall(mContext, phone);
									break;
								case 1:
									callMsgDialog.dismiss();
									CellPhoneApplication.takeMessage(mContext, phone);
									break;
							}
						}
					});
			callMsgDialog.showDialog();
		}
	}

	/**
	 * Dialog choice handler where which 0 places a call and 1 sends a message; the dialog is
	 * dismissed for any index.
	 */
	class ItemSelectListener implements DialogInterface.OnClickListener
	{
		String number;

		public ItemSelectListener(String number)
		{
			this.number = number;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == 0)
			{
				CellPhoneApplication.takeCall(mContext, number);
			}
			else if (which == 1)
			{
				CellPhoneApplication.takeMessage(mContext, number);
			}
			dialog.dismiss();
		}

	}

	class Holder
	{
		TextView tv_staffName;
		TextView tv_staffPhone;
		String staffId;
		CircleTextImageView iv_face;
		TextView checkinGather;
		TextView checkoutGather;
		ProgressBar progress;
	}

	/**
	 * 取消汇总数据加载器的任务
	 */
	public void cancelTask()
	{
		// Guarded because loader is created only when self counting is enabled.
		if (isEnableQuerySelfCheckCount)
		{
			loader.cancelTasks();
		}
	}

	/**
	 * Chooses between a remote avatar, a name tile and a fixed fallback background, based on the
	 * avatar's file name and file id.
	 */
	private void setHeadImage(CircleTextImageView imageView, AvatarImage avatar,
			int position, Staff staff)
	{
		String picName = avatar.getName();
		if (!StringUtil.isEmpty(picName))
		{
			// Position of the first dot; with none, the upload time runs to the end of the name.
			int suffixIndex = picName.indexOf(".");
			PicInfo picinfo = new PicInfo();
			picinfo.setPicName(picName);
			// Two-character tile text, used only when there is a name but no file id.
			String defaultBackGroundStrString = staff.getName();
			if (defaultBackGroundStrString.length() > 2)
			{
				defaultBackGroundStrString = defaultBackGroundStrString
						.substring(defaultBackGroundStrString.length() - 2);
			}
			if (!StringUtil.isEmpty(avatar.getFileId()))
			{
				picinfo.setFileId(avatar.getFileId());
				// 图片名中"_"之后的部分为上传时间
				try
				{
					if (suffixIndex == -1)
					{
						picinfo.setUploadTime(Long.valueOf(picName.substring(
								picName.indexOf("_") + 1, picName.length())));
					}
					else
					{
						picinfo
								.setUploadTime(Long.valueOf(picName.substring(
										picName.indexOf("_") + 1, suffixIndex)));
					}
				}
				catch (Exception e)
				{
				}
				// An upload time of 0 shows the fixed osFaceImg[17] background instead of
				// requesting an image.
				if (picinfo.getUploadTime() == 0)
				{
					imageView
							.setBackgroundResource(CAMApp.osFaceImg[17]);
				}
				else
				{
					picinfo.setStaffID(staff.getId());
					// Loads the "small" variant asynchronously; position and staff id identify the
					// request to the worker.
					mImageWorker.loadImage(position, picinfo, imageView,
							null, "small", null, 5);
				}
			}
			else
			{
				imageView.setFillColorResource(R.color.header6);
				imageView.setText(defaultBackGroundStrString);
				imageView.setImageDrawable(null);
			}
		}
		else
		{
			// Same fixed fallback background as when the upload time is 0.
			imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}
}
