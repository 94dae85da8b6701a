package com.quamevan.cuse.autoscroll;

import java.util.List;

public class ListUtils {

	/** The size of a list, 0 for null. */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
