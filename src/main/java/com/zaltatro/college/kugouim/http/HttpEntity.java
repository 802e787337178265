/*
 * Carries a result as an integer code, a message string and a content string, which default to 0,
 * empty and null. It implements Parcelable, so it can be put in a Bundle or Intent.
 */
package com.zaltatro.college.kugouim.http;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpEntity implements Parcelable {
	
	// 错误码
	int code = 0;
	// 错误信息
	String msg = "";
	// 返回的信息
	String content = null;
	
	public HttpEntity() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three fields are written in the same order the Parcel constructor reads them back.
		// Parcel values are positional, so changing one order without the other garbles every
		// field.
		dest.writeInt(code);
		dest.writeString(msg);
		dest.writeString(content);
	}
	
	public static final Parcelable.Creator<HttpEntity> CREATOR
									= new Creator<HttpEntity>() {

			@Override
			public HttpEntity createFromParcel(Parcel source) {
				
				return new HttpEntity(source);
			}

			@Override
			public HttpEntity[] newArray(int size) {
				
				return new HttpEntity[size];
			}
	};

	public HttpEntity(Parcel in) {
		code = in.readInt();
		msg = in.readString();
		content = in.readString();
	}

	@Override
	public String toString() {
		return ("code:" + code +";msg:" + (msg == null ? "null" : msg) + ";content:" + (content == null ? "null" : content));
	}

}
