/*
 * Fills a list of staff rows for a location detail screen, each row showing an avatar, the name,
 * the last known address and a friendly update time. The constructor takes the list and sets up an
 * image worker for small avatars. getView reuses rows through an ItemViewCache tag and picks how
 * to draw the avatar from the staff member's custom icon. It then sets or clears click and
 * long-click listeners according to the CAMApp flags. A finished avatar download refreshes the
 * whole list so rows are drawn again, and setCurrStaffList swaps the list being shown.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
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
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

//位置详情adapter
public class LocDetailAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<Staff> staffList = null;
  /**
   * The list that getCount and getView read; the constructor sets it to the same list object it
   * was given, not a copy.
   */
  private ArrayList<Staff> currStaffList = null;
  private HashMap<String, String> deptMap = null;
  private LayoutProportion layoutProportion;
  private ImageWorker mImageWorker;
  private CallMsgDlgUtil dialogUtil;// 长按电话，短信弹框工具类

  public LocDetailAdapter(Context context, ArrayList<Staff> staffList,
      LayoutProportion layoutProportion) {
    Log.e("constructor", "StaffAdapter");
    this.context = context;
    this.staffList = staffList;
    this.layoutProportion = layoutProportion;
    // A null list becomes an empty one, so the adapter starts with zero rows instead of failing in
    // getCount.
    if (staffList != null) {
      currStaffList = staffList;
    } else {
      currStaffList = new ArrayList<Staff>();
    }
    dialogUtil = new CallMsgDlgUtil(context);
    mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj(); // 获取头像框缓存
    if (mImageWorker != null) {
      mImageWorker.restore();
    }
    // restore() is called only on a worker obtained from the app; without one, the shared instance
    // is used instead.
    if (mImageWorker == null) {
      mImageWorker = ImageWorker.getInstance(context);
    }
    // These settings apply to whichever worker was chosen: thumbnails, no fade-in, and the default
    // chat head shown while an avatar loads.
    mImageWorker.setIsThumb(true);
    mImageWorker.setImageFadeIn(false);
    
    mImageWorker.setLoadingImage(R.drawable.chat_default_head);
  }

  @Override
  public int getCount() {

    return currStaffList.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Rows are recycled: a new row is inflated and its child views are cached in an ItemViewCache
    // stored as the view's tag, while a reused row just reads that tag back.
    View view = convertView;
    ItemViewCache itemCache;
    if (convertView == null) {
      view = LayoutInflater.from(context).inflate(
          R.layout.listview_people_detail, null);
      itemCache = new ItemViewCache();
      itemCache.iv_face = (CircleTextImageView) view
          .findViewById(R.id.iv_listview_people_detail_face);
      itemCache.tv_name = (TextView) view
          .findViewById(R.id.tv_listview_people_detail_name);
      itemCache.tv_addr = (TextView) view
          .findViewById(R.id.tv_listview_people_detail_addr);
      itemCache.tv_updateTime = (TextView) view
          .findViewById(R.id.tv_listview_people_detail_updateTime);
      itemCache.rela_item = (RelativeLayout) view
          .findViewById(R.id.rela_people_detail_item);

      // Sizes from layoutProportion are applied only when a row is inflated, because a recycled
      // row keeps the sizes it already has.
      itemCache.iv_face.getLayoutParams().height = layoutProportion.item_face;
      itemCache.iv_face.getLayoutParams().width = layoutProportion.item_face;
      itemCache.rela_item.getLayoutParams().height = layoutProportion.itemH;
      view.setTag(itemCache);

    } else {
      itemCache = (ItemViewCache) view.getTag();
    }
    // When staff is null the avatar block is skipped and the row is returned without further
    // changes.
    final Staff staff = currStaffList.get(position);
    if (staff != null) {
      AvatarImage imgCustom = staff.getIconCustom();
      String nameStr = null;
      // Text avatars show at most the last two characters of the name: a four-character name ABCD
      // gives CD, and a name of two or fewer characters is used whole.
      if (staff.getName().length() > 2) {
        nameStr = staff.getName()
            .substring(staff.getName().length() - 2);
      } else {
        nameStr = staff.getName();
      }
      if (imgCustom != null) {
        // Type 1 is a preset avatar whose name holds a 1-based index into CAMApp.osFaceImg, so a
        // name of 3 selects entry 2 as the fill color behind the name text; any earlier image is
        // cleared.
        if (imgCustom.getType() == 1) {
          itemCache.iv_face.setText(nameStr);
          itemCache.iv_face.setTextColor(Color.WHITE);
          itemCache.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
              .parseInt(imgCustom.getName())
              - 1]);
          itemCache.iv_face.setImageDrawable(null);
        } else if (imgCustom.getType() == 2) {
          itemCache.iv_face.setText("");
          String picName = imgCustom.getName();
          PicInfo picInfo = null;
          if (!StringUtil.isEmpty(picName)) {
            // sufPos marks the first dot in the picture name, where the timestamp ends.
            int sufPos = picName.indexOf(".");
            picInfo = new PicInfo();
            picInfo.setPicName(picName);
            if (!StringUtil.isEmpty(imgCustom.getFileId())) {// 当含有fileid显示图片
              picInfo.setFileId(imgCustom.getFileId());
              // The upload time is the digits after the first underscore, up to the first dot or
              // to the end: a name like head_1500.jpg yields 1500. A parse failure is swallowed
              // and leaves the time as PicInfo already holds it.
              try {
                // 剥去时间戳值
                if (sufPos == -1) {
                  picInfo.setUploadTime(Long.valueOf(picName.substring(
                      picName.indexOf("_") + 1, picName.length())));
                } else {
                  picInfo.setUploadTime(Long.valueOf(picName.substring(
                      picName.indexOf("_") + 1, sufPos)));
                }
              } catch (Exception e) {
              }
              // With no usable upload time the avatar falls back to the name text on the default
              // fill color.
              if (picInfo.getUploadTime() == 0) {
                itemCache.iv_face.setText(nameStr);
                itemCache.iv_face.setTextColor(Color.WHITE);
                itemCache.iv_face.setFillColorResource(R.color.header6);
                itemCache.iv_face.setImageDrawable(null);
              } else {
                // The staff id is set before the path is built, since this same PicInfo is passed
                // to getCamSuffixPicName and to the image worker.
                picInfo.setStaffID(staff.getId());
                String path = FileUtils.getAvatarImagePathDir()
                    + "/small_"
                    + ImageUtils
                    .getCamSuffixPicName(picInfo);
                File file = new File(path);
                // A small copy already on disk under the avatar directory with a small_ prefix is
                // shown directly; otherwise the image worker fetches the small version into this
                // row's avatar view.
                if (file.exists()) {
                  ImageLoader.getInstance().loadImage(path,
                      itemCache.iv_face);
                } else {
                  mImageWorker.loadImage(position, picInfo,
                      itemCache.iv_face, null,
                      "small",
                      new PhotoTransfer.DownloadPicCallBack() {

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onPostExecute(int flag) {
                          // When the download finishes, a handler on the context's main looper
                          // waits 200 ms and then calls notifyDataSetChanged. Every visible row is
                          // then bound again, so this row can take the disk branch if the file is
                          // present by then.
                          Handler handler = new Handler(context
                              .getMainLooper());
                          handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              notifyDataSetChanged();
                            }
                          }, 200);
                        }
                      }, 5);
                }
              }

            } else {
              // Without a file id there is nothing to fetch, so the last two characters of the
              // name are shown on the default fill color.
              String mStaffName = staff.getName();
              if (mStaffName.length() > 2) {
                mStaffName = mStaffName.substring(mStaffName.length() - 2);
              }
              itemCache.iv_face.setImageDrawable(null);
              itemCache.iv_face.setText(mStaffName);
              itemCache.iv_face.setFillColorResource(R.color.header6);
            }

          } else {
            // Any icon type other than 1 or 2 falls back to the name text on the default fill
            // color.
            itemCache.iv_face.setText(nameStr);
            itemCache.iv_face.setTextColor(Color.WHITE);
            itemCache.iv_face.setFillColorResource(R.color.header6);
            itemCache.iv_face.setImageDrawable(null);
          }
        }
      } else {
        // Staff without a custom icon get the same name-text avatar.
        itemCache.iv_face.setText(nameStr);
        itemCache.iv_face.setTextColor(Color.WHITE);
        itemCache.iv_face.setFillColorResource(R.color.header6);
        itemCache.iv_face.setImageDrawable(null);
      }
    }
    if (staff == null) {
      return view;
    }
    itemCache.tv_name.setText(staff.getName());
    // The address and update time are written only when a location exists; without one, the
    // address shows a fixed placeholder text.
    if (staff.getLocation() != null) {
      if(staff.getLocation().getAddress() != null){//地址
        itemCache.tv_addr.setText(staff.getLocation().getAddress());
      }
      if(staff.getLocation() != null){//更新时间
        itemCache.tv_updateTime.setText(TimeUtil.getFriendlyChatTime(staff.getLocation().getUpdatetime(),true));
      }  
    }else {
      itemCache.tv_addr.setText("未取到地址");
    }
    
    //本人或已开启通讯录时
    if (staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen) {
      //点击条目进入会话-监听item点击空白处
      itemCache.rela_item.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // 仅处理父视图为列表条目的点击
          if (((View)v.getParent()).getTag() instanceof ItemViewCache) {
            // In this branch a row click opens the profile screen for one's own entry or one with
            // an empty id, and opens a chat with anyone else. Both screens start through plain
            // startActivity with back_type 5.
            if (StringUtil.isEmpty(staff.getId())
              || staff.getId().equals(CAMApp.getInstance().getSelfId())) {// 空间轴
            Intent intent = new Intent(context, ProfileEditingActivity.class);
            intent.putExtra("back_type", 5);
            intent.putExtra("extra_staff_id", staff.getId());
            intent.putExtra("is_show_age", staff.isShowAge());
            intent.putExtra("is_show_phone", staff.isShowTelephone());
            context.startActivity(intent);
            // overridePendingTransition exists only on Activity, hence the instanceof check before
            // the slide animation.
            if (context instanceof Activity) {
              ((Activity) context).overridePendingTransition(
                  R.anim.push_left_in, R.anim.push_left_out);
            }
          } else { // 会话
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("back_type", 5);
            intent.putExtra("user", staff.getId());
            intent.putExtra("receive_type", 1);
            intent.putExtra("user_name", staff.getName());
            context.startActivity(intent);
            if (context instanceof Activity) {
              ((Activity) context).overridePendingTransition(
                  R.anim.push_left_in, R.anim.push_left_out);
            }
          }
          }
        }
      });
      
      //点击头像进入空间轴
      itemCache.iv_face.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Here the avatar always opens the profile screen after a short alpha animation, whoever
          // the row belongs to.
          v.startAnimation(AnimationUtils.loadAnimation(context,
              R.anim.grid_item_alpha_anim));
          // 进个人信息界面
          Intent intent = new Intent(context, ProfileEditingActivity.class);
          intent.putExtra("back_type", 5);
          intent.putExtra("extra_staff_id", staff.getId());
          intent.putExtra("is_show_age", staff.isShowAge());
          intent.putExtra("is_show_phone", staff.isShowTelephone());
          context.startActivity(intent);
          if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_left_out);

          }
        }
        
      });
    }else{
      // With the phonebook closed, on a row that is not one's own, chat access decides what clicks
      // do. When chat is open, the avatar and the row open a chat for other staff through
      // startActivityForResult with request code 3. This happens only when context is an Activity,
      // and the shown name is looked up through GetUserUtil for the current tenant.
      if (CAMApp.isChatOpen) {
        itemCache.iv_face.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (StringUtil.isEmpty(staff.getId())
                || staff.getId().equals(CAMApp.getInstance().getSelfId())) {// 空间轴
              Intent intent = new Intent(context,
                  ProfileEditingActivity.class);
              intent.putExtra("back_type", 5);
              intent.putExtra("extra_staff_id", staff.getId());
              intent.putExtra("is_show_age", staff.isShowAge());
              intent.putExtra("is_show_phone", staff.isShowTelephone());
              context.startActivity(intent);
              if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
              }
            } else { // 会话
              Intent intent = new Intent(context, ChatActivity.class);
              intent.putExtra("user", staff.getId());
              intent.putExtra("receive_type", 1);
              intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),staff.getId()));
              if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent,
                    3);
                ((Activity) context).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
              }
            }
          }
        });
        // 点击条目进入会话
        itemCache.rela_item.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (StringUtil.isEmpty(staff.getId())
                || staff.getId().equals(CAMApp.getInstance().getSelfId())) {// 空间轴
              Intent intent = new Intent(context,
                  ProfileEditingActivity.class);
              intent.putExtra("back_type", 5);
              intent.putExtra("extra_staff_id", staff.getId());
              intent.putExtra("is_show_age", staff.isShowAge());
              intent.putExtra("is_show_phone", staff.isShowTelephone());
              context.startActivity(intent);
              if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
              }
            } else { // 会话
              Intent intent = new Intent(context, ChatActivity.class);
              intent.putExtra("user", staff.getId());
              intent.putExtra("receive_type", 1);
              intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
                  staff.getId()));
              if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent,
                    3);
                ((Activity) context).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
              }
            }
          }
        });
      }else {
        // Listeners are cleared explicitly because a recycled row would otherwise keep the
        // handlers set for the previous staff member.
        itemCache.iv_face.setOnClickListener(null);
        itemCache.rela_item.setOnClickListener(null);
      }
    }
        
    // Long-press to call or message is offered only for other staff with a non-empty id, and only
    // while the phonebook is open.
    if (!StringUtil.isEmpty(staff.getId())
        && !staff.getId().equals(CAMApp.getInstance().getSelfId())) {
      if (CAMApp.isPhonebookOpen) {
        // 长按头像进入拨打电话
        itemCache.iv_face.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            String mobile;
            // When JudgePrivacyValue returns 1 for the id and isShowTel is set, a toast says the
            // number is privacy-protected. Every other case opens the call-and-message dialog with
            // the default mobile. Returning true consumes the long press so the click listener
            // does not also fire.
            if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
              if (CAMApp.getInstance().isShowTel) {
                T.showShort(context, staff.getName() + "手机号已设置隐私保护");
              } else {
                mobile = staff.getDefaultMobile();
                dialogUtil.showCallAndMsgDialog(mobile, staff);
              }
            } else {
              mobile = staff.getDefaultMobile();
              dialogUtil.showCallAndMsgDialog(mobile, staff);
            }
            return true;
          }

        });

        itemCache.rela_item.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            String mobile;
            // The row uses the same privacy rule and dialog as the avatar's long press.
            if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
              if (CAMApp.getInstance().isShowTel) {
                T.showShort(context, staff.getName() + "手机号已设置隐私保护");
              } else {
                mobile = staff.getDefaultMobile();
                dialogUtil.showCallAndMsgDialog(mobile, staff);
              }
            } else {
              mobile = staff.getDefaultMobile();
              dialogUtil.showCallAndMsgDialog(mobile, staff);
            }
            return true;
          }

        });
      }else {
        itemCache.iv_face.setOnLongClickListener(null);
        itemCache.rela_item.setOnLongClickListener(null);
      }

    }else {
      // Own or id-less rows must drop any long-click handlers left over from a recycled row.
      itemCache.iv_face.setOnLongClickListener(null);
      itemCache.rela_item.setOnLongClickListener(null);
    }
    return view;
  }

  /**
   * Holds a row's child views so that reusing the row needs no findViewById lookups.
   */
  static class ItemViewCache {
    public CircleTextImageView iv_face;
    public TextView tv_name;
    public TextView tv_addr;
    public TextView tv_updateTime;
    public RelativeLayout rela_item;
  }

  public ArrayList<Staff> getCurrStaffList() {
    return currStaffList;
  }

  /**
   * Replaces the list that getCount and getView read; the ListView redraws only after
   * notifyDataSetChanged is called.
   */
  public void setCurrStaffList(ArrayList<Staff> currStaffList) {
    this.currStaffList = currStaffList;
  }
}
