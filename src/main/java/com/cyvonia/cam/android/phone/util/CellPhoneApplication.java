package com.cyvonia.cam.android.phone.util;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.CAMApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 调用手机的电话、短信与通讯录
 */
public class CellPhoneApplication {

	/** 拨打电话（打开拨号界面） */
	public static void takeCall(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			T.showShort(context, "没有电话号码");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 给一个号码发短信（打开短信界面） */
	public static void takeMessage(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			T.showShort(context, "没有电话号码");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "没找到分享的应用");
		}
	}

	/** 给一个号码发内容为content的短信（打开短信界面） */
	public static void takeMessage(Context context, String phone, String content) {
		if (TextUtils.isEmpty(phone)) {
			T.showShort(context, "没有电话号码");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.trim()));
		intent.putExtra("sms_body", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "没找到分享的应用");
		}
	}

	/** 以content为内容给多个号码发短信（打开短信界面） */
	public static void sendSms(Context context, String content, List<String> phones) {
		StringBuilder sb = new StringBuilder();
		if (phones != null) {
			for (String phone : phones) {
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(phone.trim());
			}
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sb));
		intent.putExtra("sms_body", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "没找到分享的应用");
		}
	}

	/** 通讯录中使用该号码的联系人姓名 */
	public static ArrayList<String> selectByNumber(Context context, String number) {
		ArrayList<String> names = new ArrayList<String>();
		if (TextUtils.isEmpty(number)) {
			return names;
		}
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return names;
	}

	/** 把同事保存到手机通讯录 */
	public static void addContact(String name, String defaultMobile, String officeTel,
			String email, Bitmap face, String mobile, String address, String zipcode, String fax)
			throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		addData(ops, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				CommonDataKinds.StructuredName.DISPLAY_NAME, name, null, 0);
		addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER,
				defaultMobile, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
		if (mobile != null && !mobile.equals(defaultMobile)) {
			addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER,
					mobile, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
		}
		addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER,
				officeTel, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
		addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, fax,
				CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_WORK);
		addData(ops, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.DATA, email,
				CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
		addData(ops, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
				CommonDataKinds.StructuredPostal.STREET, address,
				CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_WORK);
		addData(ops, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
				CommonDataKinds.StructuredPostal.POSTCODE, zipcode,
				CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_WORK);
		if (face != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Photo.PHOTO, out.toByteArray()).build());
		}
		ContentResolver resolver = CAMApp.getInstance().getContentResolver();
		resolver.applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType,
			String key, String value, String typeKey, int type) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		ContentProviderOperation.Builder b = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType).withValue(key, value);
		if (typeKey != null) {
			b.withValue(typeKey, type);
		}
		ops.add(b.build());
	}
}
