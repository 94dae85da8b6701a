/*
 * Adds up the byte length of a file or, going down through every subfolder, of all files below a
 * folder. It then picks the largest unit that keeps the number at 1 or more and prints it with two
 * decimals.
 */
package com.quamevan.cuse.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/** The size of a file, or of all files under a folder, as text such as "0B" or "1.50KB". */
	public static String getFileOrFilesSize(String filePath) {
		long size = getSize(new File(filePath));
		// e.g. 1536 bytes is 1.5 in KB and prints as 1.50KB; a path that does not exist has length
		// 0 and prints as 0B.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a folder that can't be read, and such a folder then counts as
		// 0 bytes.
		if (files != null) {
			for (File child : files) {
				size += getSize(child);
			}
		}
		return size;
	}
}
