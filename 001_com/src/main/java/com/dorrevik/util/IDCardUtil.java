/*
 * Checks whether a string is a well-formed 15- or 18-character identity number. isIDCard checks
 * the characters, then the two-digit region prefix against regionCodes, then the birth year, month
 * and day, and for 18 characters the check character from weights and checkCodes.
 */
package com.dorrevik.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份证相关工具类
 * 
 */
public class IDCardUtil {
	/**
	 * Only the keys matter; isIDCard consults them through containsKey.
	 */
	static final Map<Integer, String> regionCodes = new HashMap<Integer, String>();

	static {
		regionCodes.put(11, "");
		regionCodes.put(12, "");
		regionCodes.put(13, "");
		regionCodes.put(14, "");
		regionCodes.put(15, "");
		regionCodes.put(21, "");
		regionCodes.put(22, "");
		regionCodes.put(23, "");
		regionCodes.put(31, "");
		regionCodes.put(32, "");
		regionCodes.put(33, "");
		regionCodes.put(34, "");
		regionCodes.put(35, "");
		regionCodes.put(36, "");
		regionCodes.put(37, "");
		regionCodes.put(41, "");
		regionCodes.put(42, "");
		regionCodes.put(43, "");
		regionCodes.put(44, "");
		regionCodes.put(45, "");
		regionCodes.put(46, "");
		regionCodes.put(50, "");
		regionCodes.put(51, "");
		regionCodes.put(52, "");
		regionCodes.put(53, "");
		regionCodes.put(54, "");
		regionCodes.put(61, "");
		regionCodes.put(62, "");
		regionCodes.put(63, "");
		regionCodes.put(64, "");
		regionCodes.put(71, "");
		regionCodes.put(81, "");
		regionCodes.put(82, "");
		regionCodes.put(91, "");
	}

	/**
	 * Indexed by the weighted sum modulo 11: a remainder of 2, for example, requires a final 'X'.
	 */
	static final int[] checkCodes = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	/**
	 * One weight per character before the check character; 15-character input uses only the first
	 * 14.
	 */
	static final int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/**
	 * 判断是否合法的身份证号码
	 * 
	 * @param idNumber
	 *            身份证号码
	 */
	public static boolean isIDCard(String idNumber) {
		if (idNumber == null || (idNumber.length() != 15 && idNumber.length() != 18))
			return false;
		char[] cs = idNumber.toUpperCase().toCharArray();
		int checkSum = 0;
		for (int i = 0; i < cs.length; i++) {
			// For either length, a trailing X ends the scan without adding to checkSum.
			if (i == cs.length - 1 && cs[i] == 'X')
				break;// 最后一位可以为字母X
			if (cs[i] < '0' || cs[i] > '9')
				return false;
			if (i < cs.length - 1) {
				checkSum += (cs[i] - '0') * weights[i];
			}
		}
		if (!regionCodes.containsKey(Integer.valueOf(idNumber
				.substring(0, 2)))) {
			return false;
		}
		// A 15-character number has a two-digit year read as 19xx; "85" at positions 6-7 gives
		// 1985.
		int year = Integer.parseInt(idNumber.length() == 15 ? "19"
				+ idNumber.substring(6, 8) : idNumber.substring(6, 10));
		if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR))
			return false;
		int month = Integer.parseInt(idNumber.length() == 15 ? idNumber
				.substring(8, 10) : idNumber.substring(10, 12));
		if (month < 1 || month > 12)
			return false;
		int day = Integer.parseInt(idNumber.length() == 15 ? idNumber
				.substring(10, 12) : idNumber.substring(12, 14));
		// The day is only range-checked, not matched against the month.
		if (day < 1 || day > 31)
			return false;
		// A 15-character number has no check character, so it passes here.
		return idNumber.length() == 15
				|| cs[cs.length - 1] == checkCodes[(checkSum % 11)];
	}

	/**
	 * Drops the first two characters of the current year's decimal string and parses the rest.
	 */
	private static int getCurrentYearSuffix() {
		return Integer.parseInt(String.valueOf(
				new GregorianCalendar().get(Calendar.YEAR)).substring(2));
	}
}
