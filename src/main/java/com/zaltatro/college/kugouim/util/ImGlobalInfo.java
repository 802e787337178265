/*
 * Process-wide store, in the im_global_info preferences file, for a hashed device identifier and
 * an unread new-message counter. The identifier is generated from the system Android ID, or from a
 * random value when that ID is unusable, then hashed and cached so later reads return the stored
 * value.
 */
package com.zaltatro.college.kugouim.util;

import android.content.Context;
import android.provider.Settings;

import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ImGlobalInfo extends BasePrefs {
    private ImGlobalInfo(Context context, String prefName) {
        super(context, prefName);
    }

    private static volatile ImGlobalInfo instance = null;

    /**
     * Double-checked locking on the volatile field creates one shared instance from the
     * application.
     */
    public static ImGlobalInfo getInstance() {
        if (instance == null) {
            synchronized (ImGlobalInfo.class) {
                if (instance == null) {
                    instance = new ImGlobalInfo(SdkFacade.getApplication(), "im_global_info");
                }
            }
        }
        return instance;
    }

    public static ImGlobalInfo getPrefs() {
        return getInstance();
    }

    public String getAndroidId() {
        return resolveAndroidId(context);
    }

    public String resolveAndroidId(Context mContext) {
        String android_id = getString("android_id", "");
        // A stored literal "null" string is treated as missing too.
        if (android_id == null || android_id.equals("") || android_id.equals("null")) {
            android_id = generateAndroidId(mContext);
        }
        return android_id;
    }

    private String generateAndroidId(Context mContext) {
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A random 64-bit hex value replaces the id when it is null, equals one fixed value, or is
        // shorter than 15 characters; leading zeros are dropped, so it can be under 16 digits.
        if ((null == android_id) || (android_id.equals("9774d56d682e549c")) || (android_id.length() < 15)) {
            SecureRandom random = new SecureRandom();
            android_id = new BigInteger(64, random).toString(16);
        }
        HashUtil hash = new HashUtil();
        android_id = hash.hash(android_id);
        putString("android_id", android_id);
        return android_id;
    }

    /**
     * 新消息未读数存储
     */
    public void resetNewMsgNum() {
        putInt("new_msg_num", 0);
    }

    /**
     * Reads, then writes, in two separate steps: a stored 3 plus a count of 2 stores 5.
     */
    public void addNewMsgNum(int count) {
        int oldCount = getInt("new_msg_num", 0);
        putInt("new_msg_num", count + oldCount);
    }

    public int getNewMsgNum() {
        return getInt("new_msg_num", 0);
    }

}
