/*
 * A mutable holder for three strings, all null until assigned.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

public class StringTriple {
	public String first;
	public String second;
	public String third;
}
