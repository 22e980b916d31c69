/*
 * Static format checks for 18-digit resident ID numbers and for phone numbers; each check returns
 * false for null rather than throwing.
 */
package cn.callaren.jmt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 通用校验：身份证号码、电话号码
 */
public class CommonUtil {

	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	/**
	 * 18位居民身份证号码：17位数字（含出生日期）加校验码
	 */
	public static boolean isIDCard(String idCard) {
		// The shape is checked first: 17 digits, then a digit or X in either case, so the loop
		// below can treat characters 0 to 16 as digits.
		if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing refuses impossible dates, such as a 13th month, instead of rolling
		// them over; characters 6 to 13 hold the birth date, which must not be in the future.
		format.setLenient(false);
		try {
			if (format.parse(idCard.substring(6, 14)).getTime() > System
					.currentTimeMillis()) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// The weighted sum mod 11 indexes ID_CHECK: a sum of 200 gives 200 % 11 = 2, so the last
		// character must be X, and toUpperCase lets a lower-case x pass too.
		return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(idCard
				.charAt(17));
	}

	/**
	 * 手机号码或固定电话号码
	 */
	public static boolean isPhoneNumber(String number) {
		return isMobilePhoneNumber(number)
				|| (number != null && number.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}"));
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobilePhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
