/*
 * Backs a list of staff rows, each showing an avatar, a name and a department name. getView
 * inflates a row or reuses a recycled one, keeps its child views in an ItemViewCache stored as the
 * row's tag, and sizes them from the LayoutProportion values. It then fills the avatar from the
 * staff member's AvatarImage: initials on a fill colour, a small image file already on disk, a
 * download through the ImageWorker, or a default drawable. The department name comes from the
 * tenant's department database helper. Tap and long-press handlers are installed last, chosen by
 * whether the row is the current user and by the app-wide flags isPhonebookOpen and isChatOpen.
 */
package com.cyvonia.cam.android.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BusinessMemAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, look up animations and start the profile and chat activities;
     * transition animations apply only when it is an Activity.
     */
    private Context context;
    private ArrayList<Staff> staffList = null;//最外界传递的员工列表
    /**
     * The list that getCount and getView read. It holds the same reference the constructor
     * received, so changes the caller makes to that list show after a notifyDataSetChanged.
     */
    private ArrayList<Staff> currStaffList = null;//当前列表
    private HashMap<String,String> deptMap = null;
    /**
     * Supplies the pixel sizes item_face and itemH, which are applied on every bind.
     */
    private LayoutProportion ss;
    /**
     * Shows the call-and-message dialog for a staff member's default mobile number on long press.
     */
    private CallMsgDlgUtil dialogUtil;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    /**
     * Loads avatars that are not yet on disk; configured once in the constructor.
     */
    private ImageWorker mImageWorker;
    
    /**
     * A null staffList becomes an empty list, so getCount never sees null after construction.
     */
    public BusinessMemAdapter(Context context,ArrayList<Staff> staffList,LayoutProportion ss) {
        this.context = context;
        this.staffList = staffList;
        this.ss = ss;
        if(this.staffList!=null){
        	currStaffList = staffList;
        }else{
        	currStaffList = new ArrayList<Staff>();
        }
        dialogUtil = new CallMsgDlgUtil(context);
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        // restore() is applied only to a worker returned by CAMApp; a null worker falls back to
        // the instance created below.
        if (mImageWorker != null) {
            mImageWorker.restore();
        }
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // Thumbnails only, no fade-in, and the default chat head as the placeholder while a
        // download runs.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.chat_default_head);
    }
    
    @Override
    public int getCount() {
        // Counts the current list, which setCurrStaffList may have replaced.
        return currStaffList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ItemViewCache viewCache = null;
        // A new row pays for findViewById once; recycled rows get their views back from the tag
        // set below.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_mission_cc, null);
            viewCache = new ItemViewCache();
            viewCache.face = (CircleTextImageView)rowView.findViewById(R.id.item_mission_cc_face);
            viewCache.name = (TextView)rowView.findViewById(R.id.item_mission_cc_name);
            viewCache.depart = (TextView)rowView.findViewById(R.id.item_mission_cc_depart);
            viewCache.itemLayout = (RelativeLayout)rowView.findViewById(R.id.item_mission_cc_layout);
            viewCache.faceLayout = (RelativeLayout)rowView.findViewById(R.id.item_mission_cc_face_layout);
            rowView.setTag(viewCache);
        } else {
            viewCache = (ItemViewCache)rowView.getTag();
        }
        // Sizes are reapplied on every bind, so a recycled row always matches the current
        // proportions.
        viewCache.face.getLayoutParams().height = ss.item_face;
        viewCache.face.getLayoutParams().width = ss.item_face;
        viewCache.itemLayout.getLayoutParams().height = ss.itemH;
        // The face view carries its row position as its tag.
        viewCache.face.setTag(position);
        final Staff s = currStaffList.get(position);
        if(s!= null){
        	String name = s.getName();
        	// Only the last two characters are drawn on the avatar; for example, "ABCDE" shows
        	// "DE", while a two-character name is kept whole.
        	if (name.length() > 2) {
        	    name = name.substring(name.length() - 2);
        	}
        	AvatarImage iconCustom = s.getIconCustom();
        	if(iconCustom != null){
        		if (iconCustom.getType() == 1) {
        	        viewCache.face.setText(name);
        	        // The icon's name is a 1-based index into osFaceImg, so a name of "1" picks
        	        // the first fill colour; a name that is not a number throws here.
        	        viewCache.face.setFillColorResource(CAMApp.getInstance().osFaceImg[Integer.parseInt(iconCustom.getName()) - 1]);
        	        viewCache.face.setTextColor(Color.WHITE);
        	        viewCache.face.setImageDrawable(null);
        	    } else if (iconCustom.getType() == 2) {
        	    	// Clears any initials left from a previous binding before an image is shown.
        	    	viewCache.face.setText("");
        	        String fileName = iconCustom.getName();
        	      if (!StringUtil.isEmpty(fileName)) {
        	          // The upload time is the text after the first "_" up to the first "."; for
        	          // "x_1234.jpg" that is "1234". If there is no "_", the text starts at the
        	          // beginning, so "1234.jpg" also gives "1234".
        	          int index = fileName.indexOf(".");
        	          PicInfo info = new PicInfo();
        	          info.setPicName(fileName);
        	          if (!StringUtil.isEmpty(iconCustom.getFileId())) { 
        	              info.setFileId(iconCustom.getFileId());
        	              try {
        	                  // Without a dot, everything after the first "_" is parsed; "x_1234"
        	                  // gives 1234.
        	                  if (index == -1) {
        	                      info.setUploadTime(Long.valueOf(fileName.substring(
        	                              fileName.indexOf("_") + 1, fileName.length())));
        	                  } else {
        	                      info.setUploadTime(Long.valueOf(fileName.substring(
        	                              fileName.indexOf("_") + 1, index)));
        	                  }
        	              } catch (Exception e) {
        	              }
        	              // Reached whether or not parsing succeeded, because parse errors are
        	              // swallowed above. A zero time shows the fixed default face at
        	              // osFaceImg[17] instead of trying to load a file.
        	              if (info.getUploadTime() == 0) {
        	                  viewCache.face.setImageResource(CAMApp.getInstance().osFaceImg[17]);
        	              } else {
        	                // The staff id goes into the PicInfo before the name suffix is built
        	                // from it.
        	                info.setStaffID(s.getId());  
        	                // Local path of the small avatar: the avatar directory, then "small_",
        	                // then the suffixed name derived from the PicInfo.
        	                String smallPic = FileUtils.getAvatarImagePathDir()
        	                        + "/small_" + ImageUtils.getCamSuffixPicName(info);
        	                // A file already on disk is shown directly through ImageLoader, with
        	                // no download.
        	                if (new File(smallPic).exists()) {
        	                    ImageLoader.getInstance().loadImage(smallPic, viewCache.face);
        	                } else {
                                // Otherwise the ImageWorker fetches the "small" variant into the
                                // face view and reports back through the callback below.
                                mImageWorker.loadImage(position, info, viewCache.face,
                                        null, "small",
                                        new PhotoTransfer.DownloadPicCallBack() {
                                            @Override
                                            public void onPreExecute() {
                                            }

                                            @Override
                                            public void onPostExecute(
                                                    int errorCode) {
                                                // Only a zero error code triggers a refresh. Failed
                                                // downloads leave the placeholder in place.
                                                if (0 == errorCode) {
                                                    // Posting through the main looper keeps
                                                    // notifyDataSetChanged on the UI thread whatever
                                                    // thread reports completion. The 200 ms delay lets
                                                    // the rows rebind shortly after the download
                                                    // finishes.
                                                    Handler h = new Handler(
                                                            context.getMainLooper());
                                                    h.postDelayed(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    notifyDataSetChanged();
                                                                }
                                                            }, 200);
                                                }
                                            }
                                        }, 5);
        	                }
        	             }
        	           } else {
        	               // With a file name but no file id, the avatar falls back to the last
        	               // two characters of the name on the header6 colour, and any image is
        	               // cleared.
        	               String tempName = s.getName();
        	               if (tempName.length() > 2) {
        	                   name = tempName.substring(tempName.length() - 2);
        	               } else {
        	                   name = tempName;
        	               }
        	               viewCache.face.setFillColorResource(R.color.header6);
        	               viewCache.face.setText(name);
                           viewCache.face.setImageDrawable(null);
        	            }
        	         } else {
        	             // A custom icon with an empty file name gets the face18 drawable.
        	             viewCache.face.setImageResource(R.drawable.face18); 
        	         }
        	    }
            }else {
            	// A staff member with no custom icon gets the same face18 drawable.
            	viewCache.face.setImageResource(R.drawable.face18); 
            }
            // Name and department are cleared when absent, so a recycled row does not keep the
            // text of the staff member it showed before.
            if(!StringUtil.isEmpty(s.getName())){
            	viewCache.name.setText(s.getName());
            }else{
            	viewCache.name.setText("");
            }
            // The department text is cleared first, so it stays empty unless an id, a Dept record
            // and a non-empty name are all found.
            viewCache.depart.setText("");
            String deptid = s.getDeptid();
			if(null != deptid){
				// Looked up per bind from the current tenant's department helper, keyed by the
				// staff member's dept id.
				Dept dept = CAMApp.getInstance()
						.getDeptInfoDbHelper(CAMApp.getInstance().getTenant()).getDept(deptid);
				if(null != dept){
					String currDeptName = dept.getName();
					if(!StringUtil.isEmpty(currDeptName)){
						viewCache.depart.setText(currDeptName);
					}
				}
			}
       
        }
        // A null entry gets no tap handlers. The current user, or any row when the phonebook is
        // open, gets the profile/chat handlers; otherwise the chat switch decides.
        if(s == null){
        	viewCache.itemLayout.setOnClickListener(null);
        	viewCache.face.setOnClickListener(null);
        }else if((s.getId() != null && s.getId().equals(CAMApp.selfId)) || CAMApp.isPhonebookOpen){
        	viewCache.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when the tapped layout's parent carries an ItemViewCache tag, that
					// is, when it sits directly in a row root set up by getView.
					if(((View) v.getParent()).getTag() instanceof ItemViewCache){
						// An empty id or the user's own id opens profile editing; any other id
						// opens a chat with that person, with back_type 5 and receive_type 1.
						if (StringUtil.isEmpty(s.getId())
                                || s.getId().equals(
                                        CAMApp.getInstance().getSelfId())) {
		                    Intent intent = new Intent(context,
		                            ProfileEditingActivity.class);
		                    intent.putExtra("extra_staff_id", s.getId());
		                    context.startActivity(intent);
		                    if (context instanceof Activity) {
								((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						} else {
							Intent i = new Intent(context, ChatActivity.class);
	                        i.putExtra("back_type", 5);
	                        i.putExtra("user", s.getId());
	                        i.putExtra("receive_type", 1);
	                        i.putExtra("user_name", s.getName());
	                        context.startActivity(i);
	                        if (context instanceof Activity) {
								((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				}
			});
			// In this branch a tap on the avatar always opens the profile screen for that id, even
			// for someone other than the current user.
			viewCache.face.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(context, 
                            R.anim.grid_item_alpha_anim));
                    
                    Intent intent = new Intent(context, ProfileEditingActivity.class);
                    intent.putExtra("back_type", 5);
                    intent.putExtra("extra_staff_id", s.getId());
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        }else{
        	// With chat enabled, both the avatar and the row run the same choice. Own or empty id
        	// opens the profile, passing the age and phone visibility flags; any other id opens a
        	// chat.
        	if (CAMApp.isChatOpen) {
	        	viewCache.face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtil.isEmpty(s.getId())
                                || s.getId().equals(
                                        CAMApp.getInstance().getSelfId())) {
                            Intent intent = new Intent(context,
                                    ProfileEditingActivity.class);
                            intent.putExtra("back_type", 5);
                            intent.putExtra("extra_staff_id", s.getId());
                            intent.putExtra("is_show_age", s.isShowAge());
                            intent.putExtra("is_show_phone", s.isShowTelephone());
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        } else {
                            // The chat title uses the tenant's stored name for the id rather than
                            // the row's Staff name. The chat starts with startActivityForResult
                            // request code 3, so nothing opens when the context is not an
                            // Activity.
                            Intent i = new Intent(context, ChatActivity.class);
                            Staff staff = s;
                            i.putExtra("user", s.getId());
                            i.putExtra("receive_type", 1);
                            i.putExtra("user_name",
                                    GetUserUtil.getStaffName(CAMApp.getInstance()
                                            .getTenant(), staff.getId()));
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(i,
                                        3);
                                ((Activity) context)
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                            }
                        }
                    }
                });
		        // Mirrors the avatar handler above, so tapping anywhere on the row behaves the
		        // same as tapping the face.
		        viewCache.itemLayout.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                if (StringUtil.isEmpty(s.getId())
                                || s.getId().equals(
                                        CAMApp.getInstance().getSelfId())) {
		                    Intent intent = new Intent(context,
		                            ProfileEditingActivity.class);
		                    intent.putExtra("back_type", 5);
		                    intent.putExtra("extra_staff_id", s.getId());
		                    intent.putExtra("is_show_age", s.isShowAge());
		                    intent.putExtra("is_show_phone", s.isShowTelephone());
		                    context.startActivity(intent);
		                    if (context instanceof Activity) {
		                        ((Activity) context).overridePendingTransition(
		                                R.anim.push_left_in,
		                                R.anim.push_left_out);
		                    }
		                } else {
		                    Intent i = new Intent(context, ChatActivity.class);
		                    Staff staff = s;
		                    i.putExtra("user", s.getId());
		                    i.putExtra("receive_type", 1);
		                    i.putExtra("user_name",
		                            GetUserUtil.getStaffName(CAMApp.getInstance()
		                                    .getTenant(), staff.getId()));
		                    if (context instanceof Activity) {
		                        ((Activity) context).startActivityForResult(i,
		                                3);
		                        ((Activity) context)
		                                .overridePendingTransition(
		                                        R.anim.push_left_in,
		                                        R.anim.push_left_out);
		                    }
		                }
		            }
		        });
        	}else{
        		// With chat off, rows for other people do nothing when tapped; null listeners also
        		// drop handlers left on a recycled row.
        		viewCache.itemLayout.setOnClickListener(null);
        		viewCache.face.setOnClickListener(null);
        	}
        }
        // Long press is never offered for a null entry, an empty id or the current user.
        if(s == null || StringUtil.isEmpty(s.getId())||s.getId().equals(CAMApp.getInstance().getSelfId())){
            viewCache.face.setOnLongClickListener(null);
            viewCache.itemLayout.setOnLongClickListener(null);
        }else{
            // Long press works only while the phonebook is open. The same handler goes on both the
            // avatar and the row.
            if (CAMApp.isPhonebookOpen) {
                viewCache.face.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // If the id is on the privacy list and isShowTel is set, a long toast
                        // (duration 1 is LENGTH_LONG) reports that the number is protected.
                        // Otherwise the call-and-message dialog opens with the default mobile
                        // number.
                        if (JudgePrivacyValue.isContainId(s.getId()) == 1) {
                            if (CAMApp.getInstance().isShowTel) {
                                Toast.makeText(context,
                                        s.getName() + "手机号已设置隐私保护", 1).show();
                            } else {
                                String phoneNum = s.getDefaultMobile();
                                dialogUtil.showCallAndMsgDialog(
                                        phoneNum, s);
                            }
                        } else {
                            String phoneNum = s.getDefaultMobile();
                            dialogUtil.showCallAndMsgDialog(phoneNum,
                                    s);
                        }
                        // Returning true consumes the long press, so the normal tap handler does
                        // not also fire.
                        return true;
                    }
                });
                
                // Same privacy check and dialog as the avatar's long press.
                viewCache.itemLayout
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (JudgePrivacyValue.isContainId(s.getId()) == 1) {
                                    if (CAMApp.getInstance().isShowTel) {
                                        Toast.makeText(context,
                                                s.getName() + "手机号已设置隐私保护", 1)
                                                .show();
                                    } else {
                                        String phoneNum = s.getDefaultMobile();
                                        dialogUtil.showCallAndMsgDialog(
                                                phoneNum, s);
                                    }
                                } else {
                                    String phoneNum = s.getDefaultMobile();
                                    dialogUtil.showCallAndMsgDialog(
                                            phoneNum, s);
                                }
                                return true;
                            }
                        });
            } else {
                // Clears long-press handlers a recycled row may still carry from an earlier
                // binding.
                viewCache.face.setOnLongClickListener(null);
                viewCache.itemLayout.setOnLongClickListener(null);
            }
        }
        return rowView;
    }

    /**
     * View holder stored as each row's tag, so a recycled row reaches its child views without
     * searching again.
     */
    static class ItemViewCache {
        public CircleTextImageView face;         //员工头像
        public TextView name;                    //员工姓名
        public TextView depart;                  //员工部门
        public RelativeLayout itemLayout;        //条目布局
        public RelativeLayout faceLayout;        //头像布局
    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     * A null list makes getCount throw.
     */
    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }
}
