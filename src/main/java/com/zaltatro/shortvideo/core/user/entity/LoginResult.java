/*
 * Holds the outcome of a completed login: two ids, a token and a newUser flag, all final and set
 * once by the constructor.
 */
package com.zaltatro.shortvideo.core.user.entity;

/** 
* @ClassName: LoginResult
* @Description: 登录返回结果 
*/
public class LoginResult {
	public final long userId;
	public final long kugouId;
	public final String token;
	public final boolean newUser;
	public LoginResult(long userId, long kugouId, String token, boolean newUser) {
		super();
		this.userId = userId;
		this.kugouId = kugouId;
		this.token = token;
		this.newUser = newUser;
	}

}
