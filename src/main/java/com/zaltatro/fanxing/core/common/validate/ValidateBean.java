/*
 * Carries a method name, its arguments, an expected result and a caller-chosen tag for
 * StringValidate.validate(ValidateBean), which passes when the reflective call returns expected.
 */
package com.zaltatro.fanxing.core.common.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateBean<T> {
	public String funcName;
	/**
	 * Defaults to true; only the four-argument constructor overrides it.
	 */
	public boolean expected = true;
	public T tag;
	
	public List<Object> params;
	
	public ValidateBean() {
		params = new ArrayList<Object>(3);
	}
	
	public ValidateBean(String funcName, Object... params) {
		this.funcName = funcName;
		this.params = new ArrayList<Object>(params.length);
		
		for(int i = 0; i < params.length; i++) {
			this.params.add(params[i]);
		}
	}
	
	public ValidateBean(String funcName, T tag, Object... params) {
		this(funcName, params);
		
		this.tag = tag;
	}
	
	public ValidateBean(boolean expect, String funcName, T tag, Object... params) {
		this(funcName, tag, params);
		
		this.expected = expect;
	}
	
	/**
	 * Keeps argument order, and the runtime classes pick the method.
	 */
	public Object[] getParamArray() {
		return params.toArray();
	}
}
