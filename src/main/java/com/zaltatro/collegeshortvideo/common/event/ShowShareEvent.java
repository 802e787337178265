/*
 * A marker type with no state that only implements Initable.
 */
package com.zaltatro.collegeshortvideo.common.event;

import com.zaltatro.shortvideo.common.init.Initable;

public class ShowShareEvent implements Initable {
	public ShowShareEvent(){

	}


}
