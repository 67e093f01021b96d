/*
 * Binds chat search results, one ChatMessage per row, into list rows that show a name, a
 * highlighted snippet or match count, a time and an avatar. When grouping is on, getView compares
 * each row with the one before it to decide where a section heading goes, and adds a "more" footer
 * that reports the section type to moreClickListener. setList swaps in new rows and the search
 * word, and JudgeSearchType's reading of that word picks the highlight routine. Contact avatars
 * come from the tenant staff map. Group avatars are composites of up to four member tiles placed
 * by getBitmapEntitys, cached in ImageCache when no tile needed a download, and redrawn through
 * notifyDataSetChanged when a download reports success.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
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
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class FindContactsAdapter extends BaseAdapter{

	/**
	 * Prefix passed to the highlighter for a single matched message whose type is 11.
	 */
	public final static String PRE_HISTORY_STR = "[聊天记录]";
	public final static String PRE_FILE_STR = "[文件]";
	private Context mContext;
	/**
	 * Rows in display order. With grouping on, rows of one section must sit next to each other,
	 * because headings are chosen only by comparing a row with the previous one.
	 */
	private ArrayList<ChatMessage> list;
	/**
	 * Turns on section headings and "more" footers. When false, both are hidden on every row.
	 */
	private boolean isShowGroup;
	/**
	 * Starts empty until setList supplies a word, so highlighting and the search type use "" until
	 * then.
	 */
	private String searchWord = "";
	/**
	 * Worker shared with the app when it has one. The constructor changes fade, thumbnail and
	 * placeholder settings on that shared object.
	 */
	private ImageWorker mImageWorker;
	/**
	 * Tile layout for the group avatar being built. Each group row overwrites it, and the width of
	 * its first entry sets the square size of every tile.
	 */
	private List<BitmapBean> bitmapBeans;
	
	public FindContactsAdapter(Context mContext,
			ArrayList<ChatMessage> list,boolean isShowGroup) {
		
		this.mContext = mContext;
		this.list = list;

		// Uses the app-wide avatar worker, falls back to ImageWorker.getInstance, then restores it
		// and sets no fade-in, thumbnails and the face18 loading image before any row is bound.
		this.mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.face18);

		this.isShowGroup = isShowGroup;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem and getItemId carry no per-row data, so rows are identified only by their position
	 * in list.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Listener for footer taps. A footer gets a click handler only when it is bound while this
	 * field is non-null, so set it before the list is shown.
	 */
	public MoreClickListener moreClickListener;

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		final ChatMessage bean;

		Holder holder;

		// View-holder reuse: a recycled row keeps its Holder in the tag, so every field a row may
		// show must be set or hidden again on each bind.
		if (view == null) {
			view = View.inflate(mContext, R.layout.chatsearch_item, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		bean = list.get(position);
		
		if(isShowGroup) {
			// Heading rule, for example with rows [contact, contact, group, message with 2
			// matches]: row 0 heads because it is first, row 1 has the same receive type and does
			// not, row 2 changes type 1 to 2 and heads, row 3 is the first row with a match count
			// after rows with none and heads.
			boolean showGroup = false;
			
			// Position 0 always gets a heading, which also keeps the check below from reading
			// index -1.
			if(position == 0) {
				showGroup = true;
			}
			
			if(!showGroup) {
				ChatMessage preBean = list.get(position - 1);
				if(bean.findCount4Search > 0 && preBean.findCount4Search == 0) {
					showGroup = true;
				}
				if(bean.findCount4Search == 0 && bean.getReceiveType() != preBean.getReceiveType()) {
					showGroup = true;
				}
			}
			
			// Heading text follows a priority: a match count means chat records, otherwise receive
			// type 2 means discussion groups and type 1 means contacts.
			if(showGroup) {
				if(bean.findCount4Search > 0) {
					holder.groupTv.setText("聊天记录");
				} else if(bean.getReceiveType() == 2) {
					holder.groupTv.setText("讨论组");
				} else if(bean.getReceiveType() == 1) {
					holder.groupTv.setText("联系人");
				}
				holder.groupTv.setVisibility(View.VISIBLE);
			} else {
				holder.groupTv.setVisibility(View.GONE);
			}
			
			// hasMoreSearch on a row puts the footer under it. The footer label uses the same
			// priority as the heading.
			if(bean.hasMoreSearch) {
				if(bean.findCount4Search > 0) {
					holder.moreTv.setText("更多聊天记录");
				} else if(bean.getReceiveType() == 2) {
					holder.moreTv.setText("更多讨论组");
				} else if(bean.getReceiveType() == 1) {
					holder.moreTv.setText("更多联系人");
				}
				if(moreClickListener != null) {
					holder.moreLay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The code follows the heading priority, so any row with a match count
							// reports 2 even if its receive type is 1 or 2.
							int type = 0;
							if(bean.findCount4Search > 0) {
								type = 2;
							} else if(bean.getReceiveType() == 2) {
								type = 1;
							} else if(bean.getReceiveType() == 1) {
								type = 0;
							}
							moreClickListener.onClick(bean, type);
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
		
		// Searches the word again on each bind. Type 1 highlights by the row's stored lightStart
		// and lightEnd range rather than by finding the word in the text, and type 2 changes how
		// contact rows are shown.
		JudgeSearchType judgeSearchType = new JudgeSearchType();
		int type = judgeSearchType.judgeType(searchWord);
		
		// Three display modes: message matches (count above zero), matches on a member name
		// (isLightSubStaffName), and name matches for contacts and groups.
		if(bean.findCount4Search > 0) {
			holder.nickText.setText(bean.getUserName());
			if(TextUtils.isEmpty(bean.getContent())) {
				holder.msgText.setText("");
				holder.timeText.setText("");
			} else {
				// More than one match shows only a count, for example 3 becomes "3条相关聊天记录" with no
				// time. Exactly one match shows the highlighted snippet and its send time.
				if(bean.findCount4Search > 1) {
					holder.msgText.setText(bean.findCount4Search + "条相关聊天记录");
					holder.timeText.setText("");
				} else {
					String preStr = null;
					// Only message type 11 gets the history prefix. Other types pass a null
					// prefix.
					if(bean.getMsgType() == 11) {
						preStr = PRE_HISTORY_STR;
					}
					holder.msgText.setText(Utils.matcherSearchTitle(Color.parseColor("#06A7DE"), 
							bean.showContent4Search, searchWord, true, preStr, Color.parseColor("#777777")));
					holder.timeText.setText(TimeUtil.getFriendlyChatTime(bean.getSendTime(), false));
				}
			}
		} else if(bean.isLightSubStaffName){
			// Shows the owner name plain and the match as "包含：" followed by showContent4Search.
			// The same prefix string is also passed to the highlighter.
			holder.nickText.setText(bean.getUserName());
			holder.timeText.setText("");
			if(type == 1) {
				holder.msgText.setText(
						Utils.matcherSearchSubName(Color.parseColor("#06A7DE"), "包含：" + bean.showContent4Search, 
								bean.lightStart, bean.lightEnd, "包含：", Color.parseColor("#777777")));
			} else {
				holder.msgText.setText(
						Utils.matcherSearchTitle(Color.parseColor("#06A7DE"), "包含：" + bean.showContent4Search, 
								searchWord, false, "包含：", Color.parseColor("#777777")));
			}
		} else {
			// Clears time and message first, so a recycled row drops old snippet text unless the
			// type-2 contact case fills it again.
			holder.timeText.setText("");
			holder.msgText.setText("");
			if(type == 1) {
				holder.nickText.setText(Utils.matcherSearchTitle4Phonetic(
						Color.parseColor("#06A7DE"), bean.getUserName(), bean.lightStart, bean.lightEnd));
			} else if(type == 2 && bean.getReceiveType() == 1) {
				holder.nickText.setText(bean.getUserName());
				holder.msgText.setText(Utils.matcherSearchTitle(Color.parseColor("#06A7DE"), bean.getContent(), searchWord, true, null, Color.parseColor("#777777")));
			} else {
				holder.nickText.setText(Utils.matcherSearchTitle(Color.parseColor("#06A7DE"), bean.getUserName(), searchWord, true, null, Color.parseColor("#777777")));
			}
		}

		holder.avatarImage.setTag(position);

		// Receive type 1 takes the single-person avatar. Any other value takes the group branch.
		if (bean.getReceiveType() == 1) { // 单人
			holder.avatarImage.setVisibility(View.VISIBLE);
			holder.avatarImage.setTag(position);
			holder.groupIcon.setVisibility(View.GONE);
			String staffId = bean.getUserId();
			// One fixed staff id skips the staff lookup and always gets the mypc_avastar drawable
			// with no text.
			if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(staffId)) {
				holder.avatarImage.setText("");
				holder.avatarImage.setImageResource(R.drawable.mypc_avastar);
			} else {
				// Label text for initial avatars is the last two characters of the looked-up staff
				// name, for example "ABCD" becomes "CD". Names of two characters or fewer are kept
				// whole.
				String nick = null;
				if (!StringUtil.isEmpty(bean.getUserId())) {
					nick = GetUserUtil.getStaffName(
							CAMApp.getInstance().getTenant(),
							bean.getUserId());
				}
				if (nick != null && nick.length() > 2) {
					nick = nick.substring(nick.length() - 2);
				}

				// Looks the staff up in the tenant staff map. If no staff is found, the default
				// head drawable is shown.
				Staff staff = null;
				if (!StringUtil.isEmpty(staffId)) {
					Map<String, Staff> staffMap = CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false);
					staff = staffMap.get(staffId);
				}
				if (staff != null) {
					AvatarImage avatarImage = staff.getIconCustom();
					holder.avatarImage.setVisibility(View.VISIBLE);

					if (avatarImage != null) {
						// Avatar type 0 shows the default head, type 1 shows the label on a colour
						// from osFaceImg, and type 2 loads a picture through setHeadImage. The
						// name is read as a 1-based index, so a name of "3" picks osFaceImg[2].
						switch (avatarImage.getType()) {
						case 0:
							holder.avatarImage.setText("");
							holder.avatarImage
									.setImageResource(R.drawable.chat_default_head);
							break;
						case 1:
							holder.avatarImage.setText(nick);
							holder.avatarImage
									.setFillColorResource(CAMApp.osFaceImg[Integer
											.parseInt(avatarImage.getName()) - 1]);
							holder.avatarImage.setTextColor(Color.WHITE);
							// Clears any picture left from a recycled row so the filled circle and
							// label show.
							holder.avatarImage.setImageDrawable(null);
							break;
						case 2:
							holder.avatarImage.setText("");
							setHeadImage(holder.avatarImage, avatarImage, position,bean.getUserId());
							break;
						default:
							break;
						}
					}
				} else {
					holder.avatarImage.setText("");
					holder.avatarImage.setImageResource(R.drawable.chat_default_head);
				}
			}

		} else { // 群组
			// Ids found in the tenant department map use the fixed comm_group icon instead of a
			// composite.
			if(isReadOnlyGroup(bean.getUserId())) {
				holder.avatarImage.setVisibility(View.GONE);
				holder.groupIcon.setVisibility(View.VISIBLE);
				holder.groupIcon.setImageResource(R.drawable.comm_group);
			}else {
				String userId = bean.getUserId();
				// A composite cached for this group id is reused, which skips all member lookups
				// and tile drawing.
				Bitmap b = ImageCache.getInstance().loadBitmap(userId);
				if(b != null) {
					holder.avatarImage.setVisibility(View.GONE);
					holder.groupIcon.setVisibility(View.VISIBLE);
					holder.groupIcon.setImageBitmap(b);
				}else {
					// Members come from the in-memory group map first, then from the group
					// database helper when the map has no entry.
					Group group = CAMApp.getInstance()
							.getGroupMap(CAMApp.getInstance().getTenant(), false).get(userId);
					List<Staff> staffIds = null;
					if(group == null) {
						Group g = CAMApp.getInstance()
								.getGroupInfoDbHelper(CAMApp.getInstance().getTenant()).getGroup(userId);
						if(g != null) {
							staffIds = g.getSubStaff();
						}
					}else {
						staffIds = group.getSubStaff();
					}
					// An empty or missing member list falls through to the staff-id list and
					// member-table path below.
					if(staffIds != null && staffIds.size() != 0) {
						// Sorts, then keeps at most the first four non-null members. For example,
						// 6 members give 4 tiles and 3 members give 3, and the layout is read for
						// that count.
						StaffSet.sort(staffIds);
						List<Staff> staffs = new ArrayList<Staff>();
						List<Bitmap> bitmaps = new ArrayList<Bitmap>();
						if(staffIds.size() > 4) {
							for(int i = 0;i < staffIds.size();i++) {
								if(staffIds.get(i) != null) {
									if(staffs.size() == 4) {
										break;
									}
									staffs.add(staffIds.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffs.size());
						} else {
							for(int i = 0; i < staffIds.size(); i++) {
								if(staffIds.get(i) != null) {
									staffs.add(staffIds.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffs.size());
						}
						// One tile per kept member. A member without an avatar adds a null, so
						// each tile stays at the same index as its layout slot.
						for(int i = 0; i < staffs.size(); i++) {
							View view2 = LayoutInflater.from(mContext).inflate(R.layout.header_img, null);
							Staff staff = staffs.get(i);
							AvatarImage avatarImage = staff.getIconCustom();
							if (avatarImage == null) {
								bitmaps.add(null);
								continue;
							}

							PicInfo picInfo = new PicInfo();
							String fileImage = avatarImage.getName();
							Bitmap bit = null;
							// 文件名后缀位置
							int suffixIndex = fileImage.indexOf(".");

							// Upload time is the text between the first "_" and the first ".", or
							// up to the end when there is no dot. For example, "x_12345.png" gives
							// 12345. A parse failure is ignored and leaves the time PicInfo
							// already held.
							picInfo.setPicName(fileImage);
							try {
								if (suffixIndex == -1)
									picInfo.setUploadTime(Long
											.valueOf(fileImage.substring(fileImage.indexOf("_") + 1, fileImage.length())));
								else
									picInfo.setUploadTime(Long.valueOf(fileImage.substring(fileImage.indexOf("_") + 1, suffixIndex)));
							} catch (Exception e) {
							}
							// A type-1 tile draws the two-character label on its colour using an
							// inflated header_img view, crops it to a square of the first layout
							// width, and rounds it.
							if(avatarImage.getType() == 1) {
								String text = staffs.get(i).getName();
								if (text.length() > 2) {
									text = text.substring(text.length() - 2);
								}
								bit = BitmapUtils.GetRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(
										getViewBitmap(view2, text, CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName()) - 1]),
										(int)bitmapBeans.get(0).getWidth(), (int)bitmapBeans.get(0).getWidth()
										));
							} else if(avatarImage.getType() == 2){
								// An upload time of exactly 1 uses the bundled osFaceImg[17]
								// drawable instead of asking the worker.
								if (picInfo.getUploadTime() == 1l) {
									
									Bitmap bitmap = BitmapUtils.getScaleBitmap(mContext.getResources(), CAMApp.osFaceImg[17]);
									bit = BitmapUtils.GetRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(bitmap, 
											(int)bitmapBeans.get(0).getWidth(), (int)bitmapBeans.get(0).getWidth()));

								} else {
									// Asks the worker for the small image by staff id and uses
									// whatever bitmap it returns now. When the download callback
									// reports 0, a rebind is posted 200 ms later on the main
									// looper so the row is drawn again.
									picInfo.setStaffID(staffs.get(i).getId());
									bit = BitmapUtils.GetRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(
											mImageWorker.loadImage(position, picInfo, null, "small",
													new PhotoTransfer.DownloadPicCallBack() {

														@Override
														public void onPreExecute() {
														
														}

														@Override
														public void onPostExecute(int result) {

															// The context is needed for the main looper, so the
															// rebind is posted only when it is non-null.
															if(result == 0 && mContext != null) {
																new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		FindContactsAdapter.this.notifyDataSetChanged();
																	}
																}, 200);
															}
														
														}
												}, 5),
														(int)bitmapBeans.get(0).getWidth(), (int)bitmapBeans.get(0).getWidth()
												));

								} 
							}
							// Tiles of other avatar types stay null but still take a slot.
							bitmaps.add(bit);
						}
						// Places each tile at its layout slot, and the group icon replaces the
						// circle avatar.
						Bitmap bitma = BitmapUtils.getCombineBitmaps(bitmapBeans, (Bitmap[])bitmaps.toArray(new Bitmap[staffs.size()]));
						holder.avatarImage.setVisibility(View.GONE);
						holder.groupIcon.setVisibility(View.VISIBLE);
						holder.groupIcon.setImageBitmap(bitma);
					}else {
						// Members come from the app's staff-id list for this group, or from the
						// member table when that list is empty. Ids with no staff-map entry are
						// dropped.
						List<String> ids = CAMApp.getInstance().getStaffidList(CAMApp.getInstance().getTenant(), userId);
						List<Staff> staffs = new ArrayList<Staff>();;
						if(ids != null && ids.size() > 0) {
							for(int i = 0; i < ids.size(); i++) {
								Staff staff = CAMApp.getInstance()
										.getStaffMap(CAMApp.getInstance().getTenant(), false).get(ids.get(i));
								if(staff != null) {
									staffs.add(staff);
								}
							}
						} else {
							List<GroupMember> member = CAMApp.getInstance()
									.getGroupMemberDbHelper(CAMApp.getInstance().getTenant()).getGroupMembers(userId);
							if(member != null && member.size() > 0) {
								for(int i = 0; i < member.size(); i++) {
									Staff staff = CAMApp.getInstance()
											.getStaffMap(CAMApp.getInstance().getTenant(), false).get(member.get(i).getStaffId());
									if(staff != null) {
										staffs.add(staff);
									}
								}
							}
						}
						StaffSet.sort(staffs);
						List<Bitmap> bitmaps = new ArrayList<Bitmap>();
						List<Staff> staffs2 = new ArrayList<Staff>();
						// Set when any tile was requested from the worker, so the composite may
						// still hold a placeholder and is not cached.
						boolean loading = false;
						if(staffs.size() > 4) {
							for(int i = 0; i < staffs.size(); i++) {
								if(staffs.get(i) != null) {
									if(staffs2.size() == 4) {
										break;
									}
									staffs2.add(staffs.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffs2.size());
						}else {
							for(int i = 0;i < staffs.size();i++) {
								if(staffs.get(i) != null) {
									staffs2.add(staffs.get(i));
								}
							}
							bitmapBeans = getBitmapEntitys(staffs2.size());
						}
						for(int i = 0; i < staffs2.size();i++) {
							View view2 = LayoutInflater.from(mContext).inflate(R.layout.header_img, null);
							Staff staff = staffs2.get(i);
							AvatarImage avatarImage = staff.getIconCustom();
							if (avatarImage == null) {
								bitmaps.add(null);
								continue;
							}

							PicInfo picInfo = new PicInfo();
							String fileImage = avatarImage.getName();
							Bitmap bit = null;
							// 文件名后缀位置
							int suffixIndex = fileImage.indexOf(".");

							picInfo.setPicName(fileImage);
							try {
								if (suffixIndex == -1)
									picInfo.setUploadTime(Long
											.valueOf(fileImage.substring(fileImage.indexOf("_") + 1, fileImage.length())));
								else
									picInfo.setUploadTime(Long.valueOf(fileImage.substring(fileImage.indexOf("_") + 1, suffixIndex)));
							} catch (Exception e) {
							}
							if(avatarImage.getType() == 1) {
								String text = staff.getName();
								if (text.length() > 2) {
									text = text.substring(text.length() - 2);
								}
								bit = BitmapUtils.GetRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(
										getViewBitmap(view2, text, CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName()) - 1]),
										(int)bitmapBeans.get(0).getWidth(), (int)bitmapBeans.get(0).getWidth()));
							}else if(avatarImage.getType() == 2) {
								if (picInfo.getUploadTime() == 1l) {
									
									// Here an upload time of 1 uses the face18 drawable rather
									// than the osFaceImg entry used in the branch above.
									Bitmap bitmap = BitmapUtils.getScaleBitmap(mContext.getResources(), 
											R.drawable.face18);
									bit = BitmapUtils.GetRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(bitmap, 
											(int)bitmapBeans.get(0).getWidth(), (int)bitmapBeans.get(0).getWidth()
											));
								} else {
									loading = true;
									picInfo.setStaffID(staffs2.get(i).getId());
									bit = BitmapUtils.GetRoundedCornerBitmap(
											ThumbnailUtils.extractThumbnail(
											mImageWorker.loadImage(position, picInfo, null, "small",
													new PhotoTransfer.DownloadPicCallBack() {
														@Override
														public void onPreExecute() {
														}
														@Override
														public void onPostExecute(int result) {
															if(result == 0 && mContext != null) {
																new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		FindContactsAdapter.this.notifyDataSetChanged();
																	}
																}, 200);
															}
														}
												}, 5),
														(int)bitmapBeans.get(0).getWidth(), (int)bitmapBeans.get(0).getWidth()
												));
								}
							}
							bitmaps.add(bit);
						}
						Bitmap bitma = BitmapUtils.getCombineBitmaps(bitmapBeans,(Bitmap[])bitmaps.toArray(new Bitmap[staffs2.size()]));
						// Only the composite built from the staff id list or the member table is
						// cached, and only when no tile was requested from the image worker. The
						// next bind of this group then takes the ImageCache branch and skips
						// rebuilding.
						if (!loading) {
							ImageCache.getInstance().putBitmap(userId, bitma);
						}
						holder.avatarImage.setVisibility(View.GONE);
						holder.groupIcon.setVisibility(View.VISIBLE);
						holder.groupIcon.setImageBitmap(bitma);
					}
				}
			}
		}
		
		// Debug log of the row's recordLoc and content on each bind.
		CAMLog.d("MyDebug", "记录位置:" + bean.recordLoc + "   内容:" + bean.getContent());
		return view;
	}

	/**
	 * Turns emotion codes in a message into inline images. Matches of MessageAdapter.EMOTION_URL
	 * shorter than 7 characters that appear in the app face map get an image span over exactly
	 * their characters, and longer or unknown matches stay as text.
	 */
	private CharSequence convertNormalStringToSpannableString(String message) {
		String hackTxt;
		// A message that both starts with "[" and ends with "]" gets one trailing space. The space
		// goes after the text, so the match offsets still point at the original characters.
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);

		Matcher localMatcher = MessageAdapter.EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			if (m - k < 7) {
				if (CAMApp.getInstance().getFaceMap().containsKey(str2)) {
					Integer face = CAMApp.getInstance().getFaceMap().get(str2);
					Bitmap bitmap = CAMApp.getInstance().getFaceDrawableMap().get(face);
					if (bitmap != null) {
						int resHeight = bitmap.getHeight();
						int resWdith = bitmap.getWidth();
						// Scales the face to 18dp on each side. For example, if 18dp converts to
						// 54px, a 72px face is scaled by 0.75.
						int emojiWdith = DensityUtil.dip2px(mContext, 18f);
						int emojiHeight = DensityUtil.dip2px(mContext, 18f);
						Matrix matrix = new Matrix();
						matrix.postScale((float) emojiWdith / resWdith,
								(float) emojiHeight / resHeight);
						Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0, resWdith,
								resHeight, matrix, true);
						ImageSpan imageSpan = new ImageSpan(mContext,
								newBitMap, DynamicDrawableSpan.ALIGN_BOTTOM);
						value.setSpan(imageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}
	
	
	/**
	 * Keeps the caller's list itself and the new word, then redraws. Headings, highlighting and
	 * search type all follow the new word on the next bind.
	 */
	public void setList(ArrayList<ChatMessage> list,String word){
		this.list = list;
		this.searchWord = word;
		notifyDataSetChanged();
	}
	
	/**
	 * The label here is the last two characters of the row's user name, not the staff-map name. A
	 * picture is loaded only when the file name, file id and a non-zero upload time are all
	 * present. Otherwise a coloured circle with the label is shown.
	 */
	private void setHeadImage(CircleTextImageView imageView, AvatarImage avatarImage, int position, String staffId) {

		String logoFileName = avatarImage.getName();
		ChatMessage temp = list.get(position);
		imageView.setTextColor(Color.WHITE);

		String temp1;
		if (temp.getUserName().length() > 2) {
			temp1 = temp.getUserName().substring(temp.getUserName().length() - 2);
		} else {
			temp1 = temp.getUserName();
		}

		if (!StringUtil.isEmpty(logoFileName)){

			PicInfo picInfo = new PicInfo();
			// 文件名后缀位置
			int suffixIndex = logoFileName.indexOf(".");

			picInfo.setPicName(logoFileName);

			// With no file id, the header6 fill and label are shown and the picture is cleared.
			if(StringUtil.isEmpty(avatarImage.getFileId())) {

				imageView.setFillColorResource(R.color.header6);
				imageView.setText(temp1);
				imageView.setImageDrawable(null);

			}else {

				picInfo.setFileId(avatarImage.getFileId());

				try {
					if (suffixIndex == -1)
						picInfo.setUploadTime(Long
								.valueOf(logoFileName.substring(logoFileName.indexOf("_") + 1, logoFileName.length())));
					else
						picInfo.setUploadTime(Long.valueOf(logoFileName.substring(logoFileName.indexOf("_") + 1, suffixIndex)));
				} catch (Exception e) {
				}

				// An upload time of 0, including when the parse left it at 0, falls back to the
				// first osFaceImg colour with the label.
				if (picInfo.getUploadTime() == 0) {
					imageView.setFillColorResource(CAMApp.osFaceImg[0]);
					imageView.setText(temp1);
					imageView.setImageDrawable(null);

				} else {
					picInfo.setStaffID(staffId);
					// Unlike the group tiles, this call hands the view to the worker, with no
					// callback.
					mImageWorker.loadImage(position, picInfo, imageView, null, "small",null, 5);
				}
			}

		}else {
			imageView.setBackgroundColor(CAMApp.osFaceImg[0]);
			imageView.setText(temp1);
		}
	}
	
	/**
	 * Caches the row's child views once per inflated row so rebinding skips findViewById.
	 */
	private class Holder {
		public ImageView groupIcon;

		public CircleTextImageView avatarImage;
		public TextView nickText, msgText, timeText;
		public RelativeLayout itemLayout;
		public TextView groupTv;
		public TextView moreTv;
		public RelativeLayout moreLay;

		public Holder(View view) {
			itemLayout = (RelativeLayout) view
					.findViewById(R.id.recent_list_item_front);
			nickText = (TextView) view.findViewById(R.id.recent_list_item_name);
			msgText = (TextView) view.findViewById(R.id.recent_list_item_msg);
			timeText = (TextView) view.findViewById(R.id.recent_list_item_time);
			avatarImage = (CircleTextImageView) view
					.findViewById(R.id.icon);
			groupIcon = (ImageView) view.findViewById(R.id.group_icon);
			groupTv = (TextView) view.findViewById(R.id.groupTv);
			moreLay = (RelativeLayout) view.findViewById(R.id.moreLay);
			moreTv = (TextView) view.findViewById(R.id.moreTv);
		}
	}
	
	
	/**
	 * True when the id is a key in the tenant department map. Those ids get the fixed group icon.
	 */
	private boolean isReadOnlyGroup(String receiveId) {
		boolean isreadOnly = false;

			isreadOnly = CAMApp.getInstance()
					.getDeptMap(CAMApp.getInstance().getTenant(), false)
					.containsKey(receiveId);
		return isreadOnly;
	}
	
	/**
	 * Reads the layout for count tiles as "x,y,w,h" entries separated by ";". For example,
	 * "0,0,20,20;20,0,20,20" gives two beans. Each entry needs at least four numbers.
	 */
	private List<BitmapBean> getBitmapEntitys(int count) {
		List<BitmapBean> groups = null;
		groups = new ArrayList<BitmapBean>();
		String prop = PropertiesUtil.readData(count);
		String[] mInit = prop.split(";");
		for(String p : mInit) {
			String[] g = p.split(",");
			BitmapBean group = null;
			for(int i = 0;i < g.length;i++) {
				group = new BitmapBean();
				group.setX(Float.valueOf(g[0]));
				group.setY(Float.valueOf(g[1]));
				group.setWidth(Float.valueOf(g[2]));
				group.setHeight(Float.valueOf(g[3]));
			}
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Renders a header_img view off-screen into a bitmap. The view is measured with no limits and
	 * laid out at its own size, the circle gets its label, colour and no image, and then the
	 * drawing cache is built and copied. The drawing cache is enabled before it is built.
	 */
	private Bitmap getViewBitmap(View v,String letter,int backColor) {
		v.setDrawingCacheEnabled(true);
		v.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, 
				v.getMeasuredWidth(), 
				v.getMeasuredHeight());
		CircleTextImageView img = (CircleTextImageView)v.findViewById(R.id.circleImg);
		img.setText(letter);
		img.setTextColor(Color.WHITE);
		img.setFillColorResource(backColor);
		img.setImageDrawable(null);
		v.buildDrawingCache();
		return Bitmap.createBitmap(v.getDrawingCache());
	}
	
	/**
	 * Called with the row whose footer was tapped and the section code chosen in getView.
	 */
	public interface MoreClickListener {
		/**
		 * @param bean
		 * @param type {0:单人;1:讨论组;2:聊天记录}
		 */
		public void onClick(ChatMessage bean, int type);
	}
	
}
