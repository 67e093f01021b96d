/*
 * Feeds a list view with the currently chosen message recipients and lets the user edit that
 * choice. getCount and getView both read the shared RecipientsInfo: type 0 and type 1 show one
 * group row, null or type -1 shows only an add row, and type 2 lists departments first, then
 * staff, then a trailing add row. Tapping an add row starts the recipient picker for a result. In
 * type 2, tapping a listed department or staff member removes it in place, refreshes the adapter
 * and posts the edited RecipientsInfo to the caller's Handler. Photo avatars are fetched through
 * the image worker, whose completion callback schedules a delayed refresh.
 */
package com.cyvonia.cam.android.communication.adapter;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.SelectRecipientsActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

/**
 * Rows are placed by position and have no backing item objects; getItem and getItemId return fixed
 * values, so callers must read mRecipientsInfo instead.
 */
public class SelectPersonAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Handed to the picker as the "showrecipients" extra.
	 */
	private RecipientsInfo permissionRecipients;
	/**
	 * The current selection; the remove handlers built in getView edit its lists directly, and the
	 * same object is sent to the Handler afterwards.
	 */
	private RecipientsInfo mRecipientsInfo;
	private LayoutProportion proportion;
	private ImageWorker mImageWorker;
	//adapter的高度值
	private int adapterHeight = 0;

	/**
	 * The context must be an Activity, because GotoSelectRecipients casts it to start the picker.
	 */
	public SelectPersonAdapter(Context context, Handler handler,
			RecipientsInfo recipientsInfo, RecipientsInfo permissionRecipients) {
		mContext = context;
		mHandler = handler;
		this.permissionRecipients = permissionRecipients;
		mRecipientsInfo = recipientsInfo;

		proportion = CAMApp.getInstance().getProportion();
		
        // Reuses the app-wide avatar worker when one exists and calls restore on it; otherwise it
        // takes ImageWorker's instance. Either way, the thumbnail, no-fade and loading-image
        // settings below are applied to that worker.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
		mImageWorker.restore();
        }
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}

	/**
	 * Passes both recipient sets as extras with request code 110, so the new choice comes back
	 * through the hosting Activity's onActivityResult.
	 */
	public class GotoSelectRecipients implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent addPersonIntent = new Intent();
			addPersonIntent.setClass(mContext, SelectRecipientsActivity.class);
			addPersonIntent.putExtra("showrecipients", permissionRecipients);
			addPersonIntent.putExtra("recipients", mRecipientsInfo);
			
			((Activity) mContext).startActivityForResult(addPersonIntent, 110);
		}
	}

	@Override
	public int getCount() {
		// Single-row modes: null or type -1 is just the add row, and type 0 or 1 is one group row.
		if(mRecipientsInfo == null || mRecipientsInfo.getType() == 0 || mRecipientsInfo.getType() == 1 || mRecipientsInfo.getType() == -1){
			return 1;
		}
		// Example: 2 departments and 3 staff give 6 rows, with positions 0–1 departments, 2–4
		// staff and 5 the add row.
		return mRecipientsInfo.getDeptList().size()
        + mRecipientsInfo.getStaffList().size()+1;
	}

	@Override
	public Object getItem(int idPosision) {
		return null;
	}

	@Override
	public long getItemId(int idPosision) {
		return 0;
	}

	@Override
	public View getView(final int idPosision, View cv, ViewGroup parent) {
		View convertView = cv;
		// This holder is used only for a fresh inflate; a recycled view supplies its stored holder
		// from the tag instead.
		SelectPersonViewHodler pathViewHodler = new SelectPersonViewHodler();
		LayoutInflater factory = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = factory.inflate(R.layout.item_selectperson, null);
			pathViewHodler.rl_bg = (RelativeLayout) convertView
					.findViewById(R.id.selectperson_main);
			pathViewHodler.iv_face = (CircleTextImageView) convertView
					.findViewById(R.id.iv_selectperson_face);
			pathViewHodler.tv_name = (TextView) convertView
					.findViewById(R.id.tv_selectperson_name);

			// The face starts at 80% of the item height; several branches below enlarge it to 90%,
			// and a recycled view keeps whatever size its last use left.
			pathViewHodler.iv_face.getLayoutParams().height =(int)(proportion.itemH * 0.8);
			pathViewHodler.iv_face.getLayoutParams().width =(int)(proportion.itemH * 0.8);
			
			pathViewHodler.rl_bg.getLayoutParams().height = proportion.titleH * 2;
			pathViewHodler.rl_bg.measure(0, 0);
			convertView.setTag(pathViewHodler);
		} else {
			pathViewHodler = (SelectPersonViewHodler) convertView.getTag();
		}
		// Null and type -1 fall through to the final else, which draws the add row.
		if (mRecipientsInfo != null && mRecipientsInfo.getType() != -1) {
			// Type 0 is the everyone row and shows the department icon with a fixed label.
			if (mRecipientsInfo.getType() == 0) {
				pathViewHodler.iv_face.setFillColor(0x00000000);
				Bitmap bm = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.dept_icon);
				pathViewHodler.iv_face.setText("");
				pathViewHodler.iv_face.setImageBitmap(bm);
				pathViewHodler.tv_name.setText("所有人");
				pathViewHodler.iv_face.getLayoutParams().height = (int) (proportion.itemH * 0.9);
		        pathViewHodler.iv_face.getLayoutParams().width = (int) (proportion.itemH * 0.9);
			} else if (mRecipientsInfo.getType() == 1) {
				Map<String, Dept> deptMap = CAMApp.getInstance().getDeptMap(
		        		CAMApp.getInstance().getTenant(), false);

				Dept selfDept = deptMap
						.get(CAMApp.getInstance().getSelfStaff().getDeptid());

				// Falls back to the fixed label when the user's department is missing from the
				// tenant's map. Names longer than six characters keep five and gain "...", so a
				// seven-character name shows as five characters plus "...".
				String deptName = "本部门";
				if (selfDept != null) {
					deptName = selfDept.getName();
				}

				if (deptName != null && deptName.length() > 6) {
					deptName = deptName.substring(0, 5) + "...";
				}
				
				pathViewHodler.iv_face.setFillColor(0x00000000);
				Bitmap bm = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.dept_icon);
				pathViewHodler.iv_face.setText("");
				pathViewHodler.iv_face.setImageBitmap(bm);
				pathViewHodler.tv_name.setText(deptName);
				pathViewHodler.iv_face.getLayoutParams().height = (int) (proportion.itemH * 0.9);
		        pathViewHodler.iv_face.getLayoutParams().width = (int) (proportion.itemH * 0.9);
				// Returns early, skipping the shared name-width and click-listener steps below.
				return convertView;
			} else {
				// index is one-based so it compares directly with getCount: index ≤ department
				// count is a department row, index == getCount() is the add row, and anything
				// between is a staff row.
				int index = idPosision + 1;
				String name = null;
				if (index - mRecipientsInfo.getDeptList().size() <= 0) {
					// deptList holds keys into the tenant's department map, and the lookup must
					// find a Dept because d is dereferenced right away.
					Dept d = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).get(mRecipientsInfo.getDeptList().get(idPosision));
					name = d.getName();
					 // The face text is the last two characters of the name, so "ABCDE" shows
					 // "DE"; names of two characters or fewer are used whole.
					 String faceName = "";
	                 if(d.getName().length() > 2){
	                     faceName = d.getName().substring(d.getName().length() - 2);
	                 }else {
	                	 faceName = d.getName();
	                }
	                
	                if (!StringUtil.isEmpty(faceName)){
	                     int slash = faceName.indexOf(".");
	                     PicInfo pic = new PicInfo();
	                     pic.setPicName(faceName);
	                     pathViewHodler.iv_face.setFillColorResource(R.color.header6);
	                     pathViewHodler.iv_face.setText(faceName);
	                     pathViewHodler.iv_face.setBackgroundResource(R.drawable.add_staff_icon);
                    }else{
	                     pathViewHodler.iv_face.setBackgroundColor(CAMApp.osFaceImg[0]);
	                     pathViewHodler.iv_face.setText(faceName);
	                     pathViewHodler.iv_face.setBackgroundResource(R.drawable.add_staff_icon);
	                }
				} else if (index == getCount()) {
					pathViewHodler.iv_face.setBackgroundResource(R.drawable.add_staff_icon);
					pathViewHodler.iv_face.setText("");
					pathViewHodler.tv_name.setText("添加");
					pathViewHodler.iv_face.setFillColor(0x00000000);
					Bitmap addBm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_staff_icon);
		            pathViewHodler.iv_face.setImageBitmap(addBm);
		            pathViewHodler.rl_bg.setOnClickListener(new GotoSelectRecipients());
				} else {
					// Staff rows start after the departments, so the staff offset is position
					// minus department count; with 2 departments, position 3 reads staff entry 1.
					Staff s = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), true).get(mRecipientsInfo.getStaffList().get(idPosision - mRecipientsInfo.getDeptList().size()));
					AvatarImage avatar = s.getIconCustom();
					name = s.getName();
					String faceName = "";
					 if(s.getName().length() > 2){
	                     faceName = s.getName().substring(s.getName().length() - 2);
	                 }else {
	                	 faceName = s.getName();
	                }
					 
					 if(avatar != null){
	                        // Avatar type 0 shows the first palette color with initials, type 1
	                        // picks a palette color by number, and type 2 loads a photo; any other
	                        // type leaves the face as the recycled view had it.
	                        switch (avatar.getType()) {
	                        case 0:
	                        	pathViewHodler.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
	                        	pathViewHodler.iv_face.setText(faceName);
	                        	pathViewHodler.iv_face.getLayoutParams().height = (int) (proportion.itemH * 0.9);
		                        pathViewHodler.iv_face.getLayoutParams().width = (int) (proportion.itemH * 0.9);
	                            break;
	                            
	                        case 1:
	                        	pathViewHodler.iv_face.setText(faceName);
		                        // The avatar name must be a decimal number from 1 to the length of
		                        // osFaceImg; for example, "3" selects osFaceImg[2].
		                        pathViewHodler.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(avatar.getName()) -1]);
		                        pathViewHodler.iv_face.setImageDrawable(null);
		                        pathViewHodler.iv_face.getLayoutParams().height = (int) (proportion.itemH * 0.9);
		                        pathViewHodler.iv_face.getLayoutParams().width = (int) (proportion.itemH * 0.9);
	                            break;
	
	                        case 2:
	                        	setHeadImage(pathViewHodler.iv_face, avatar, s, idPosision, s.getId());
	                        	pathViewHodler.iv_face.getLayoutParams().height = (int) (proportion.itemH * 0.9);
		                        pathViewHodler.iv_face.getLayoutParams().width = (int) (proportion.itemH * 0.9);
	                            break;
	
	                        default:
	                            break;
	                        }
					 } else {
						 // Without avatar data the default head image is set, while text and fill
						 // are not reset here.
						 pathViewHodler.iv_face.setImageResource(R.drawable.chat_default_head);
	                 }
				}
					
					// Shared tail for type 2 and other list types: it shortens names, caps the
					// label width and sets the click behaviour.
					if (mRecipientsInfo != null) {
						if (name != null && name.length() > 6) {
							name = name.substring(0, 5) + "...";
			            }
						// The add row already carries its label, and name is still null for it.
						if(index != getCount()){
			            	pathViewHodler.tv_name.setText(name);
			            }
						
						// If the label would be wider than 40% of the screen, the text view is
						// fixed at 30% of the screen width, and a recycled view keeps that width
						// afterwards.
						if ((int) pathViewHodler.tv_name.getPaint().measureText(
			                    pathViewHodler.tv_name.getText().toString()) > (int) (proportion.screenW * 0.4)) {
							pathViewHodler.tv_name.getLayoutParams().width = (int) (proportion.screenW * 0.3);
			            }
						
						if (mRecipientsInfo.getType() == 2) {
							// Position dept count + staff count is the trailing add row, so it
							// opens the picker.
							if(idPosision == mRecipientsInfo.getDeptList().size() + mRecipientsInfo.getStaffList().size()){
								pathViewHodler.rl_bg.setOnClickListener(new GotoSelectRecipients());
							} else {
								pathViewHodler.rl_bg.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// With no departments, the position maps straight to
										// staff. Otherwise, positions at or past the department
										// count map to staff at position minus that count, and
										// earlier positions remove a department by index. Staff
										// are removed by value, so the first equal entry goes.
										if(mRecipientsInfo.getDeptList().size() == 0){
											mRecipientsInfo.getStaffList().remove(mRecipientsInfo.getStaffList().get(idPosision));
										}else {
											if((idPosision + 1) > mRecipientsInfo.getDeptList().size()){
												mRecipientsInfo.getStaffList().remove(mRecipientsInfo.getStaffList().get(idPosision - mRecipientsInfo.getDeptList().size()));
											} else {
												mRecipientsInfo.getDeptList().remove(idPosision);
											}
										}
										// Refreshes the list, then tells the host through its
										// Handler, using what 0 and the edited RecipientsInfo.
										notifyDataSetChanged();
										Message msg = new Message();
							    		msg.what = 0;
							    		msg.obj = mRecipientsInfo;
							    		mHandler.sendMessage(msg);
									}
								});
							}
						} else {
							// Rows of list types other than 2 get no click action.
							pathViewHodler.rl_bg.setOnClickListener(null);
						}
					} else {
						pathViewHodler.rl_bg
			            .setOnClickListener(new GotoSelectRecipients());
		            }
			}
        }else{
        	// Null or type -1: draws only the add row, which opens the picker.
        	pathViewHodler.iv_face.setText("");
        	pathViewHodler.iv_face.setFillColor(0x00000000);
            pathViewHodler.tv_name.setText("添加");
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_staff_icon);
            pathViewHodler.iv_face.setImageBitmap(bm);
            pathViewHodler.rl_bg.setOnClickListener(new GotoSelectRecipients());
            
        }
        return convertView;
    }
	/**
	 * Draws a photo-type avatar. With both a picture name and a file id, it parses an upload time
	 * from the name and loads the small image through the image worker. Otherwise, or when the
	 * time is zero, it shows a colored circle with the last two characters of the staff name.
	 */
	private void setHeadImage(final CircleTextImageView iv, AvatarImage avatar, Staff staff, int idPosision, String staffId){
        String picName = avatar.getName();
         String faceName = "";
         if(staff.getName().length() > 2){
             faceName = staff.getName().substring(staff.getName().length() - 2);
         }else {
        	 faceName = staff.getName();
        }
        if (!StringUtil.isEmpty(picName)){
	        // slash holds the position of the first ".", which marks where the numeric part ends.
	        int slash = picName.indexOf(".");
	        PicInfo pic = new PicInfo();
	        pic.setPicName(picName);
	        if(!StringUtil.isEmpty(avatar.getFileId())){
	        	pic.setFileId(avatar.getFileId());
	        	
	        	// The upload time is the text after the first "_" up to the first "." or the end,
	        	// so "u_12345.png" and "u_12345" both give 12345. With no "_", parsing starts at
	        	// the beginning. Parse errors are swallowed, leaving the time as PicInfo held it.
	        	try{
	        		if(slash == -1){
	        			pic.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_")+1, picName.length())));
	        		}else{
	        			pic.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_")+1, slash)));
	        		}
	        	} catch(Exception e){
	        		
	        	}
				
	            // A zero time is handled as having no photo, so only initials are shown.
	            if(pic.getUploadTime() == 0){
	            	iv.setFillColorResource(CAMApp.osFaceImg[0]);
	            	iv.setText(faceName);
	            	iv.setImageDrawable(null);
	            } else {
	            	iv.setText("");
	            	pic.setStaffID(staff.getId());
	            	// The row position is handed to loadImage and comes back as the argument of
	            	// onPostExecute.
	            	mImageWorker.loadImage(idPosision, pic, iv,null, "small",new PhotoTransfer.DownloadPicCallBack() {

	            		@Override
	            		public void onPreExecute() {
	            		}

	            		@Override
	            		public void onPostExecute(int position) {
	            			// Only a completion reported for position 0 schedules a refresh,
	            			// posted 200 ms later on the main looper, so getView runs again for
	            			// the visible rows.
	            			if (position == 0) {
	            				Handler mHandler = new Handler(mContext.getMainLooper());
	            				mHandler.postDelayed(new Runnable() {
	            					@Override
	            					public void run() {
	            						notifyDataSetChanged();
	            					}
	            				}, 200);
	            			}
	            		}

	            	}, 5);
	            }
	      } else{
	    	  // A picture name without a file id gets the header6 color with initials.
	    	  iv.setFillColorResource(R.color.header6);
	    	  iv.setText(faceName);
	    	  iv.setImageDrawable(null);
	      }
        }else{
            // An empty picture name gets the first palette entry as background color, with
            // initials.
            iv.setBackgroundColor(CAMApp.osFaceImg[0]);
            iv.setText(faceName);
            iv.setImageDrawable(null);
        }
    }
	
	/**
	 * 获取adapter的高度值
	 * @return
	 */
	public int getAdapterHeight() {
		return adapterHeight;
	}

	/**
	 * 设置adapter的高度值
	 * @param adapterHeight
	 */
	public void setAdapterHeight(int adapterHeight) {
		this.adapterHeight = adapterHeight;
	}

	/**
	 * Caches the three child views of an item_selectperson row and is stored as that view's tag.
	 */
	private class SelectPersonViewHodler {
		CircleTextImageView iv_face;
		TextView tv_name;
		RelativeLayout rl_bg;
	}
}
