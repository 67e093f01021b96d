/*
 * Builds the dialogs for acting on one staff member: calling, texting, or saving the staff as a
 * phone contact. showCallAndMsgDialog lists the three actions from callMsgList. Call and text
 * first ask isShowPhoneNumber whether a number picker is needed; if so, showPhoneNumberDialog
 * lists the rows built by getNumber, otherwise the phone passed in is used directly. Saving
 * requests contact permissions, looks for contacts stored under the staff's default mobile, and
 * either adds a contact or asks first through showAddConDialog. The office phone, fax and avatar
 * bitmap given to the new contact come from getOfficeTel, getFax and getStaffFace.
 */
package com.cyvonia.cam.android.communication.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CallMsgDlgUtil {
    private Context context;
    /**
     * Rows of the action dialog in fixed order: call, text, save. The click handler in
     * showCallAndMsgDialog switches on these positions, so reordering the rows changes which
     * action each one runs.
     */
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    private ImageCache mImageCache;
    private ImageWorker mAvatarImageWorker;

    /**
     * Prefers the avatar image worker held by the application object and falls back to
     * ImageWorker.getInstance when that is null. The application context must be a CAMApp, or the
     * cast throws.
     */
    public CallMsgDlgUtil(Context context) {
        this.context = context;
        mImageCache = ImageCache.getInstance();
        mAvatarImageWorker = ((CAMApp) context.getApplicationContext()).getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null) {
            mAvatarImageWorker = ImageWorker.getInstance(context);
        }
        // Each construction sets the worker to thumbnail mode with the default chat head as the
        // loading image before any avatar is looked up.
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
        initCallMsgDialogList();
    }

    /**
     * Each row map holds a drawable resource id under "pic" and the visible label under "title".
     */
    private void initCallMsgDialogList() {
        HashMap<String, Object> item1 = new HashMap<String, Object>();
        item1.put("pic", R.drawable.commu_call);
        item1.put("title", "打电话");
        HashMap<String, Object> item2 = new HashMap<String, Object>();
        item2.put("pic", R.drawable.commu_msg);
        item2.put("title", "发短信");
        HashMap<String, Object> item3 = new HashMap<String, Object>();
        item3.put("pic", R.drawable.commu_save);
        item3.put("title", "存到手机");
        callMsgList.add(item1);
        callMsgList.add(item2);
        callMsgList.add(item3);
    }

    /**
     * 展示拨打电话、发短信对话框
     *
     */
    public void showCallAndMsgDialog(final String phone, final Staff staff) {
        // An empty phone shows nothing at all. The staff must be non-null, because its name
        // becomes the dialog title.
        if (!StringUtil.isEmpty(phone)) {
            final BlueDialog callMsgDialog = new BlueDialog(context);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle(staff.getName());
            callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 calls, 1 texts and 2 saves the contact, matching the order in
                    // which initCallMsgDialogList adds the rows.
                    switch (i) {
                        case 0:
                            // When isShowPhoneNumber finds another number source, the picker
                            // offers all numbers; otherwise the phone argument is dialled
                            // directly. In both cases the action dialog is closed afterwards.
                            if (isShowPhoneNumber(staff, false)) {
                                showPhoneNumberDialog(staff, false);
                            } else {
                                CellPhoneApplication.takeCall(context, phone);
                            }
                            callMsgDialog.dismiss();
                            break;
                        case 1:
                            // Texting runs the same check with isSendMessage true, so only the
                            // alternate mobile counts and the office phone is left out.
                            if (isShowPhoneNumber(staff, true)) {
                                showPhoneNumberDialog(staff, true);
                            } else {
                                CellPhoneApplication.takeMessage(context, phone);
                            }
                            callMsgDialog.dismiss();
                            break;
                        case 2:
                            // The action dialog closes before the permission request, so it is
                            // gone whether access is granted or denied.
                            callMsgDialog.dismiss();
                            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.WRITE_CONTACTS};
                            Helper.getPermission(context, permissions, new PermissionManager.PermissionsListener() {
                                @Override
                                public void onPermissionGranted() {
                                    ArrayList<String> contactNameList;
                                    boolean isSameContactName = false;
                                    try {
                                        // The lookup uses the staff's default mobile, not the
                                        // phone argument, so it finds contacts already stored
                                        // under that number.
                                        contactNameList = CellPhoneApplication.selectByNumber(context, staff.getDefaultMobile());
                                        // No match adds a contact at once. With one or more
                                        // matches, an exact name match stops with a toast;
                                        // otherwise showAddConDialog asks the user, naming the
                                        // first match.
                                        if (contactNameList != null && contactNameList.size() != 0) {
                                            if (contactNameList != null) {
                                                for (int j = 0; j < contactNameList.size(); j++) {
                                                    String name = contactNameList.get(j);
                                                    if (!StringUtil.isEmpty(name) && name.equals(staff.getName())) {
                                                        isSameContactName = true;
                                                        T.show(CAMApp.getInstance(), "手机中已存在该联系人", Toast.LENGTH_LONG);
                                                        break;
                                                    }
                                                }
                                                // Example: stored names ["A", "B"] for a staff named
                                                // "B" stop with the toast. For a staff named "C",
                                                // the dialog names "A". If the first stored name is
                                                // empty, neither happens.
                                                if (!isSameContactName && contactNameList.size() > 0 && !StringUtil.isEmpty(contactNameList.get(0))) {
                                                    showAddConDialog(contactNameList.get(0), staff);
                                                }
                                            }
                                        } else {
                                            // The contact gets the name, default mobile, formatted
                                            // office phone, email, cached avatar (null when none
                                            // is found), the unparsed mobile field that
                                            // getOtherMobile treats as a JSON array, address, zip
                                            // code and formatted fax.
                                            CellPhoneApplication.addContact(staff.getName(), staff.getDefaultMobile(),
                                                    getOfficeTel(staff),
                                                    staff.getEmail(), getStaffFace(staff), staff.getMobile(), staff.getAddress(), staff.getZipcode(), getFax(staff));
                                        }
                                    } catch (Exception e) {
                                        // A failure while querying or writing contacts is only
                                        // printed, and the user sees no message.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                                    super.onPermissionDenied(deniedList);
                                    // On denial the user gets a short toast and nothing is saved.
                                    T.showShort(context, "无通讯录权限");
                                }
                            });
                            break;
                    }

                }
            });
            callMsgDialog.showDialog();
        }
    }

    /**
     * The rows come from getNumber, so the row order there decides which number each position
     * dials or texts.
     */
    private void showPhoneNumberDialog(Staff staff, boolean isSendMessage) {
        final ArrayList<HashMap<String, Object>> list = getNumber(staff, isSendMessage);
        final BlueDialog callMsgDialog = new BlueDialog(context);
        callMsgDialog.setCanceledOnTouchOutside(true);
        callMsgDialog.setTitle("选择电话号码");
        callMsgDialog.setPhoneNumberItems(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case dials or texts the "title" of the row at the tapped position, then
                // closes the picker.
                switch (position) {
                    case 0:
                        HashMap<String, Object> itemOne = list.get(0);
                        if (isSendMessage) {
                            CellPhoneApplication.takeMessage(context, (String) itemOne.get("title"));
                        } else {
                            CellPhoneApplication.takeCall(context, (String) itemOne.get("title"));
                        }
                        callMsgDialog.dismiss();
                        break;
                    case 1:
                        HashMap<String, Object> itemTwo = list.get(1);
                        if (isSendMessage) {
                            CellPhoneApplication.takeMessage(context, (String) itemTwo.get("title"));
                        } else {
                            CellPhoneApplication.takeCall(context, (String) itemTwo.get("title"));
                        }
                        callMsgDialog.dismiss();
                        break;
                    case 2:
                        HashMap<String, Object> itemThree = list.get(2);
                        if (isSendMessage) {
                            CellPhoneApplication.takeMessage(context, (String) itemThree.get("title"));
                        } else {
                            CellPhoneApplication.takeCall(context, (String) itemThree.get("title"));
                        }
                        callMsgDialog.dismiss();
                        break;
                }
            }
        });
        callMsgDialog.showDialog();
    }

    /**
     * 从json字符串解析出备用手机号的一个号码
     */
    private String getOtherMobile(String otherMobile) {
        // Returns an empty string for empty input, for text that is not a JSON array, or for an
        // empty array. Otherwise it returns the first element as text, e.g. ["111","222"] gives
        // "111".
        String number = "";
        if (!StringUtil.isEmpty(otherMobile)) {
            try {
                JSONArray array = new JSONArray(otherMobile);
                number = array.optString(0, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    public void showAddConDialog(String contactName, final Staff staff) {
        final CustomDialog mDialog = new CustomDialog(context);
        mDialog.setTitle("提示");
        // The message puts the first stored contact name and the default mobile together inside
        // the parentheses, with no separator between them.
        mDialog.setMessage("联系人(" + contactName + staff.getDefaultMobile() + ")已存在，是否继续保存？");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Save adds the contact with the same fields as the no-match path in
                // showCallAndMsgDialog, even though a contact with that number exists. Errors are
                // only printed.
                mDialog.dismiss();
                try {
                    CellPhoneApplication.addContact(staff.getName(), staff.getDefaultMobile(),
                            getOfficeTel(staff),
                            staff.getEmail(), getStaffFace(staff), staff.getMobile(), staff.getAddress(), staff.getZipcode(), getFax(staff));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

    /**
     * 根据Staff内容判断是否显示电话号码选择对话框
     */
    public boolean isShowPhoneNumber(Staff staff, boolean isSendMessage) {
        // True when the mobile field is non-empty or, for calls only, the office phone has a
        // number. The default mobile is not counted, so a staff with only a default mobile skips
        // the picker.
        int count = 0;
        if (!StringUtil.isEmpty(staff.getMobile())) {
            count++;
        }
        if (!isSendMessage && staff.getOfficeTel() != null && !StringUtil.isEmpty(staff.getOfficeTel().getNumber())) {
            count++;
        }
        return count > 0;
    }

    /**
     * Row one always holds the default mobile, even when it is empty. The alternate mobile follows
     * when the mobile field is non-empty, and the office number is added only for calls. Example:
     * a call with no mobile field but an office number gives two rows, with the office number at
     * position 1.
     */
    public ArrayList<HashMap<String, Object>> getNumber(Staff staff, boolean isSendMessage) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> itemOne = new HashMap<String, Object>();
        itemOne.put("title", staff.getDefaultMobile());
        list.add(itemOne);
        if (!StringUtil.isEmpty(staff.getMobile())) {
            HashMap<String, Object> itemTwo = new HashMap<String, Object>();
            itemTwo.put("title", getOtherMobile(staff.getMobile()));
            list.add(itemTwo);
        }
        if (!isSendMessage && staff.getOfficeTel() != null && !StringUtil.isEmpty(staff.getOfficeTel().getNumber())) {
            HashMap<String, Object> itemThree = new HashMap<String, Object>();
            itemThree.put("title", staff.getOfficeTel().getNumber());
            list.add(itemThree);
        }
        return list;
    }

    /**
     * Returns a cached bitmap only for a custom avatar of type 2 with a non-empty name whose
     * upload time parses to a nonzero value. Every other case returns null.
     */
    public Bitmap getStaffFace(Staff s) {
        AvatarImage avatarImage = s.getIconCustom();
        if (avatarImage != null && avatarImage.getType() == 2 && !StringUtil.isEmpty(avatarImage.getName())) {
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(avatarImage.getName());
            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                picInfo.setFileId(avatarImage.getFileId());
            }
            // The upload time is the text after the first "_", up to the first "." or to the end
            // of the name when there is no dot. For example, "x_1700.jpg" gives 1700. With no "_",
            // the text starts at index 0.
            int index = avatarImage.getName().indexOf(".");
            // A name whose part does not parse as a long, or whose dot comes before the
            // underscore, throws. The exception is ignored, leaving the upload time as PicInfo
            // holds it.
            try {
                if (index == -1) {
                    picInfo.setUploadTime(Long.valueOf(avatarImage.getName().substring(avatarImage.getName().indexOf("_") + 1, avatarImage.getName().length())));
                } else {
                    picInfo.setUploadTime(Long.valueOf(avatarImage.getName().substring(avatarImage.getName().indexOf("_") + 1, index)));
                }
            } catch (Exception e1) {
            }
            // Only a nonzero upload time leads to the cache lookup, so a name such as "x_0.jpg"
            // returns null.
            if (picInfo.getUploadTime() != 0) {
                picInfo.setStaffID(CAMApp.getInstance().getSelfId());
                // The cache key is built from the "small" size tag, the picture name and 5. The
                // staff id set just above does not go into it.
                String cacheKey = mAvatarImageWorker.generateCacheKey("small",
                        picInfo.getPicName(), 5);
                return mImageCache.loadBitmap(cacheKey);
            }
        }
        return null;
    }

    /**
     * Joins area code, number and extension with hyphens and skips empty parts. For example,
     * "010", "1234", "56" gives "010-1234-56", and with no area code the result is "1234-56".
     * Returns null for a null staff or when there is no office phone.
     */
    public String getOfficeTel(Staff s) {
        if (s == null) {
            return null;
        }
        String tel = null;
        Tel officeTel = s.getOfficeTel();
        if (officeTel != null) {
            String areaCode = officeTel.getAreaCode();
            String number = officeTel.getNumber();
            String extension = officeTel.getExtension();
            tel = number;
            if (areaCode != null && areaCode.length() != 0) {
                tel = areaCode + "-" + tel;
            }
            if (extension != null && extension.length() != 0) {
                tel = tel + "-" + extension;
            }
        }
        return tel;
    }

    /**
     * Formats the fax the same way getOfficeTel formats the office phone, and returns null when
     * the staff has no fax.
     */
    public String getFax(Staff s) {
        Tel fax = s.getFax();
        String tel = null;
        if (fax != null) {
            String areaCode = fax.getAreaCode();
            tel = fax.getNumber();
            String extension = fax.getExtension();
            if (areaCode != null && areaCode.length() != 0) {
                tel = areaCode + "-" + tel;
            }
            if (extension != null && extension.length() != 0) {
                tel = tel + "-" + extension;
            }
        }
        return tel;
    }
}
