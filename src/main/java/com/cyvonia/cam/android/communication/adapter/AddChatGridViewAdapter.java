/*
 * Binds a list of ChatMessage entries to grid cells, each showing either one staff avatar or one
 * group icon. getView inflates or reuses a cell, caches its two image views in a Holder and sizes
 * them, then setView chooses what to draw by receive type. Staff entries get a default,
 * text-on-colour or downloaded picture avatar; setHeadImage handles the downloaded case. Group
 * entries get a department drawable, a composite bitmap cached by group id, or a fresh composite
 * of up to four member tiles. Tile rectangles come from getBitmapEntitys, and text tiles are
 * snapshots made by getViewBitmap. Download callbacks post notifyDataSetChanged so cells rebind
 * once images arrive.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.PropertiesUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 类GridView适配器
 */
public class AddChatGridViewAdapter extends BaseAdapter {

	private LayoutProportion proportion;
	private ArrayList<ChatMessage> memberList;
	private Context mContext;
	private ImageWorker mImageWorker;
	/**
	 * Optional; while null, a click on either image only plays the animation.
	 */
	private HeadOnClickAlterMember headClickListener;
	/**
	 * Tile rectangles for the group composite being built; overwritten on every composite build
	 * and read only within that same setView call.
	 */
	private List<BitmapBean> bitmapBeans;
	/**
	 * When positive, this pixel size overrides the proportion-based avatar size in getView.
	 */
	private int avatarWH;

	public AddChatGridViewAdapter(Context mContext,
			ArrayList<ChatMessage> memberList, LayoutProportion proportion, int avatarWH) {
		super();
		this.mContext = mContext;
		this.memberList = memberList;
		this.proportion = proportion;
		// Reuses the app-wide avatar ImageWorker and calls restore on it when there is one,
		// otherwise obtains one through getInstance; the thumb, fade and loading-image settings
		// below apply to whichever instance was picked.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		} else {
			mImageWorker.restore();
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		// 设置默认图片
		mImageWorker.setLoadingImage(R.drawable.face18);
		this.avatarWH = avatarWH;
	}

	public void setHeadClickListener(HeadOnClickAlterMember headClickListener) {
		this.headClickListener = headClickListener;
	}

	public ArrayList<ChatMessage> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<ChatMessage> memberList) {
		// Keeps the caller's list reference as given and redraws the grid against it.
		this.memberList = memberList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid, so getView is never asked for a position in that case.
		return memberList != null ? memberList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null only for a null list; an out-of-range index still throws from
		// ArrayList.get.
		if (null != memberList) {
			return memberList.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id, so ids are not stable across list changes.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paret) {
		Holder holder;
		// A null convertView means no recycled cell is available, so one is inflated and its
		// Holder attached as the tag; recycled cells reuse their Holder and keep their earlier
		// size.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.gridview_chatadd,
					null);
			holder = new Holder();
			holder.avatarImage = (CircleTextImageView) convertView
					.findViewById(androidx.media.R.id.icon);
			holder.groupIcon = (ImageView) convertView
					.findViewById(R.id.group_icon);
			if(avatarWH > 0) {
				holder.avatarImage.getLayoutParams().height = avatarWH;
				holder.avatarImage.getLayoutParams().width = avatarWH;
				holder.groupIcon.getLayoutParams().height = avatarWH;
				holder.groupIcon.getLayoutParams().width = avatarWH;
			} else {
				// Falls back to 90% of the staff head height in integer math, e.g. staff_headH 105
				// gives 105*9/10 = 94 px.
				holder.avatarImage.getLayoutParams().height = proportion.staff_headH * 9 / 10;
				holder.avatarImage.getLayoutParams().width = proportion.staff_headH * 9 / 10;
				holder.groupIcon.getLayoutParams().height = proportion.staff_headH * 9 / 10;
				holder.groupIcon.getLayoutParams().width = proportion.staff_headH * 9 / 10;
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The position comes from getCount, which only reports positions of a non-null list.
		final ChatMessage bean = memberList.get(position);
		setView(holder, position, bean);
		return convertView;
	}

	private void setView(Holder holder, final int position,
			final ChatMessage bean) {
		// 接收方为员工
		if (bean.getReceiveType() == 1) {
			holder.avatarImage.setVisibility(View.VISIBLE);
			// Tags the avatar view with its position, which identifies the cell the image worker
			// loads into.
			holder.avatarImage.setTag(position);
			holder.groupIcon.setVisibility(View.GONE);
			String receiveId = bean.getUserId();
			// 我的电脑
			if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(receiveId)) {
				holder.avatarImage.setText("");
				holder.avatarImage.setImageResource(R.drawable.mypc_avastar);
			} else {
				String staffName = null;
				if (!StringUtil.isEmpty(bean.getUserId())) {
					staffName = GetUserUtil.getStaffName(CAMApp.getInstance()
							.getTenant(), bean.getUserId());
				}
				// Keeps only the last two characters, e.g. a five-character name keeps characters
				// four and five; shorter names pass unchanged.
				if (staffName != null && staffName.length() > 2) {
					staffName = staffName
							.substring(staffName.length() - 2);
				}
				Staff user = null;
				if (!StringUtil.isEmpty(receiveId)) {
					user = CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false)
							.get(receiveId);
				}
				if (user != null) {
					AvatarImage staffiImage = user.getIconCustom();
					holder.avatarImage.setVisibility(View.VISIBLE);
					if (staffiImage != null) {
						// Handles avatar types 0, 1 and 2; any other type, or a null icon, leaves
						// the recycled view showing whatever it was last bound to.
						switch (staffiImage.getType()) {
						// 默认头像
						case 0:
							holder.avatarImage.setText("");
							holder.avatarImage
									.setImageResource(R.drawable.chat_default_head);
							break;
						// 文字头像
						case 1:
							holder.avatarImage.setText(staffName);
							holder.avatarImage
									.setFillColorResource(CAMApp.osFaceImg[Integer
											.parseInt(staffiImage.getName()) - 1]);
							holder.avatarImage.setTextColor(Color.WHITE);
							holder.avatarImage.setImageDrawable(null);
							break;
						// 图片头像
						case 2:
							holder.avatarImage.setText("");
							setHeadImage(holder.avatarImage, staffiImage,
									position, bean.getUserId());
							break;

						default:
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
			// Department ids always show the static comm_group drawable, and no composite is built
			// for them.
			if (isReadOnlyGroup(bean.getUserId())) {
				holder.avatarImage.setVisibility(View.GONE);
				holder.groupIcon.setVisibility(View.VISIBLE);
				holder.groupIcon.setImageResource(R.drawable.comm_group);
			} else {
				String groupId = bean.getUserId();
				// 从缓存中取出图片
				Bitmap bitmap = null;
				// A cached composite for this group id skips all member lookup and tile drawing.
				bitmap = (Bitmap) ImageCache.getInstance().loadBitmap(groupId);
				if (bitmap != null) {
					holder.avatarImage.setVisibility(View.GONE);
					holder.groupIcon.setVisibility(View.VISIBLE);
					holder.groupIcon.setImageBitmap(bitmap);
				} else {
					List<Staff> users = null;
					// Members are taken first from the in-memory group map, then from the group
					// database; either may yield null or empty lists.
					Group userGroup = CAMApp
							.getInstance()
							.getGroupMap(CAMApp.getInstance().getTenant(), false)
							.get(groupId);
					if (userGroup == null) {
						Group group = CAMApp
								.getInstance()
								.getGroupInfoDbHelper(
										CAMApp.getInstance().getTenant())
								.getGroup(groupId);
						if (group == null) {
							users = null;
						} else {
							users = group.getSubStaff();
						}

					} else
						users = userGroup.getSubStaff();
					// With no sub-staff, member ids come from the app's staff id list, or else
					// from the group member database; ids missing from the staff map are dropped.
					if (null == users || users.size() == 0) {
						List<String> staffidList = CAMApp.getInstance()
								.getStaffidList(CAMApp.getInstance().getTenant(),
										groupId);
						users = new ArrayList<Staff>();
						if (staffidList != null && staffidList.size() > 0) {
							for (int i = 0; i < staffidList.size(); i++) {
								Staff user = CAMApp
										.getInstance()
										.getStaffMap(CAMApp.getInstance().getTenant(),
												false)
										.get(staffidList.get(i));
								if (user != null) {
									users.add(user);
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
									Staff user = CAMApp
											.getInstance()
											.getStaffMap(
													CAMApp.getInstance()
															.getTenant(), false)
											.get(groupMembers.get(i).getStaffId());
									if (user != null) {
										users.add(user);
									}
								}
							}
						}
						// Sorting before truncation decides which four members appear, following
						// StaffSet's order.
						StaffSet.sort(users);
						List<Staff> staff1 = new ArrayList<Staff>();
						List<Bitmap> bitmaps1 = new ArrayList<Bitmap>();
						boolean loading = false;
						// Caps the composite at four tiles, e.g. seven members give four tiles and
						// three members give three; null entries are skipped in both loops.
						if (users.size() > 4) {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i) != null) {
									if (staff1.size() == 4) {
										break;
									}
									staff1.add(users.get(i));
								}
							}
							// The rectangle layout depends on the tile count, so it is fetched
							// after the final count is known.
							bitmapBeans = getBitmapEntitys(staff1.size());
						} else {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i) != null) {
									staff1.add(users.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staff1.size());
						}
						for (int i = 0; i < staff1.size(); i++) {
							View head_view = LayoutInflater
									.from(mContext)
									.inflate(R.layout.header_img, null);
							Bitmap bitmap1 = null;
							Staff user = staff1.get(i);
							AvatarImage avatarImage = user.getIconCustom();
							// A member without an icon adds a null tile so tile i still lines up
							// with rectangle i.
							if (avatarImage == null) {
								bitmaps1.add(null);
								continue;
							}
							PicInfo info = new PicInfo();
							String fileName = avatarImage.getName();
							// The upload time is the text after the first underscore, up to the
							// first dot if there is one: "a_1700.png" gives 1700 and "a_1700"
							// gives 1700. A parse failure is swallowed and leaves the PicInfo's
							// own default.
							int posIndex = fileName.indexOf(".");
							info.setPicName(fileName);
							try {
								if (posIndex == -1) {
									info.setUploadTime(Long.valueOf(fileName
											.substring(
													fileName.indexOf("_") + 1,
													fileName.length())));
								} else {
									info.setUploadTime(Long.valueOf(fileName
											.substring(
													fileName.indexOf("_") + 1,
													posIndex)));
								}
							} catch (Exception e) {

							}
							// Text tiles are rendered from an inflated header_img view, cropped to
							// a square as wide as the first rectangle, then rounded, so every tile
							// shares the first rectangle's size.
							if (avatarImage.getType() == 1) {
								String headName = user.getName();
								if (headName.length() > 2) {
									headName = headName.substring(headName
											.length() - 2);
								}
								bitmap1 = getViewBitmap(
										head_view,
										headName,
										CAMApp.osFaceImg[Integer
												.valueOf(avatarImage.getName()) - 1]);
								bitmap1 = ThumbnailUtils
										.extractThumbnail(
												bitmap1,
												(int) bitmapBeans.get(0)
														.getWidth(),
												(int) bitmapBeans.get(0)
														.getWidth());
								bitmap1 = BitmapUtils
										.GetRoundedCornerBitmap(bitmap1);
							} else if (avatarImage.getType() == 2) {
								// An upload time of 1 is drawn from the bundled face18 drawable
								// without contacting the image worker.
								if (info.getUploadTime() == 1) {
									bitmap1 = BitmapUtils.getScaleBitmap(
											mContext.getResources(),
											R.drawable.face18);
									bitmap1 = ThumbnailUtils.extractThumbnail(
											bitmap1,
											(int) bitmapBeans.get(0)
													.getWidth(),
											(int) bitmapBeans.get(0)
													.getWidth());
									bitmap1 = BitmapUtils
											.GetRoundedCornerBitmap(bitmap1);
								} else {
									loading = true;
									info.setStaffID(staff1.get(i).getId());
									// The bitmap returned now is used as the tile immediately. On
									// result code 0 the callback posts notifyDataSetChanged on the
									// main looper after 200 ms, so getView runs again and rebuilds
									// the composite.
									bitmap1 = mImageWorker
											.loadImage(
													position,
													info,
													null,
													"small",
													new PhotoTransfer.DownloadPicCallBack() {

														@Override
														public void onPreExecute() {

														}

														@Override
														public void onPostExecute(
																int resultCode) {
															// 下载成功后刷新列表
															if (resultCode == 0
																	&& mContext != null) {
																Handler handler = new Handler(
																		mContext.getMainLooper());
																handler.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				notifyDataSetChanged();
																			}
																		}, 200);
															}
														}
													}, 5);
									bitmap1 = ThumbnailUtils.extractThumbnail(
											bitmap1,
											(int) bitmapBeans.get(0)
													.getWidth(),
											(int) bitmapBeans.get(0)
													.getWidth());
									bitmap1 = BitmapUtils
											.GetRoundedCornerBitmap(bitmap1);
								}
							}
							bitmaps1.add(bitmap1);
						}
						// The array is sized to the tile count, so its slots match the rectangles
						// from getBitmapEntitys, including null tiles.
						Bitmap bitmap_all = BitmapUtils.getCombineBitmaps(
								bitmapBeans, bitmaps1.toArray(new Bitmap[staff1
										.size()]));
						// Only this branch stores the composite under the group id, and only when no
						// tile was requested from the image worker. The next bind of the group is
						// then served from ImageCache at the top of this block.
						if (!loading) {
							ImageCache.getInstance().putBitmap(groupId, bitmap_all);
						}
						holder.avatarImage.setVisibility(View.GONE);
						holder.groupIcon.setVisibility(View.VISIBLE);
						holder.groupIcon.setImageBitmap(bitmap_all);
					} else {
						// This branch is reached when the group map or database supplied members.
						// Its composite is never stored in ImageCache, so it is rebuilt on every
						// bind.
						StaffSet.sort(users);
						List<Staff> staff1 = new ArrayList<Staff>();
						List<Bitmap> bitmaps1 = new ArrayList<Bitmap>();
						if (users.size() > 4) {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i) != null) {
									if (staff1.size() == 4) {
										break;
									}
									staff1.add(users.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staff1.size());
						} else {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i) != null) {
									staff1.add(users.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staff1.size());
						}
						for (int i = 0; i < staff1.size(); i++) {
							View head_view = LayoutInflater
									.from(mContext)
									.inflate(R.layout.header_img, null);
							Bitmap bitmap1 = null;
							AvatarImage avatarImage = staff1
									.get(i).getIconCustom();
							PicInfo info = new PicInfo();
							String fileName = avatarImage.getName();
							int posIndex = fileName.indexOf(".");
							info.setPicName(fileName);
							try {
								if (posIndex == -1) {
									info.setUploadTime(Long.valueOf(fileName
											.substring(
													fileName.indexOf("_") + 1,
													fileName.length())));
								} else {
									info.setUploadTime(Long.valueOf(fileName
											.substring(
													fileName.indexOf("_") + 1,
													posIndex)));
								}
							} catch (Exception e) {

							}
							if (avatarImage.getType() == 1) {
								String headName = staff1.get(i).getName();
								if (headName.length() > 2) {
									headName = headName.substring(headName
											.length() - 2);
								}
								bitmap1 = getViewBitmap(
										head_view,
										headName,
										CAMApp.osFaceImg[Integer
												.valueOf(avatarImage.getName()) - 1]);
								bitmap1 = ThumbnailUtils
										.extractThumbnail(
												bitmap1,
												(int) bitmapBeans.get(0)
														.getWidth(),
												(int) bitmapBeans.get(0)
														.getWidth());
								bitmap1 = BitmapUtils
										.GetRoundedCornerBitmap(bitmap1);
							} else if (avatarImage.getType() == 2) {
								if (info.getUploadTime() == 1) {
									// Here an upload time of 1 uses the eighteenth entry of
									// osFaceImg rather than face18.
									int deaultHeadId = CAMApp.osFaceImg[17];
									bitmap1 = BitmapUtils.getScaleBitmap(
											mContext.getResources(),
											deaultHeadId);
									bitmap1 = ThumbnailUtils.extractThumbnail(
											bitmap1,
											(int) bitmapBeans.get(0)
													.getWidth(),
											(int) bitmapBeans.get(0)
													.getWidth());
									bitmap1 = BitmapUtils
											.GetRoundedCornerBitmap(bitmap1);
								} else {
									info.setStaffID(staff1.get(i).getId());
									// As in the other branch, a successful download triggers a
									// delayed rebind of the whole grid.
									bitmap1 = mImageWorker
											.loadImage(
													position,
													info,
													null,
													"small",
													new PhotoTransfer.DownloadPicCallBack() {

														@Override
														public void onPreExecute() {

														}

														@Override
														public void onPostExecute(
																int resultCode) {
															// 下载成功后刷新列表
															if (resultCode == 0
																	&& mContext != null) {
																Handler handler = new Handler(
																		mContext.getMainLooper());
																handler.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				notifyDataSetChanged();
																			}
																		}, 200);
															}
														}
													}, 5);
									bitmap1 = ThumbnailUtils.extractThumbnail(
											bitmap1,
											(int) bitmapBeans.get(0)
													.getWidth(),
											(int) bitmapBeans.get(0)
													.getWidth());
									bitmap1 = BitmapUtils
											.GetRoundedCornerBitmap(bitmap1);
								}
							}
							bitmaps1.add(bitmap1);
						}
						Bitmap bitmap_all = BitmapUtils.getCombineBitmaps(
								bitmapBeans, bitmaps1.toArray(new Bitmap[staff1
										.size()]));
						holder.avatarImage.setVisibility(View.GONE);
						holder.groupIcon.setVisibility(View.VISIBLE);
						holder.groupIcon.setImageBitmap(bitmap_all);
					}
				}
			}
		}
		// Listeners are set on every bind so a recycled cell reports the bean it currently shows
		// rather than an earlier one.
		holder.avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				if (headClickListener != null) {
					headClickListener.alterMember(bean);
				}
			}
		});
		holder.groupIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				if (headClickListener != null) {
					headClickListener.alterMember(bean);
				}
			}
		});
	}

	/**
	 * 设置员工头像图片
	 */
	private void setHeadImage(CircleTextImageView imgView, AvatarImage av,
			int position, String staffID) {
		String fileName = av.getName();
		// Reads the display name from the list entry at this position, not from the staff record,
		// and keeps its last two characters.
		ChatMessage bean = memberList.get(position);
		imgView.setTextColor(Color.WHITE);
		String headName = "";
		if (bean.getUserName().length() > 2) {
			headName = bean.getUserName().substring(
					bean.getUserName().length() - 2);
		} else {
			headName = bean.getUserName();
		}
		if (!StringUtil.isEmpty(fileName)) {
			int posIndex = fileName.indexOf(".");
			PicInfo info = new PicInfo();
			info.setPicName(fileName);
			// Without a file id the avatar falls back to the name drawn over the header6 colour.
			if (StringUtil.isEmpty(av.getFileId())) {
				imgView.setFillColorResource(R.color.header6);
				imgView.setText(headName);
				imgView.setImageDrawable(null);
			} else {
				info.setFileId(av.getFileId());
				try {
					if (posIndex == -1) {
						info.setUploadTime(Long.valueOf(fileName.substring(
								fileName.indexOf("_") + 1, fileName.length())));
					} else {
						info.setUploadTime(Long.valueOf(fileName.substring(
								fileName.indexOf("_") + 1, posIndex)));
					}
				} catch (Exception e) {

				}
				// An upload time of 0 shows the name over the first osFaceImg colour instead of
				// requesting a download.
				if (info.getUploadTime() == 0) {
					imgView.setFillColorResource(CAMApp.osFaceImg[0]);
					imgView.setText(headName);
					imgView.setImageDrawable(null);
				} else {
					info.setStaffID(staffID);
					// The worker loads straight into imgView with no callback, so no grid refresh
					// is posted for single avatars.
					mImageWorker.loadImage(position, info, imgView, null,
							"small", null, 5);
				}
			}

		} else {
			// An empty file name sets the background colour rather than the fill colour used by
			// the other text branches.
			imgView.setBackgroundColor(CAMApp.osFaceImg[0]);
			imgView.setText(headName);
		}
	}

	/**
	 * 是否为部门群组
	 */
	private boolean isReadOnlyGroup(String id) {
		// Department membership is decided only by the id being a key of the tenant's department
		// map.
		return CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false)
				.containsKey(id);
	}

	/**
	 * 根据合并图片的数量获取合并图片范围
	 */
	private List<BitmapBean> getBitmapEntitys(int size) {
		List<BitmapBean> bitmapBeans = new ArrayList<BitmapBean>();
		// The properties text lists one rectangle per tile, separated by ';', each as
		// "x,y,width,height". For example "0,0,50,50;50,0,50,50" yields two BitmapBeans.
		String bitmapdata = PropertiesUtil.readData(size);
		String[] bitmapStrings = bitmapdata.split(";");
		for (String string : bitmapStrings) {
			BitmapBean bean = null;
			String[] detail = string.split(",");
			for (int j = 0; j < detail.length; j++) {
				bean = new BitmapBean();
				// Only the first four comma fields are read, and each pass of the inner loop
				// rebuilds the same bean.
				bean.setX(Float.valueOf(detail[0]));
				bean.setY(Float.valueOf(detail[1]));
				bean.setWidth(Float.valueOf(detail[2]));
				bean.setHeight(Float.valueOf(detail[3]));
			}
			bitmapBeans.add(bean);
		}
		return bitmapBeans;
	}

	/**
	 * 将控件转成bitmap
	 */
	private Bitmap getViewBitmap(View view, String userName, int color) {
		view.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED lets the inflated view take its natural size, since it has no
		// parent to constrain it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		CircleTextImageView textImageView = (CircleTextImageView) view
				.findViewById(R.id.circleImg);
		// Text and colour are set after layout, so they do not change the measured size of the
		// snapshot.
		textImageView.setText(userName);
		textImageView.setTextColor(Color.WHITE);
		textImageView.setFillColorResource(color);
		textImageView.setImageDrawable(null);
		view.buildDrawingCache();
		// Copies the drawing-cache snapshot into the returned bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		return bitmap;
	}

	/**
	 * Holds the two image views of one cell, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	class Holder {
		public CircleTextImageView avatarImage;
		public ImageView groupIcon;

	}

	/**
	 * Receives the list entry behind whichever image was clicked.
	 */
	public interface HeadOnClickAlterMember {
		void alterMember(ChatMessage chatMessage);
	}
}
