/*
 * Wraps one int id, set at construction and only read afterward.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.model;

public class Identifier {

	private int id;


	public Identifier(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
