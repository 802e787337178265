/*
 * Holds one public, mutable int balance that the constructor sets.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.model;

public class Balance {

	/** 余额 */
	public int balance;

	public Balance(int balance) {
		this.balance = balance;
	}
}
