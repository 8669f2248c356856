/*
 * Keeps one shared, lazily created map that counts how often each key is passed in.
 */
package com.zaltatro.community.util;

import java.util.HashMap;

public class CounterMap {
	public static HashMap counts = null;
	public static void incrementCount(String key) {

		if (counts == null) {
			counts = new HashMap();
		}

		if (counts.containsKey(key)) {
			// Counts are kept as strings, so each one is parsed and then rewritten one higher.
			int tempCount = Integer.valueOf((String) counts.get(key));

			counts.remove(key);
			counts.put(key, String.valueOf(tempCount + 1));
		} else {
			counts.put(key, String.valueOf("1"));
		}
	}
}
