/*
 * Makes the signature the server checks, using only the map and secret passed in; the hashing
 * itself is left to Md5Util.
 */
package com.quamevan.cuse.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the MD5 of its entries, sorted by key and written key=value joined by '&',
 * followed by the secret. The callers build it from apiId and functioncode only.
 */
public class SimpleTokenUtil {

	public static String buildToken(Map<String, String> map, String secret) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in natural String order, so the caller's map type and insertion order
		// do not matter; a null key throws here.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// e.g. {b=2, a=1} with secret s hashes the text a=1&b=2s; a null value is written as
			// null.
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return Md5Util.encodeString(sb.append(secret).toString());
	}
}
