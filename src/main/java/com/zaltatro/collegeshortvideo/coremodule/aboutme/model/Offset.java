/*
 * Wraps one int offset, set at construction and only read afterward.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.model;

public class Offset {

	private int offset;

	public int getOffset() {
		return offset;
	}

	public Offset(int offset) {
		this.offset = offset;
	}
}
