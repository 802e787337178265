/*
 * Orders MusicEntity objects by their letter field through SortUtil.compareLetters; both arguments
 * are cast to MusicEntity, so other types fail.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.sort;

import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;

import java.util.Comparator;

public class MusicLetterComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		String letter1 = ((MusicEntity)object1).letter;
		String letter2 = ((MusicEntity)object2).letter;
		return SortUtil.compareLetters(letter1,letter2);
	}

}
