/*
 * Carries one third-party login outcome posted on the event bus. Status is 1 for success, 0 for
 * cancel and -1 for error.
 */
package com.zaltatro.shortvideo.core.auth.event;

public class AuthResult {

	public static final int STATUS_CANCEL = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR = -1;

	public final int status;
	public final int partnerId;
	public final String openId;
	public  final String unionId;
	public final String accessToken;
	public String message;

	/**
	 * Used for cancel and error results. The three credential fields stay null, so subscribers
	 * read only status, partnerId and message.
	 */
	public AuthResult(int status, int partnerid, String msg) {

		this.status = status;
		this.partnerId = partnerid;
		this.openId = null;
		this.accessToken = null;
		this.unionId = null;
		this.message = msg;
	}
	public AuthResult(int partnerid, String openid,String access_token,String unionid) {

		this.status = STATUS_SUCCESS;
		this.partnerId = partnerid;
		this.openId = openid;
		this.accessToken = access_token;
		this.unionId = unionid;
	}
}
