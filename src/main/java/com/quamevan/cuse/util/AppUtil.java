/*
 * Asks the package manager for the running app's own package info and returns its version name,
 * for display.
 */
package com.quamevan.cuse.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** The versionName of the manifest, or "" if the package can't be read. */
	public static String getVersionName(Context context) {
		try {
			// Flag 0 requests only the basic package info.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
