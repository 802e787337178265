/*
 * Static string checks on characters, lengths and account formats, plus a reflective dispatcher
 * that calls any of them by name and, through a ValidateBean, compares the boolean result with an
 * expected value.
 */
package com.zaltatro.fanxing.core.common.validate;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.init.Initable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class StringValidate implements Initable {
	
	public static boolean isEmpty(String s) {
		// Whitespace-only input also counts as empty, so "  " returns true, as do null and "".
		return s == null || TextUtils.isEmpty(s.trim());
	}
	
	public static boolean firstCharIsNumber(String s){
		if(s != null && s.length() >= 1){
			char c = s.charAt(0);
			if('0'<=c&&c<='9')
				return true;
		}
		return false;
	}
	
	public static boolean validateLength(String str, Integer len1, Integer len2) {
		String value;
		try { 
			// Re-decoding the GB2312 bytes as ISO-8859-1 gives one char per byte, so the length
			// counts bytes: "ab中" measures 4. A null str throws here and leaves value null, which
			// returns false.
			value = new String(str.getBytes("gb2312"), "iso-8859-1"); 
		} catch (Exception e) { 
			value = str; 
		}
		
		// Both bounds are inclusive.
		return value != null && value.length() >= len1 && value.length() <= len2;
	}

	public static boolean lettersAndNumbers(String str) {
		if(str != null){
			for(char ch : str.toCharArray()){
				if((ch>='0'&&ch<='9')||(ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z'))
					continue;
				else
					return false;
			}
			return true;
		}
		return false;
	}
	
	public static boolean chineseAndLetterAndNumber(String str) {
		// Accepts one or more chars from the CJK range U+4E00 to U+9FA5, ASCII letters, digits,
		// underscore or hyphen; the WithoutBar variant below drops underscore and hyphen.
		String regex = "^[\\u4e00-\\u9fa5_\\-A-Za-z0-9]+$";

        return Pattern.matches(regex, str);
	}
	
	public static boolean chineseAndLetterAndNumberWithoutBar(String str) {
		String regex = "^[\\u4e00-\\u9fa5A-Za-z0-9]+$";

        return Pattern.matches(regex, str);
	}
	
	public static boolean isChinese(String str) {
		String regex = "^[\\u4e00-\\u9fa5]+$";

        return Pattern.matches(regex, str);
	}
	
	/**
	 * It will use java reflection to invoke the specified method.
	 */
	public static boolean validate(String funcName, Object... params) {
		Method m;
		try {
			Class<?>[] paramsClz = new Class<?>[params.length];
			for(int i = 0, len = params.length; i < len; i++) {
				// Each argument's runtime class must match the declared parameter type exactly, so
				// boxed Integers find validateLength(String, Integer, Integer).
				paramsClz[i] = params[i].getClass();
			}
			
			m = StringValidate.class.getMethod(funcName, paramsClz);
			
			// All these methods are static, so the receiver passed to invoke is ignored.
			return (Boolean) m.invoke(StringValidate.class, params);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Reached only after a lookup, access or invocation failure has been printed.
		return false;
	}
	
	public static boolean validate(ValidateBean bean) {
		if(bean == null) return false;
		
		return validate(bean.funcName, bean.getParamArray()) == bean.expected;
	}

	public static boolean isPhoneNumber(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
		String mobivilRegExp = "^1[3-9][0-9]{9}$";
		return phone.matches(mobivilRegExp);
	}

	public static boolean isQQNumber(String qq) {
		if (TextUtils.isEmpty(qq)) {
			return false;
		}
		// Five to fifteen digits with no leading zero.
		String mobivilRegExp = "^[1-9][0-9]{4,14}$";
		return qq.matches(mobivilRegExp);
	}

	public static boolean isWechat(String wechat) {
		// Six to twenty letters, digits, underscores or hyphens.
		String regex = "^[_\\-A-Za-z0-9]{6,20}$";

		return Pattern.matches(regex, wechat);
	}

	public static boolean isNumeric(String str){
		// The empty string matches \d*, so "" returns true.
		return str.matches("\\d*");
	}

	public static boolean isStartWithKgopen(String str) {
		return str.matches("^kgopen.*$");
	};
}
