/*
 * Renders a home-screen attendance-ranking card that shows up to three top-ranked staff, each with
 * avatar, name and medal, plus a loading overlay, a greyed edit-mode overlay, an empty-state panel
 * and a "more" link. Only the single-argument constructor inflates the layout, configures the
 * avatar ImageWorker and sizes the child views through initView; the two other constructors do
 * none of this. Callers typically toggle setLoding, then pass a ranking list to initValue.
 * initValue resolves each entry to a Staff through the app's staff map and fills slots by list
 * position. It picks an avatar style from the AvatarImage type, and setHeadImage parses an upload
 * time from the picture file name before handing the request to the ImageWorker.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.activity.AttendRankTabActivity;
import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class AttendanceRankCardView extends RelativeLayout {
	/**
	 * Text placed in nodata_tv by showNoData.
	 */
	public static final String CARD_NODATA = "暂无排名";
	private CAMApp app;
	private Context mContext;
	private LayoutProportion lp;
	/**
	 * baffle_lay hosts the inflated spinner used as the loading overlay, grey_lay is the edit-mode
	 * overlay, and top1_page to top3_page wrap the three podium slots that initValue shows or
	 * hides.
	 */
	private RelativeLayout title_lay, more_lay, body_lay, nodata_lay,
			baffle_lay, grey_lay, top1_page, top2_page, top3_page;
	private ImageView icon_iv, more_iv, nodata_iv, gold_iv, silver_iv,
			coppermedal_iv;
	private TextView name_tv, nodata_tv, top1_name, top2_name, top3_name;
	private CircleTextImageView rankTop1_civ, rankTop2_civ, rankTop3_civ;
	private ImageWorker mImageWorker;
	/**
	 * Both sizes stay 0 unless the Context constructor runs; dp20 sizes the spinner and medal
	 * icons, facewidth the three avatars.
	 */
	private int dp20 = 0;
	private int facewidth = 0;

	public AttendanceRankCardView(Context context) {
		super(context);
		mContext = context;
		app = CAMApp.getInstance();
		lp = app.getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates the card layout with this view as its root, so the findViewById calls in
		// initView resolve against it.
		inflate(mContext, R.layout.cardview_attendancerank, this);
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		// Avatar loading is set to thumbnails with no fade-in, and face18 shows while an image is
		// loading.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		dp20 = DensityUtil.dip2px(mContext, 20);
		// Avatar side in pixels scales with the app's layout proportion, e.g. lp.face of 10 gives
		// 60 px.
		facewidth = 6 * lp.face;
		initView();
	}

	public AttendanceRankCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AttendanceRankCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		title_lay = (RelativeLayout) findViewById(R.id.attendancerankcard_title);
		more_lay = (RelativeLayout) findViewById(R.id.attendancerankcard_more_lay);
		body_lay = (RelativeLayout) findViewById(R.id.attendancerankcard_bodylay);
		nodata_lay = (RelativeLayout) findViewById(R.id.attendancerankcard_nodata_lay);
		baffle_lay = (RelativeLayout) findViewById(R.id.attendancerankcard_baffle_lay);
		grey_lay = (RelativeLayout) findViewById(R.id.attendancerankcard_grey_lay);
		top1_page = (RelativeLayout) findViewById(R.id.attendancerankcard_top1_page);
		top2_page = (RelativeLayout) findViewById(R.id.attendancerankcard_top2_page);
		top3_page = (RelativeLayout) findViewById(R.id.attendancerankcard_top3_page);

		icon_iv = (ImageView) findViewById(R.id.attendancerankcard_icon);
		more_iv = (ImageView) findViewById(R.id.attendancerankcard_more);
		nodata_iv = (ImageView) findViewById(R.id.attendancerankcard_none_img);
		gold_iv = (ImageView) findViewById(R.id.attendancerankcard_gold);
		silver_iv = (ImageView) findViewById(R.id.attendancerankcard_silver);
		coppermedal_iv = (ImageView) findViewById(R.id.attendancerankcard_copper);

		name_tv = (TextView) findViewById(R.id.attendancerankcard_cardname);
		nodata_tv = (TextView) findViewById(R.id.attendancerankcard_none_text);
		top1_name = (TextView) findViewById(R.id.attendancerankcard_top1_name);
		top2_name = (TextView) findViewById(R.id.attendancerankcard_top2_name);
		top3_name = (TextView) findViewById(R.id.attendancerankcard_top3_name);

		rankTop1_civ = (CircleTextImageView) findViewById(R.id.attendancerankcard_top1);
		rankTop2_civ = (CircleTextImageView) findViewById(R.id.attendancerankcard_top2);
		rankTop3_civ = (CircleTextImageView) findViewById(R.id.attendancerankcard_top3);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates the shared progress-bar layout and attaches it inside baffle_lay, so showing or
		// hiding baffle_lay shows or hides the spinner.
		View v = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffle_lay.addView(v);
		progressBar.getLayoutParams().height = dp20;
		progressBar.getLayoutParams().width = dp20;

		rankTop1_civ.getLayoutParams().height = facewidth;
		rankTop1_civ.getLayoutParams().width = facewidth;
		rankTop2_civ.getLayoutParams().height = facewidth;
		rankTop2_civ.getLayoutParams().width = facewidth;
		rankTop3_civ.getLayoutParams().height = facewidth;
		rankTop3_civ.getLayoutParams().width = facewidth;

		// Title bar height is 1.3 times the proportion's timeLay_h, e.g. 100 gives 130, with the
		// cast truncating any fraction.
		title_lay.getLayoutParams().height = (int) (lp.timeLay_h * 1.3);

		gold_iv.getLayoutParams().height = dp20;
		gold_iv.getLayoutParams().width = dp20;
		silver_iv.getLayoutParams().height = dp20;
		silver_iv.getLayoutParams().width = dp20;
		coppermedal_iv.getLayoutParams().height = dp20;
		coppermedal_iv.getLayoutParams().width = dp20;

		// Only the "more" area is clickable for navigation; it opens the ranking screen.
		more_lay.setOnClickListener(new GotoAttendanceRankClick());

	}

	/**
	 * Shows or hides the loading overlay; initValue and initTestValue also hide it when they
	 * finish.
	 */
	public void setLoding(boolean flag) {
		if (flag) {
			baffle_lay.setVisibility(View.VISIBLE);
		} else {
			baffle_lay.setVisibility(View.GONE);
		}
	}

	public void setEtditModel(boolean flag) {
		if (flag) {
			grey_lay.setVisibility(View.VISIBLE);
			// Background alpha 63 out of 255 leaves the grey overlay roughly a quarter opaque.
			grey_lay.getBackground().setAlpha(63);
			// The empty listener makes the overlay clickable, so taps on it are consumed by the
			// overlay and never reach the card's own controls while in edit mode.
			grey_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			grey_lay.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the whole ranking body along with showing the message; initValue makes the body
	 * visible again on its next call.
	 */
	public void showNoData() {
		nodata_tv.setText(CARD_NODATA);
		nodata_lay.setVisibility(View.VISIBLE);
		body_lay.setVisibility(View.GONE);
	}

	/**
	 * Only hides the empty-state panel; body_lay visibility is left to the caller, as initValue
	 * sets it right after.
	 */
	public void showData() {
		nodata_lay.setVisibility(View.GONE);
	}

	/**
	 * An empty list ends in showNoData; a non-empty one fills slots by position, so a list of one
	 * entry leaves slots two and three in whatever visibility an earlier call gave them.
	 */
	public void initValue(ArrayList<AttendRankingBean> rankingList) {
		showData();
		body_lay.setVisibility(View.VISIBLE);
		Staff mStaff = null;
		if (rankingList.size() > 0) {
			CircleTextImageView mRankHead;

			for (int i = 0, size = rankingList.size(); i < size; i++) {
				// Resolves the entry's staff id through the current tenant's staff map; an id
				// missing from the map takes the else branch below and hides that slot.
				mStaff = app.getStaffMap(app.getTenant(), false).get(
						rankingList.get(i).getStaffId());
				AvatarImage ic = null;
				if (mStaff != null) {
					if (mStaff.getIconCustom() != null) {
						ic = mStaff.getIconCustom();
					}
					String mName;
					// Avatar text keeps only the last two characters of longer names, e.g. "ABCD"
					// becomes "CD", while the label under the avatar gets the full name.
					if (mStaff.getName().length() > 2) {
						mName = mStaff.getName().substring(
								mStaff.getName().length() - 2);
					} else {
						mName = mStaff.getName();
					}
					switch (i) {
					case 0:
						mRankHead = rankTop1_civ;
						top1_name.setText(mStaff.getName());
						top1_page.setVisibility(View.VISIBLE);
						// The medal image follows the entry's ranking value, not its list
						// position, so two entries both ranked 1 both get the gold background.
						setBackGround(rankingList.get(i).getRanking(), gold_iv);
						break;
					case 1:
						mRankHead = rankTop2_civ;
						top2_name.setText(mStaff.getName());
						top2_page.setVisibility(View.VISIBLE);
						setBackGround(rankingList.get(i).getRanking(),
								silver_iv);
						break;
					case 2:
						mRankHead = rankTop3_civ;
						top3_name.setText(mStaff.getName());
						top3_page.setVisibility(View.VISIBLE);
						setBackGround(rankingList.get(i).getRanking(),
								coppermedal_iv);
						break;
					// Entries beyond the third get a new CircleTextImageView that is never added
					// to the layout, so their avatar work has no visible effect.
					default:
						mRankHead = new CircleTextImageView(mContext);
						break;

					}
					if (ic != null) {
						switch (ic.getType()) {
						case 0:
							mRankHead.setFillColorResource(CAMApp.osFaceImg[0]);
							mRankHead.setText(mName);
							break;
						case 1:
							mRankHead.setText(mName);
							mRankHead
									.setFillColorResource(CAMApp.osFaceImg[Integer
											.valueOf(ic.getName()) - 1]);
							mRankHead.setImageDrawable(null);
							break;
						case 2:
							setHeadImage(mRankHead, ic, mStaff, i,
									mStaff.getId());
							break;
						default:
							break;
						}
					} else {
						// A staff member without a custom icon gets the default chat head image.
						mRankHead.setImageResource(R.drawable.chat_default_head);
					}
				} else {
					switch (i) {
					case 0:
						top1_page.setVisibility(View.GONE);
						break;
					case 1:
						top2_page.setVisibility(View.GONE);
						break;
					case 2:
						top3_page.setVisibility(View.GONE);
						break;
					}
				}
				// Cleared each pass so no Staff value carries over into the next entry's lookup.
				mStaff = null;
			}
		} else {
			showNoData();
		}
		// The loading overlay is hidden at the end of every call, whether or not data was found.
		baffle_lay.setVisibility(View.GONE);
	}

	/**
	 * 设置头像
	 */
	private void setHeadImage(final CircleTextImageView imageView,
			final AvatarImage ic, Staff sb, final int i, String mStaffId) {
		String mName = ic.getName();
		String mShortName;
		// Same last-two-characters shortening as initValue, used as the fallback text when no
		// photo can be loaded.
		if (sb.getName().length() > 2) {
			mShortName = sb.getName().substring(sb.getName().length() - 2) ;
		}else {
			mShortName = sb.getName();
		}
		if (StringUtil.isEmpty(mName)) {// 默认图片
			imageView.setBackgroundColor(CAMApp.osFaceImg[0]);
			imageView.setText(mShortName);
			imageView.setImageDrawable(null);
			return;
		}
		int pIndex = mName.indexOf(".");

		PicInfo info = new PicInfo();
		info.setPicName(mName);
		// Without a file id there is nothing to fetch, so the avatar falls back to the header6
		// fill with the short name.
		if (StringUtil.isEmpty(ic.getFileId())) {
			imageView.setFillColorResource(R.color.header6);
			imageView.setText(mShortName);
			imageView.setImageDrawable(null);
			return;
		} else {
			info.setFileId(ic.getFileId());
			try {
				// Upload time is the text between the first underscore and the first dot, or the
				// end when there is no dot, e.g. "face_1500.jpg" gives 1500; a non-numeric piece
				// throws and is swallowed by the catch.
				if (pIndex == -1) {
					info.setUploadTime(Long.valueOf(mName.substring(
							mName.indexOf("_") + 1, mName.length())));
				} else {
					info.setUploadTime(Long.valueOf(mName.substring(
							mName.indexOf("_") + 1, pIndex)));
				}
			} catch (Exception e) {
				// 进入到这里，说明头像拿到的个人头像图片名称为其它的
			}

			// An upload time of 0 is treated as an unusable file name, so the avatar falls back to
			// the first colour with the short name instead of loading.
			if (info.getUploadTime() == 0) {
				imageView.setFillColorResource(CAMApp.osFaceImg[0]);
				imageView.setText(mShortName);
				return;
			}
			info.setStaffID(sb.getId());
			imageView.setText("");
			// The view is tagged with its slot index i, the same value passed as the first
			// argument to loadImage, and its text is cleared so only the loaded photo shows.
			imageView.setTag(i);
			info.setStaffID(sb.getId());
			mImageWorker.loadImage(i, info, imageView, null, "small",
					null, 5);
		}
	}

	/**
	 * Same slot-filling as initValue but takes Staff objects directly, skipping the staff-map
	 * lookup, and sets no medal backgrounds; it calls neither showData nor makes body_lay visible.
	 */
	public void initTestValue(ArrayList<Staff> mList) {
		if (mList.size() > 0) {
			CircleTextImageView mRankHead;
			Staff item = null;
			for (int i = 0, size = mList.size(); i < size; i++) {
				item = mList.get(i);
				AvatarImage ic = null;
				if (item.getIconCustom() != null) {
					ic = item.getIconCustom();
				}
				String mName;
				if (item.getName().length() > 2) {
					mName = item.getName().substring(item.getName().length() - 2);
				} else {
					mName = item.getName();
				}
				switch (i) {
				case 0:
					mRankHead = rankTop1_civ;
					top1_name.setText(item.getName());
					top1_page.setVisibility(View.VISIBLE);
					break;
				case 1:
					mRankHead = rankTop2_civ;
					top2_name.setText(item.getName());
					top2_page.setVisibility(View.VISIBLE);
					break;
				case 2:
					mRankHead = rankTop3_civ;
					top3_name.setText(item.getName());
					top3_page.setVisibility(View.VISIBLE);
					break;
				default:
					mRankHead = new CircleTextImageView(mContext);
					break;

				}
				if (ic != null) {
					switch (ic.getType()) {
					case 0:
						mRankHead.setFillColorResource(CAMApp.osFaceImg[0]);
						mRankHead.setText(mName);
						break;
					case 1:
						mRankHead.setText(mName);
						mRankHead.setFillColorResource(CAMApp.osFaceImg[Integer
								.valueOf(ic.getName()) - 1]);
						mRankHead.setImageDrawable(null);
						break;
					case 2:
						setHeadImage(mRankHead, ic, item, i, item.getId());
						break;
					default:
						break;
					}
				} else {
					mRankHead.setImageResource(R.drawable.chat_default_head);
				}
			}
		} else {
			showNoData();
		}
		baffle_lay.setVisibility(View.GONE);
	}

	/**
	 * Ranking values other than 1, 2 or 3 leave the image's current background unchanged.
	 */
	private void setBackGround(int ranking, ImageView imageview) {
		switch (ranking) {
		case 1:
			imageview.setBackgroundResource(R.drawable.card_goldmedal);
			break;
		case 2:
			imageview.setBackgroundResource(R.drawable.card_silvermedal);
			break;
		case 3:
			imageview.setBackgroundResource(R.drawable.card_coppermedal);
			break;

		}
	}

	/**
	 * 跳转到考勤排行页面
	 */
	private class GotoAttendanceRankClick implements OnClickListener {

		@Override
		public void onClick(View view) {
			Intent attendanceRankIntent = new Intent(mContext,
					AttendRankTabActivity.class);
			// The boolean extra "fromhomemore" tells the ranking activity it was opened from this
			// card.
			attendanceRankIntent.putExtra("fromhomemore", true);
			mContext.startActivity(attendanceRankIntent);
		}
	}
}
