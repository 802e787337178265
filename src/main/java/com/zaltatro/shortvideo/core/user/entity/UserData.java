/*
 * Describes the credentials for one login attempt. Each of the three constructors fills one
 * credential set and sets exactly one of isPassword, isThirdparty and isMobile to true, so callers
 * branch on those flags to know which getters hold data. Fields that a constructor does not set
 * keep Java defaults (null, 0 or false).
 */
package com.zaltatro.shortvideo.core.user.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/** 
* @ClassName: UserData
* @Description: 登录数据类 
*/
public class UserData implements Initable {

	private String account;//用户名
	private String password;//密码
	private boolean isThirdparty;//是否是第三方
	private int partnerid;//第三方id
	private String openid;//openid
	private String accesstoken;//token
	private String unionid;//unionid
	private long kugouUserId;
	private String kugouToken;
	private boolean isPassword;//账号+密码登录
	private boolean isMobile;//手机+验证码登录
	/**
	 * Account-and-password form: the partner, openid, token and numeric id fields stay null or
	 * zero.
	 */
	public UserData(String account, String password) {
		super();
		this.account = account;
		this.password = password;
		isPassword = true;
		isThirdparty = false;
		isMobile = false;
	}
	public UserData(int partnerid, String openid,
			String accesstoken, String unionid) {
		super();
		this.partnerid = partnerid;
		this.openid = openid;
		this.accesstoken = accesstoken;
		this.unionid = unionid;
		isPassword = false;
		isThirdparty = true;
		isMobile = false;
	}
	/**
	 * This form sets both the account/password pair and the id/token pair, yet reports isPassword
	 * as false. Check isMobile, not isPassword, to detect it.
	 */
	public UserData(long kugouUserId, String kugouToken, String account, String password) {
		this.kugouUserId = kugouUserId;
		this.kugouToken = kugouToken;
		this.account = account;
		this.password = password;
		isPassword = false;
		isThirdparty = false;
		isMobile = true;
	}
	public String getAccount() {
		return account;
	}
	public String getPassword() {
		return password;
	}
	public boolean isThirdparty() {
		return isThirdparty;
	}
	public int getPartnerid() {
		return partnerid;
	}
	public String getOpenid() {
		return openid;
	}
	public String getAccesstoken() {
		return accesstoken;
	}
	public String getUnionid() {
		return unionid;
	}
	public long getKugouUserId() {
		return kugouUserId;
	}
	public String getKugouToken() {
		return kugouToken;
	}
	public boolean isPassword() {
		return isPassword;
	}
	public boolean isMobile() {
		return isMobile;
	}
	
}
