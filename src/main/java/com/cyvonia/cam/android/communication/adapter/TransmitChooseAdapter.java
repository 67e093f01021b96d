/*
 * Binds the list used to pick forwarding targets, where each ChatMessage row shows a name, a
 * search-highlighted line, an avatar and, in multi-select mode, a checkbox. getView can add
 * section headers and "more" bars, and it highlights matches of searchWord. It builds each avatar
 * either from one staff member's custom icon or, for groups, by combining up to four member tiles
 * placed by getBitmapEntitys. Callers supply data through setList and setSelectList, which replace
 * or mark the shared list and then call notifyDataSetChanged. Row taps go to the caller's Handler
 * and more-bar taps go to moreClickListener.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.PropertiesUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 转发消息多选列表
 */
public class TransmitChooseAdapter extends BaseAdapter {

	/**
	 * Tile layout for the group composite being built. getBitmapEntitys overwrites it on every
	 * group bind, and it is read only within that same bind to size and place the tiles.
	 */
	private List<BitmapBean> bitmapBeans;

	private Context mContext;
	private ArrayList<ChatMessage> list;
	/**
	 * When true, getView adds section headers and "more" bars; when false, both are hidden on
	 * every row.
	 */
	public boolean isShowGroup;

	private ImageWorker mImageWorker;
	private int clickType;
	private Handler handler;
	/**
	 * Current search text, set by setList. It starts empty so that binds before any search still
	 * pass a non-null string to the matchers.
	 */
	private String searchWord = "";
	/**
	 * When true, the checkbox area is hidden and only the row tap reports a choice.
	 */
	public boolean isSingleSelect;

	/**
	 * handler receives a Message whose obj is the tapped ChatMessage. list is kept by reference,
	 * so changes the caller makes to it show up on the next bind.
	 */
	public TransmitChooseAdapter(Context mContext,
			ArrayList<ChatMessage> list, boolean isShowGroup, boolean isSingleSelect,
			Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
		// The app-wide avatar worker is preferred. The setters below change that shared instance,
		// so they apply wherever CAMApp hands it out.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.face18);
		
		this.isShowGroup = isShowGroup;
		this.isSingleSelect = isSingleSelect;
	}

	/**
	 * The row count follows the list from the constructor or from setList.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below must reset each view it touches; otherwise a
		// reused row would keep the previous row's text, visibility and images.
		View tempview = convertView;
		Holder holder = null;
		if (tempview == null) {
			tempview = View.inflate(mContext, R.layout.chatsearch_item, null);
			holder = new Holder(tempview);
			tempview.setTag(holder);
		} else {
			holder = (Holder) tempview.getTag();
		}

		final ChatMessage bean = list.get(position);

		// A header opens a section at row 0, where a chat-record row (findCount4Search > 0)
		// follows a non-record row, or where a non-record row's receive type differs from the row
		// above. For example, types 1, 1, 2 followed by a record row give headers at rows 0, 2 and
		// 3. The rule only compares neighbours, so it relies on the list already being grouped.
		if (isShowGroup) {
			boolean isShowHeader = false;
			if (position == 0) {
				isShowHeader = true;
			}

			if (!isShowHeader) {
				ChatMessage lastBean = list.get(position - 1);
				if (bean.findCount4Search > 0 && lastBean.findCount4Search == 0) {
					isShowHeader = true;
				}

				if (bean.findCount4Search == 0
						&& bean.getReceiveType() != lastBean.getReceiveType()) {
					isShowHeader = true;
				}

			}

			// Record rows take precedence over receive type when the header label is chosen.
			if (isShowHeader) {
				if (bean.findCount4Search > 0) {
					holder.groupTv.setText("聊天记录");
				} else if (bean.getReceiveType() == 2) {
					holder.groupTv.setText("讨论组");
				} else if (bean.getReceiveType() == 1) {
					holder.groupTv.setText("联系人");
				}

				holder.groupTv.setVisibility(View.VISIBLE);
			} else {
				holder.groupTv.setVisibility(View.GONE);
			}
			// A row with hasMoreSearch carries the "more" bar for its section. The arrow points up
			// when isMoreExpand is set and down otherwise.
			if (bean.hasMoreSearch) {
				clickType = 0;
				if (bean.findCount4Search > 0) {
					holder.moreTv.setText("更多聊天记录");
					clickType = 2;
				} else if (bean.getReceiveType() == 2) {
					holder.moreTv.setText("更多讨论组");
					clickType = 1;
				} else if (bean.getReceiveType() == 1) {
					holder.moreTv.setText("更多联系人");
					clickType = 0;
				}
				if (bean.isMoreExpand) {
					holder.arrowImg.setImageResource(R.drawable.list_arrownup_n);
				} else {
					holder.arrowImg
							.setImageResource(R.drawable.list_arrowdown_n);
				}

				// The listener gets the row's current isMoreExpand value, so the caller decides
				// whether to expand or collapse.
				if (moreClickListener != null) {
					holder.moreLay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							moreClickListener.onClick(bean.isMoreExpand);
						}

					});
				}
				holder.moreLay.setVisibility(View.VISIBLE);
			} else {
				holder.moreLay.setVisibility(View.GONE);
			}

		} else {
			holder.groupTv.setVisibility(View.GONE);
			holder.moreLay.setVisibility(View.GONE);
		}

		// The search type is recomputed from searchWord on every bind. Type 1 highlights by the
		// row's stored lightStart/lightEnd range; the other types highlight by matching the word
		// in the text.
		int searchType = new JudgeSearchType().judgeType(searchWord);

		// For record rows, empty content blanks both text lines. More than one hit shows only the
		// hit count. Exactly one hit shows the highlighted snippet, blue on grey, with a friendly
		// send time.
		if (bean.findCount4Search > 0) {

			holder.nickText.setText(bean.getUserName());
			if (TextUtils.isEmpty(bean.getContent())) {
				holder.msgText.setText("");
				holder.timeText.setText("");
			} else if (bean.findCount4Search > 1) {

				holder.msgText.setText(bean.findCount4Search + "条相关聊天记录");
				holder.timeText.setText("");

			} else {
				CharSequence chatRecordText;
				chatRecordText = Utils.matcherSearchTitle(Color
						.parseColor("#06A7DE"), bean.showContent4Search,
						searchWord, true, null, Color.parseColor("#777777"));

				holder.msgText.setText(chatRecordText);
				holder.timeText.setText(TimeUtil.getFriendlyChatTime(
						bean.getSendTime(), false));
			}

		} else if (bean.isLightSubStaffName) {
			// point：显示人员下包含人员的名字
			holder.nickText.setText(bean.getUserName());
			// These rows were matched through a contained staff member. The message line shows
			// "包含：" plus showContent4Search, the prefix is also passed to the highlighter, and the
			// time is cleared.
			holder.timeText.setText("");

			if (searchType == 1) {

				holder.msgText
						.setText(Utils.matcherSearchSubName(
								// point:#06A7DE 搜索高亮字体的颜色
								Color.parseColor("#06A7DE"), "包含：" + // point：显示结果
										bean.showContent4Search,
								bean.lightStart, bean.lightEnd, "包含：",
								// point:#777777 搜索未高亮字体的颜色
								Color.parseColor("#777777")));
			} else {

				holder.msgText.setText(Utils.matcherSearchTitle(Color
						.parseColor("#06A7DE"), "包含：" + // point：显示结果
						bean.showContent4Search, searchWord, false, "包含：",
						Color.parseColor("#777777")));
			}

		} else {

			// For plain contact or group rows, both secondary lines are cleared first and then the
			// name is highlighted. For search type 2 on a contact (receive type 1), the name stays
			// plain and the highlight goes on the content line instead.
			holder.timeText.setText("");
			holder.msgText.setText("");
			CharSequence nameText = null;

			if (searchType == 1) {
				nameText = Utils.matcherSearchTitle4Phonetic(
						Color.parseColor("#06A7DE"), bean.getUserName(),
						bean.lightStart, bean.lightEnd);

				holder.nickText.setText(nameText);

			} else if (searchType == 2 && bean.getReceiveType() == 1) {
				holder.nickText.setText(bean.getUserName());
				CharSequence tempText;
				tempText = Utils.matcherSearchTitle(Color
						.parseColor("#06A7DE"), bean.getContent(), searchWord,
						true, null, Color.parseColor("#777777"));
				holder.msgText.setText(tempText);

			} else {
				nameText = Utils.matcherSearchTitle(Color
						.parseColor("#06A7DE"), bean.getUserName(), searchWord,
						true, null, Color.parseColor("#777777"));

				holder.nickText.setText(nameText);
			}
		}

		// The tag records which position this avatar view currently shows.
		holder.avatarImage.setTag(position);
		// Contacts (receive type 1) get a single avatar; every other receive type is treated as a
		// group or a department.
		if (bean.getReceiveType() == 1) {
			holder.avatarImage.setVisibility(View.VISIBLE);
			holder.avatarImage.setTag(position);
			holder.groupIcon.setVisibility(View.GONE);
			String userId = bean.getUserId();
			// This fixed user id gets the mypc_avastar drawable instead of a staff avatar.
			if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(userId)) {
				holder.avatarImage.setText("");
				holder.avatarImage.setImageResource(R.drawable.mypc_avastar);
			} else {
				String nameStr = null;
				if (!StringUtil.isEmpty(bean.getUserId())) {
					nameStr = GetUserUtil.getStaffName(CAMApp.getInstance()
							.getTenant(), bean.getUserId());
				}
				// Initials are the last two characters of the staff name, so "ABCDE" gives "DE".
				// Names of two characters or fewer are used whole, and a null name leaves the
				// initials null.
				if (nameStr != null && nameStr.length() > 2) {
					nameStr = nameStr.substring(nameStr.length() - 2);
				}
				Staff staff = null;
				if (!StringUtil.isEmpty(userId)) {
					staff = (Staff) CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(),
									false).get(userId);
				}
				// When the staff member is found, icon type 0 uses the default head drawable. Type
				// 1 draws the initials on a color whose 1-based index is the icon name, so the
				// name "3" selects osFaceImg[2]; a non-numeric name throws NumberFormatException.
				// Type 2 goes through setHeadImage. A staff member missing from the map gets the
				// default head.
				if (staff != null) {
					AvatarImage avatar = staff.getIconCustom();
					holder.avatarImage.setVisibility(View.VISIBLE);
					if (avatar != null) {
						switch (avatar.getType()) {
							case 0:
								holder.avatarImage.setText("");
								holder.avatarImage
										.setImageResource(R.drawable.chat_default_head);

								break;
							case 1:
								holder.avatarImage.setText(nameStr);

								holder.avatarImage
										.setFillColorResource(CAMApp.osFaceImg[Integer
												.parseInt(avatar.getName()) - 1]);
								holder.avatarImage
										.setTextColor(Color.WHITE);
								holder.avatarImage
										.setImageDrawable(null);
								break;
							case 2:

								holder.avatarImage.setText("");
								setHeadImage(holder.avatarImage, avatar,
										position, bean.getUserId());
								break;
						}
					}
				} else {
					holder.avatarImage.setText("");
					holder.avatarImage
							.setImageResource(R.drawable.chat_default_head);
				}
			}

		} else {
			// Departments (ids found in the dept map) get the fixed group icon. Other groups first
			// try a composite cached under the group id before building one.
			if (isReadOnlyGroup(bean.getUserId())) {
				holder.avatarImage.setVisibility(View.GONE);
				holder.groupIcon.setVisibility(View.VISIBLE);
				holder.groupIcon.setImageResource(R.drawable.comm_group);
			} else {
				String groupId = bean.getUserId();
				Bitmap bm = ImageCache.getInstance().loadBitmap(groupId);
				if (bm != null) {
					holder.avatarImage.setVisibility(View.GONE);
					holder.groupIcon.setVisibility(View.VISIBLE);
					holder.groupIcon.setImageBitmap(bm);
				} else {

					// Members come from the in-memory group map, or else from the group database.
					// If neither gives any members, the else branch below reads member ids
					// instead.
					Group group = (Group) CAMApp.getInstance()
							.getGroupMap(CAMApp.getInstance().getTenant(),
									false).get(groupId);
					List<Staff> staffs = null;
					if (group == null) {
						Group groupTemp = CAMApp
								.getInstance().getGroupInfoDbHelper(CAMApp
								.getInstance().getTenant()).getGroup(groupId);
						if (groupTemp != null) {
							staffs = groupTemp.getSubStaff();
						}
					} else {
						staffs = group.getSubStaff();
					}
					// Members are sorted with StaffSet, and then the first four non-null ones
					// become tiles. getBitmapEntitys is asked for a layout matching that count:
					// six members give four tiles and a four-slot layout, and three members give
					// three.
					if (staffs != null && staffs.size() != 0) {
						StaffSet.sort(staffs);
						List<Bitmap> bitmapList = new ArrayList<Bitmap>();
						List<Staff> staffsTemp = new ArrayList<Staff>();
						if (staffs.size() > 4) {
							for (int i = 0; i < staffs.size(); i++) {

								if (staffs.get(i) != null) {
									if (staffsTemp.size() == 4) {
										break;
									}
									staffsTemp.add(staffs.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffsTemp.size());
						} else {
							for (int i = 0; i < staffs.size(); i++) {
								if (staffs.get(i) != null) {
									staffsTemp.add(staffs.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffsTemp.size());
						}

						// Each tile is built square at the width of the first layout slot. A
						// member with no custom icon adds a null entry, which keeps each tile
						// index aligned with its layout slot.
						for (int m = 0; m < staffsTemp.size(); m++) {
							View view = LayoutInflater.from(mContext).inflate(
									R.layout.header_img, null);
							PicInfo picInfo;

							Bitmap bt = null;
							AvatarImage avatar = staffsTemp.get(m)
									.getIconCustom();
							if (avatar == null) {
								bitmapList.add(bt);
								continue;
							}

							// The upload time is parsed from the icon name: the digits after the
							// first "_", up to the first "." or to the end. So "x_1700.png" gives
							// 1700. Parse failures are swallowed and leave whatever value PicInfo
							// already held.
							picInfo = new PicInfo();
							String name = avatar.getName();
							int tempIndex = name.indexOf(".");
							picInfo.setPicName(name);
							try {
								if (tempIndex == -1) {
									picInfo.setUploadTime(Long.valueOf(name
											.substring(name.indexOf("_") + 1,
													name.length())));
								} else {
									picInfo.setUploadTime(Long.valueOf(name
											.substring(name.indexOf("_") + 1,
													tempIndex)));
								}

							} catch (Exception e) {

							}

							// Type-1 tiles render the member's last two name characters on the
							// indexed face color, using an offscreen header_img view.
							if (avatar.getType() == 1) {
								String nameTempStr = staffsTemp.get(m)
										.getName();
								if (nameTempStr.length() > 2) {
									nameTempStr = nameTempStr
											.substring(nameTempStr.length() - 2);
								}

								Bitmap b = getViewBitmap(
										view,
										nameTempStr,
										CAMApp.osFaceImg[Integer.valueOf(avatar
												.getName()) - 1]);
								b = ThumbnailUtils.extractThumbnail(b,
										(int) bitmapBeans.get(0).getWidth(),
										(int) bitmapBeans.get(0).getWidth());

								bt = BitmapUtils.GetRoundedCornerBitmap(b);

							} else if (avatar.getType() == 2) {

								// An upload time of 1 uses a fixed face resource instead of
								// downloading; any other value asks the image worker for the small
								// image.
								if (picInfo.getUploadTime() == 1) {
									int resourceId = CAMApp.osFaceImg[17];

									Bitmap b = BitmapUtils.getScaleBitmap(
											mContext.getResources(),
											resourceId);
									b = ThumbnailUtils.extractThumbnail(b,
											(int) bitmapBeans.get(0).getWidth(),
											(int) bitmapBeans.get(0).getWidth());
									bt = BitmapUtils.GetRoundedCornerBitmap(b);
								} else {
									picInfo.setStaffID(staffsTemp.get(m)
											.getId());
									// loadImage returns whatever bitmap it has now. When the
									// download finishes with result 0, the callback posts
									// notifyDataSetChanged 200 ms later on the main looper, so the
									// rows rebind and the composite is rebuilt.
									Bitmap b = mImageWorker
											.loadImage(
													position,
													picInfo,
													null,
													"small",
													new PhotoTransfer.DownloadPicCallBack() {

														@Override
														public void onPreExecute() {

														}

														@Override
														public void onPostExecute(
																int result) {
															if (result == 0) {
																if (mContext != null) {
																	Handler handler = new Handler(
																			mContext.getMainLooper());
																	handler.postDelayed(
																			new Runnable() {
																				public void run() {
																					notifyDataSetChanged();
																				}
																			},
																			200);
																}
															}

														}
													}, 5);
									b = ThumbnailUtils.extractThumbnail(b,
											(int) bitmapBeans.get(0).getWidth(),
											(int) bitmapBeans.get(0).getWidth());

									bt = BitmapUtils.GetRoundedCornerBitmap(b);
								}

							}
							bitmapList.add(bt);
						}
						// The tiles are merged into one bitmap using the slot layout. This branch
						// never writes to ImageCache, so this composite is rebuilt on each bind.
						Bitmap bitmap = BitmapUtils.getCombineBitmaps(
								bitmapBeans,
								bitmapList.toArray(new Bitmap[staffsTemp
										.size()]));
						holder.avatarImage.setVisibility(View.GONE);
						holder.groupIcon.setVisibility(View.VISIBLE);
						holder.groupIcon.setImageBitmap(bitmap);
					} else {

						// Fallback member lookup: the group's staff ids from CAMApp, or else
						// member rows from the group-member database. Each id is resolved through
						// the staff map, and unknown ids are dropped.
						List<String> staffids = CAMApp.getInstance()
								.getStaffidList(CAMApp.getInstance().getTenant(),
										groupId);
						List<Staff> staffs2 = new ArrayList<Staff>();

						if (staffids != null && staffids.size() > 0) {
							for (int i = 0; i < staffids.size(); i++) {
								Staff staff = (Staff) CAMApp
										.getInstance().getStaffMap(
												CAMApp.getInstance().getTenant(),
												false).get(staffids.get(i));
								if (staff != null) {
									staffs2.add(staff);
								}
							}
						} else {

							List<GroupMember> groupMembers = CAMApp
									.getInstance()
									.getGroupMemberDbHelper(
											CAMApp.getInstance().getTenant())
									.getGroupMembers(groupId);
							if (groupMembers != null && groupMembers.size() > 0) {
								for (int i = 0; i < groupMembers.size(); i++) {
									Staff staff = (Staff) CAMApp
											.getInstance().getStaffMap(
													CAMApp.getInstance()
															.getTenant(), false)
											.get(groupMembers.get(i)
													.getStaffId());
									if (staff != null) {
										staffs2.add(staff);
									}
								}
							}
						}

						// Tiles are built the same way as above, except that an upload time of 1
						// uses face18 and any tile requested from the image worker sets loading.
						StaffSet.sort(staffs2);
						List<Bitmap> bitmapList = new ArrayList<Bitmap>();
						List<Staff> staffsTemp = new ArrayList<Staff>();
						boolean loading = false;
						if (staffs2.size() > 4) {
							for (int i = 0; i < staffs2.size(); i++) {

								if (staffs2.get(i) != null) {
									if (staffsTemp.size() == 4) {
										break;
									}
									staffsTemp.add(staffs2.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffsTemp.size());
						} else {
							for (int i = 0; i < staffs2.size(); i++) {
								if (staffs2.get(i) != null) {
									staffsTemp.add(staffs2.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffsTemp.size());
						}

						for (int m = 0; m < staffsTemp.size(); m++) {
							View view = LayoutInflater.from(mContext)
									.inflate(R.layout.header_img, null);
							PicInfo picInfo;

							Staff staff = staffsTemp.get(m);
							Bitmap bt = null;
							AvatarImage avatar = staff.getIconCustom();
							if (avatar == null) {
								bitmapList.add(bt);
								continue;
							}

							picInfo = new PicInfo();
							String name = avatar.getName();
							int tempIndex = name.indexOf(".");
							picInfo.setPicName(name);
							try {
								if (tempIndex == -1) {
									picInfo.setUploadTime(Long.valueOf(name
											.substring(name.indexOf("_")
													+ 1, name.length())));
								} else {
									picInfo.setUploadTime(Long.valueOf(name
											.substring(name.indexOf("_")
													+ 1, tempIndex)));
								}

							} catch (Exception e) {

							}
							if (avatar.getType() == 1) {
								String nameTempStr = staff.getName();
								if (nameTempStr.length() > 2) {
									nameTempStr = nameTempStr
											.substring(nameTempStr
													.length() - 2);
								}

								Bitmap b = getViewBitmap(view, nameTempStr,
										CAMApp.osFaceImg[Integer
												.valueOf(avatar.getName())
												- 1]);
								b = ThumbnailUtils.extractThumbnail(b,
										(int) bitmapBeans.get(0).getWidth(),
										(int) bitmapBeans.get(0).getWidth());

								bt = BitmapUtils.GetRoundedCornerBitmap(b);

							} else if (avatar.getType() == 2) {

								if (picInfo.getUploadTime() == 1) {
									int resourceId = R.drawable.face18;
									Bitmap b = BitmapUtils.getScaleBitmap(
											mContext.getResources(),
											resourceId);
									b = ThumbnailUtils.extractThumbnail(b,
											(int) bitmapBeans.get(0)
													.getWidth(),
											(int) bitmapBeans.get(0)
													.getWidth());
									bt = BitmapUtils
											.GetRoundedCornerBitmap(b);
								} else {
									loading = true;
									picInfo.setStaffID(staffsTemp.get(m)
											.getId());
									Bitmap b = mImageWorker
											.loadImage(
													position,
													picInfo,
													null,
													"small",
													new PhotoTransfer.DownloadPicCallBack() {

														@Override
														public void onPreExecute() {

														}

														@Override
														public void onPostExecute(
																int result) {
															if (result == 0) {
																if (mContext != null) {
																	Handler handler = new Handler(
																			mContext.getMainLooper());
																	handler.postDelayed(
																			new Runnable() {
																				public void run() {
																					notifyDataSetChanged();
																				}
																			},
																			200);
																}
															}

														}

													}, 5);
									b = ThumbnailUtils
											.extractThumbnail(
													b,
													(int) bitmapBeans
															.get(0)
															.getWidth(),
													(int) bitmapBeans
															.get(0)
															.getWidth());

									bt = BitmapUtils
											.GetRoundedCornerBitmap(b);
								}

							}
							bitmapList.add(bt);
						}
						Bitmap bitmap = BitmapUtils
								.getCombineBitmaps(bitmapBeans, bitmapList
										.toArray(new Bitmap[staffsTemp
												.size()]));
						// The composite is cached under the group id so later binds skip the
						// rebuild, once no tile was requested from the image worker.
						if (!loading) {
							ImageCache.getInstance().putBitmap(groupId, bitmap);
						}
						holder.avatarImage.setVisibility(View.GONE);
						holder.groupIcon.setVisibility(View.VISIBLE);
						holder.groupIcon.setImageBitmap(bitmap);
					}
				}
			}

		}

		// 点击整个item
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			// Tapping the row sends a new Message carrying this row's ChatMessage to the caller's
			// handler. Selection state is not changed here.
			public void onClick(View v) {

				Message message = new Message();
				message.obj = bean;
				handler.sendMessage(message);
			}
		});

		// In multi-select mode the checkbox image mirrors bean.isSelect. It is set on every bind
		// so that recycled rows show the right state.
		if (isSingleSelect) {
			holder.selectLay.setVisibility(View.GONE);
		} else {
			holder.selectLay.setVisibility(View.VISIBLE);
			if (bean.isSelect) {
				holder.selectImg
						.setBackgroundResource(R.drawable.list_checkbox_a_small);
			} else {
				holder.selectImg
						.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}

		return tempview;
	}

	/**
	 * Caches the child views of chatsearch_item so that recycled rows skip findViewById.
	 */
	private class Holder {
		public RelativeLayout itemLayout;
		public TextView nickText;
		public TextView msgText;
		public TextView timeText;
		public CircleTextImageView avatarImage;
		public ImageView groupIcon;
		public TextView groupTv;
		public RelativeLayout moreLay;
		public TextView moreTv;
		public ImageView arrowImg;

		RelativeLayout selectLay;
		ImageView selectImg;

		public Holder(View convertView) {
			itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.recent_list_item_front);
			nickText = (TextView) convertView
					.findViewById(R.id.recent_list_item_name);
			msgText = (TextView) convertView
					.findViewById(R.id.recent_list_item_msg);
			timeText = (TextView) convertView
					.findViewById(R.id.recent_list_item_time);
			avatarImage = (CircleTextImageView) convertView
					.findViewById(androidx.media.R.id.icon);
			groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);

			groupTv = (TextView) convertView.findViewById(R.id.groupTv);
			moreLay = (RelativeLayout) convertView.findViewById(R.id.moreLay);
			moreTv = (TextView) convertView.findViewById(R.id.moreTv);

			arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);

			selectLay = (RelativeLayout) convertView
					.findViewById(R.id.selectLay);
			selectImg = (ImageView) convertView.findViewById(R.id.selectImg);

		}
	}

	private CharSequence convertNormalStringToSpannableString(String message) {
		// 以表情开头并结尾时在末尾补一个空格
		if (message.startsWith("[") && message.endsWith("]")) {
			message = message + " ";
		}
		SpannableString value = SpannableString.valueOf(message);

		Matcher localMatcher = MessageAdapter.EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			if (m - k < 7) {
				if (CAMApp.getInstance().getFaceMap().containsKey(str2)) {
					int face = CAMApp.getInstance().getFaceMap().get(str2);

					Bitmap mBit = CAMApp.getInstance().getFaceDrawableMap()
							.get(face);
					if (mBit != null) {
						int w = mBit.getWidth();
						int w2 = mBit.getHeight();
						int ww = DensityUtil.dip2px(mContext, 18);
						int hh = DensityUtil.dip2px(mContext, 18);
						Matrix mMatrix = new Matrix();
						mMatrix.postScale((float) ww / w, (float) hh / w2);
						// 压缩表情图片
						mBit = Bitmap.createBitmap(mBit, 0, 0, w, w2, mMatrix,
								true);
						ImageSpan localImageSpan = new ImageSpan(mContext,
								mBit, ImageSpan.ALIGN_BOTTOM);
						value.setSpan(localImageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

				}
			}
		}
		return value;
	}

	/**
	 * Replaces the list reference and the search word together, then rebinds all rows, since
	 * headers and highlights depend on both.
	 */
	public void setList(ArrayList<ChatMessage> list, String searchWord) {
		this.list = list;
		this.searchWord = searchWord;
		notifyDataSetChanged();
	}

	/**
	 * Clears every row's isSelect, then sets it for each row whose userId equals the userId of
	 * some entry in selectList. A null or empty selectList leaves all rows unselected. A row with
	 * a null userId throws here when selectList is non-empty. The cost is rows times selections.
	 */
	public void setSelectList(ArrayList<ChatMessage> selectList) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isSelect = false;
			if (selectList != null && selectList.size() > 0) {
				for (int j = 0; j < selectList.size(); j++) {
					if (list.get(i).getUserId()
							.equals(selectList.get(j).getUserId())) {
						list.get(i).isSelect = true;
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Draws a type-2 avatar. An empty icon name sets a background color and the initials. A
	 * missing file id uses the header6 fill with the initials. An upload time of 0 uses the first
	 * face color with the initials. Otherwise the worker loads the small image straight into
	 * imageView. Initials are the last two characters of the row's user name, not the staff name.
	 */
	private void setHeadImage(CircleTextImageView imageView,
			AvatarImage avatar, int position, String userId) {

		String headUrl = avatar.getName();
		ChatMessage bean = list.get(position);
		imageView.setTextColor(Color.WHITE);
		String userName = bean.getUserName();
		String nameStr = null;
		if (userName.length() > 2) {
			userName = userName.substring(userName.length() - 2);
		}
		nameStr = userName;
		if (!StringUtil.isEmpty(headUrl)) {
			PicInfo picInfo = null;
			int tempIndex = headUrl.indexOf(".");
			picInfo = new PicInfo();
			picInfo.setPicName(headUrl);
			if (!StringUtil.isEmpty(avatar.getFileId())) {
				picInfo.setFileId(avatar.getFileId());
				try {
					if (tempIndex == -1) {
						picInfo.setUploadTime(Long.valueOf(headUrl.substring(
								headUrl.indexOf("_") + 1, headUrl.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(headUrl.substring(
								headUrl.indexOf("_") + 1, tempIndex)));
					}

				} catch (Exception e) {

				}
				if (picInfo.getUploadTime() == 0) {
					imageView.setFillColorResource(CAMApp.osFaceImg[0]);
					imageView.setText(nameStr);
					imageView.setImageDrawable(null);
				} else {
					picInfo.setStaffID(userId);
					mImageWorker.loadImage(position, picInfo, imageView, null,
							"small", null, 5);
				}

			} else {
				imageView.setFillColorResource(R.color.header6);
				imageView.setText(nameStr);
				imageView.setImageDrawable(null);
			}
		} else {
			imageView.setBackgroundColor(CAMApp.osFaceImg[0]);
			imageView.setText(nameStr);
		}
	}

	/**
	 * Returns true when the id is a key in the tenant's dept map; such rows show the fixed group
	 * icon instead of a member composite.
	 */
	private boolean isReadOnlyGroup(String groupId) {
		if (CAMApp.getInstance().getDeptMap(CAMApp
				.getInstance().getTenant(), false).containsKey(groupId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses the layout string that PropertiesUtil gives for num tiles. Entries are split by ";",
	 * and each "x,y,width,height" entry becomes one BitmapBean of floats, kept in string order. An
	 * entry with fewer than four fields or a non-numeric field throws.
	 */
	private List<BitmapBean> getBitmapEntitys(int num) {
		List<BitmapBean> beans = new ArrayList<BitmapBean>();
		String str = PropertiesUtil.readData(num);
		BitmapBean bean = null;
		String[] ss1 = str.split(";");
		String[] ss2 = null;
		for (String s : ss1) {
			ss2 = s.split(",");
			for (int i = 0; i < ss2.length; i++) {
				bean = new BitmapBean();
				bean.setX(Float.valueOf(ss2[0]));
				bean.setY(Float.valueOf(ss2[1]));
				bean.setWidth(Float.valueOf(ss2[2]));
				bean.setHeight(Float.valueOf(ss2[3]));
			}
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * Renders a header_img view offscreen. It is measured UNSPECIFIED so it takes its natural size
	 * and is laid out at that size. The circle view then gets the text and fill color, and a
	 * bitmap is created from the drawing cache. Each tile passes a freshly inflated view, so no
	 * state carries over between tiles.
	 */
	private Bitmap getViewBitmap(View view, String text, int resId) {
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		CircleTextImageView img = (CircleTextImageView) view
				.findViewById(R.id.circleImg);
		img.setText(text);
		img.setTextColor(Color.WHITE);
		img.setFillColorResource(resId);
		img.setImageDrawable(null);
		view.buildDrawingCache();
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	/**
	 * Assigned by the caller and read when a row with a more bar is bound, so it must be set
	 * before the list is shown for the bar to respond.
	 */
	public MoreClickListener moreClickListener;

	/**
	 * Receives the isMoreExpand value of the row whose "more" bar was tapped.
	 */
	public interface MoreClickListener {
		void onClick(boolean isExpand);
	}

}
