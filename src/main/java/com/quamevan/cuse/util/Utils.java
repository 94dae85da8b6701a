/*
 * Input checks for forms. Each returns false for null, and otherwise the whole text must match its
 * pattern.
 */
package com.quamevan.cuse.util;

public class Utils {

	/** A mainland mobile number: 11 digits starting with 1 and a digit from 3 to 9. */
	public static boolean isMobileNO(String mobile) {
		// matches needs the full string to fit, so a number with a 12th digit or a second digit of
		// 2 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** A password of 6 to 12 letters or digits. */
	public static boolean isPwd(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,12}");
	}
}
