/*
 * Runs StringValidate checks the way the input forms do. An ordered array of ValidateBean entries
 * each names a check by its method name, with its arguments and an error tag, and each is passed
 * to StringValidate.validate until one returns true. The length rule that weighs Chinese
 * characters double and the phone, QQ and nickname patterns are also called directly.
 */
package com.zaltatro.fanxing.core.common.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The checks that the password, nickname and binding forms run on their inputs, each a bean
 * naming a StringValidate method; the first bean that validates names the error to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringValidateTest {

    private static final int EMPTY = 1, LENGTH = 2, CHARS = 3, NONE = 0;

    /** The loop of the forms (SVUpdatePwdFragment.validateInput): the tag of the first failure. */
    @SuppressWarnings("unchecked")
    private static int firstError(String pwd) {
        // The order decides which tag wins when several checks fail: emptiness first, then the 6
        // to 16 length, then the character set.
        ValidateBean<Integer>[] validates = new ValidateBean[]{
                new ValidateBean<Integer>("isEmpty", EMPTY, pwd),
                new ValidateBean<Integer>(false, "validateLength", LENGTH, pwd, 6, 16),
                new ValidateBean<Integer>(false, "lettersAndNumbers", CHARS, pwd),
        };
        for (ValidateBean<Integer> v : validates) {
            if (StringValidate.validate(v)) {
                return v.tag;
            }
        }
        return NONE;
    }

    @Test
    public void passwordFormNamesTheFirstFault() {
        // Blank spaces count as empty, so EMPTY is reported even though the length and character
        // checks would fail too.
        assertEquals(EMPTY, firstError("   "));
        assertEquals(LENGTH, firstError("abc12"));
        assertEquals(LENGTH, firstError("abcdefghij1234567"));
        // Seven characters pass the length check, so the space is what fails.
        assertEquals(CHARS, firstError("abc 123"));
        assertEquals(NONE, firstError("abc123"));
    }

    @Test
    public void lengthCountsAChineseCharacterTwice() {
        assertTrue(StringValidate.validateLength("中文名字", 4, 8));
        // Five Chinese characters weigh 10, above the maximum of 9; one character weighs 2, below
        // the minimum of 4.
        assertFalse(StringValidate.validateLength("中文名字五", 4, 8 + 1));
        assertFalse(StringValidate.validateLength("中", 4, 16));
        // A check name with no matching method yields false instead of throwing.
        assertFalse(StringValidate.validate("noSuchCheck", "x"));
    }

    @Test
    public void phoneQqAndNicknameRules() {
        assertTrue(StringValidate.isPhoneNumber("13800000000"));
        // Both a number starting with 12 and a ten-digit number are rejected.
        assertFalse(StringValidate.isPhoneNumber("12800000000"));
        assertFalse(StringValidate.isPhoneNumber("1380000000"));
        assertTrue(StringValidate.isQQNumber("10001"));
        assertFalse(StringValidate.isQQNumber("01234"));
        assertTrue(StringValidate.chineseAndLetterAndNumber("小明_Ming-01"));
        assertFalse(StringValidate.chineseAndLetterAndNumber("小明!"));
        // The plain nickname check accepts an underscore; the WithoutBar variant rejects it.
        assertFalse(StringValidate.chineseAndLetterAndNumberWithoutBar("小明_01"));
    }
}
