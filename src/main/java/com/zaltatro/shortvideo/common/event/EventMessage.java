/*
 * EventBus payload that pairs an int code with an optional argument; AbsFragment acts only on the
 * login-success, login-fail and logout codes.
 */
package com.zaltatro.shortvideo.common.event;

/**
 * 事件分发
 */
public class EventMessage {
	public static final int LOGIN_SUCCESS = 0x101;
	public static final int LOGIN_FAIL = 0x102;
	public static final int LOGIN_CANCEL = 0x103;
	public static final int LOGOUT = 0x104;
	public static final int ACCOUNT_CHANGED = 0x105;

	public int what;
	/**
	 * The argument's type depends on the sender; AbsFragment does not read it.
	 */
	public Object args;

	public EventMessage(int what, Object args) {
		this.what = what;
		this.args = args;
	}
}
