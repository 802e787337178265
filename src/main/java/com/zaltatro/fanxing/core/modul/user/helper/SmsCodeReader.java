/*
 * Watches the SMS content provider and, on each change, queries unread inbox messages from the
 * configured sender number. It passes the four-digit code from the newest such message to
 * SmsCodeListener, marks that message read and stops watching. registerObserver must run before
 * any change can be delivered; unregisterObserver allows a later registration. The class also
 * checks a typed code and an 11-digit mobile number, showing a message when a check fails.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.ActivityCleaner;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，并读取验证码
 */
public class SmsCodeReader {

    private Activity activity;
    private SmsObserver observer;
    private SmsCodeListener listener;

    private EditText inputView;


    public SmsCodeReader(Activity activity) {
        this.activity = activity;
    }

    public void registerObserver(Handler handler, SmsCodeListener codeListener) {
        // A second registration while one is active is ignored, so the first listener stays in
        // place.
        if (observer == null) {
            this.listener = codeListener;
            this.inputView = inputView;
            observer = new SmsObserver(handler);
            // Passing true for notifyForDescendants makes changes under any sms sub-URI trigger
            // onChange.
            activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
        }
    }

    public void unregisterObserver() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public static String extractCode(String str) {
        // 取最后一段长度为4的连续数字作为验证码
        String regEx = "[0-9]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);

        String dynamicPassword = "";
        // For "code 5821 ref 123456" the six-digit run is skipped and 5821 is returned; with no
        // four-digit run the result stays empty.
        while (m.find()) {
            if (m.group().length() == 4) {
                System.out.print(m.group());
                dynamicPassword = m.group() ;
            }
        }
        return dynamicPassword;
    }

    class SmsObserver extends ContentObserver {

        private Cursor cursor = null;

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // 读取收件箱中指定号码的短信
                String fanfanPhone = isNumeric(AppConfig.getSmsSenderNumber()) ? AppConfig.getSmsSenderNumber() : "0"; // 短信发件人的号码

                // Sorting by _id descending puts the newest unread message first, which is the row
                // moveToNext reaches.
                cursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
                        new String[]{"_id", "address", "read", "body"}, "address=" + fanfanPhone + " and read=0", null,
                        "_id desc");

                if (cursor != null && cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    cursor.moveToNext();
                    int smsbodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsbodyColumn);
                    String smsId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (listener != null) {
                        listener.onCodeReceived(extractCode(smsBody));
                    }
                    // Marking the message read keeps it out of the read=0 query on later changes.
                    activity.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=?", new String[]{smsId});
                    // Stops after the first matching message; call registerObserver to listen
                    // again.
                    unregisterObserver();
                }
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 判断是否全为数字，若都是数字，则返回true，否则返回false
    private boolean isNumeric(String str) {
        // matches() requires the whole string to consist of digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public boolean checkCodeNotEmpty(String inputMobileCode) {
        boolean bl = true;
        // An empty code shows the R.string.is message and returns false.
        if (inputMobileCode.length() == 0) {
            ActivityCleaner.showMessage(activity, R.string.is);
            bl = false;
        }
        return bl;
    }

    public boolean checkPhoneNumber(String phoneNums) {
        // Passes only exactly 11 digits; any failure shows the R.string.zt toast.
        if (!(hasLength(phoneNums, 11) && isValidMobile(phoneNums))) {
            ToastUtils.makeText(activity, R.string.zt);
            return false;
        }
        return true;
    }

    public static boolean hasLength(String str, int length) {
        // For a positive length, the length test alone already rules out an empty string.
        return !(str.isEmpty()) && str.length() == length;
    }

    public static boolean isValidMobile(String mobileNums) {
        String telRegex = "\\d{11}";

        if (TextUtils.isEmpty(mobileNums)) {
            return false;
        }

        return mobileNums.matches(telRegex);
    }


    public static interface SmsCodeListener {
        void onCodeReceived(String code);
    }
}
