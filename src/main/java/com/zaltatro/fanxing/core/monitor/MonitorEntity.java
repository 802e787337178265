/*
 * Holds one monitoring record, filling channel, device id, network type, user id and app version
 * from shared SDK state when built. Each record gets an md5 value hashed from the current uptime
 * and a kgsign hashed over md5 and several numeric fields. The constructors chain: the
 * type-and-state forms set Type and state and then sign again. The status-id forms add failure
 * details only when state is 0, and the delay forms also set Delay.
 */
package com.zaltatro.fanxing.core.monitor;

import android.content.Context;
import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fx.ums.util.Md5Util;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.init.Initable;

public class MonitorEntity implements Initable{

	public String fs;// 状态id
	public int state;// 0是失败
	public int ver;// 应用版本号
	public String error;// 详细错误信息
	public int net;// 网络类型
	/**
	 * OS is always 0 unless set later, and it is part of the signed string.
	 */
	public int OS = 0;
	public String md5;
	public String kgsign;// 签名

	public String uid;
	public String Imei;
	/**
	 * Delay stays "-1" for records built without a delay.
	 */
	public String Delay = "-1";
	public int Type;
	public int ChannelID;

	public MonitorEntity() {
		Context context = SdkFacade.getApplication();
		// ChannelID is filled with the install channel.
		ChannelID = SdkFacade.getChannelId();
		Imei = ApiParams.getMid();
		net = NetworkUtils.getNetworkType(context);
		uid = String.valueOf(UserSession.getKugouId());
		ver = SdkFacade.getVersionCode();
		// Hashed from uptime in milliseconds, so two records built in the same millisecond get the
		// same md5.
		md5 = Md5Util.sign("" + SystemClock.uptimeMillis());
		// Signed while Type and state are still 0. The chained constructors re-sign after setting
		// them; setters never recompute it.
		kgsign = Md5Util.sign(md5 + Type + OS + net + ver + state);
	}

	public MonitorEntity(int type, int state) {
		this();
		Type = type;
		this.state = state;
		kgsign = Md5Util.sign(md5 + Type + OS + net + ver + this.state);
	}

	/**
	 * fs and error stay null unless state is 0; a null statusID becomes " -1" with a leading
	 * space, while a null message becomes "-1".
	 */
	public MonitorEntity(int type, int state, Integer statusID, String e) {
		this(type, state);

		if (state == 0) {// 失败时记录状态id和错误信息
			fs = statusID == null ? " -1" : String.valueOf(statusID);
			error = e == null ? "-1" : e; // 详细错误信息
		}
	}

	/**
	 * Same signing as the two-argument constructor, plus Delay; no failure fields are filled.
	 */
	public MonitorEntity(int type, int state, long delay) {
		this();
		Type = type;
		this.state = state;
		kgsign = Md5Util.sign(md5 + Type + OS + net + ver + this.state);
		Delay = String.valueOf(delay);
	}

	/**
	 * Goes through the status-id constructor so failure details are filled when state is 0, then
	 * replaces the default Delay.
	 */
	public MonitorEntity(int type, int state, long delay, Integer statusID,
			String e) {
		this(type, state, statusID, e);
		Delay = String.valueOf(delay);
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	public int getOS() {
		return OS;
	}

	public void setOS(int oS) {
		OS = oS;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getKgsign() {
		return kgsign;
	}

	public void setKgsign(String kgsign) {
		this.kgsign = kgsign;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getImei() {
		return Imei;
	}

	public void setImei(String imei) {
		Imei = imei;
	}

	public String getDelay() {
		return Delay;
	}

	public void setDelay(String delay) {
		Delay = delay;
	}

	public int getChannelID() {
		return ChannelID;
	}

	public void setChannelID(int channelID) {
		ChannelID = channelID;
	}
}
