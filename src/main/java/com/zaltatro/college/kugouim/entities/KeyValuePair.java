/*
 * Pairs a string key with any value; toString joins them with no separator, so "a" and 1 give
 * "a1".
 */
package com.zaltatro.college.kugouim.entities;

public class KeyValuePair {

	public String key;

	public Object value;

	public KeyValuePair(String k, Object v) {
		key = k;
		value = v;
	}

	@Override
	public String toString() {
		return key+value;
	}

}
