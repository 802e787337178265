/*
 * Holds one public page-type integer, set by its constructor; implements Initable.
 */
package com.zaltatro.collegeshortvideo.common.event;

import com.zaltatro.shortvideo.common.init.Initable;

public class RealSharePageEvent implements Initable {

	public int pageType;
	public RealSharePageEvent(int what){
		pageType = what;
	}
}
