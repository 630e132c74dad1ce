package com.norsaza.luckmomdoctor.rceiver;

/**
 * Helpers of the push receiver.
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
