/*
 * Validates form input: checkIdCard runs its checks in order (null, length, digits, birth date,
 * check character), returns the first failure's message or an empty text, and uses isDate for the
 * calendar part.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import java.util.Calendar;

/**
 * Checks of what users type into forms.
 */
public class DataHelper {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Checks a resident ID number (15 or 18 characters): digits, a real birth date and, for 18,
     * the check character. Returns "" when it is valid, else what is wrong.
     */
    public String checkIdCard(String id) {
        if (id == null) {
            return "身份证号码不能为空";
        }
        // Upper-casing lets a lower-case x in the 18th place match the 'X' in CHECK_CODES; the
        // digit loop below skips that last character.
        id = id.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        for (int i = 0; i < body.length(); i++) {
            if (!Character.isDigit(body.charAt(i))) {
                return id.length() == 18 ? "身份证号码前17位应为数字" : "身份证号码应为数字";
            }
        }
        // Runs only after the digit loop, so parseInt in isDate cannot fail; a 15-character id
        // holds a two-digit year, so digits 850101 become 19850101.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        if (!isDate(birth)) {
            return "身份证号码中的出生日期无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // Each of the first 17 digits is multiplied by its weight, the products are summed,
            // and the remainder modulo 11 indexes CHECK_CODES; a sum of 24 leaves 2, so the last
            // character must be 'X'.
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证号码无效";
            }
        }
        return "";
    }

    private static boolean isDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        Calendar now = Calendar.getInstance();
        if (year < 1900 || year > now.get(Calendar.YEAR) || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time of day, so a birth date of today falls at midnight and
        // passes the not-after-now test.
        c.clear();
        c.set(year, month - 1, 1);
        if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        c.set(Calendar.DAY_OF_MONTH, day);
        return !c.after(now);
    }
}
