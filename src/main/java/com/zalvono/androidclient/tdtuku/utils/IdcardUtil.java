/*
 * Checks an identity number in a fixed order and returns the first failing message: length,
 * digits, birth date, region code, then the check character for 18-digit numbers. An empty string
 * means the number is valid.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验(GB 11643): 15 位或 18 位, 地区码、出生日期、18 位的校验码。
 */
public class IdcardUtil {
	/** 省级行政区代码(身份证前两位) */
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * @return 有效时为空串, 否则为错误提示
	 * @throws ParseException 出生日期无法解析
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr == null) {
			return "身份证号码不能为空";
		}
		String id = idStr.trim().toUpperCase(Locale.US);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+")) {
			return id.length() == 18 ? "身份证号码前17位应都为数字" : "15位身份证号码应都为数字";
		}
		// A 15-digit number carries a two-digit year at positions 6-11, read as 19xx.
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing makes an impossible date such as 19990230 throw ParseException
		// instead of rolling over.
		format.setLenient(false);
		Date date = format.parse(birth);
		Calendar min = Calendar.getInstance();
		min.add(Calendar.YEAR, -150);
		if (date.after(new Date()) || date.before(min.getTime())) {
			return "身份证出生日期不在有效范围";
		}
		// Commas on both sides make the search match one whole code, never digits spanning two
		// neighbours.
		if (PROVINCES.indexOf("," + id.substring(0, 2) + ",") < 0) {
			return "身份证地区编码错误";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted digit sum modulo 11 picks the expected character; for example, a
			// remainder of 2 requires 'X'.
			if (CHECK_CODES[sum % 11] != id.charAt(17)) {
				return "身份证号码校验位错误";
			}
		}
		return "";
	}
}
