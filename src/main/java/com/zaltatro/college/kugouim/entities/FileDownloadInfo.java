/*
 * Holds a download URL plus host and auth strings; the constructor sets only the URL.
 */
package com.zaltatro.college.kugouim.entities;

public class FileDownloadInfo {
	String host;
	String auth;
	String downUrl;

	public FileDownloadInfo(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getHost() {
		return host;
	}
	public String getAuth() {
		return auth;
	}
	public String getDownUrl() {
		return downUrl;
	}
    @Override
	public String toString(){
        return "http://"+(null==host?"null":host)
                +"downurl="+(null==downUrl?"null":downUrl)
                +"auth="+(null==auth?"null":auth);
    }
}
