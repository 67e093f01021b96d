package com.cyvonia.cam.android.phone.util;

import java.util.regex.Pattern;

/**
 * 手机号、电话号码、验证码的格式校验
 */
public class VerifyPhoneNumUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话/传真：可带区号与分机号，如 010-12345678、0571-1234567-123 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
	private static final Pattern VERIFY = Pattern.compile("^\\d{4,6}$");

	/** 是否为11位手机号 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/** 是否为固定电话号码 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	/** 是否为4到6位数字的验证码 */
	public static boolean isVerify(String code) {
		return code != null && VERIFY.matcher(code.trim()).matches();
	}
}
