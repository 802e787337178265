/*
 * Keeps a static letter-to-rank table, with A to Z as 0 to 25 and "#" as 26. compareLetters reads
 * this table to order index letters, and isAudioFile checks file-name suffixes for audio types.
 * The table is empty until initLetterIndex runs, and until then every comparison returns 0.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.sort;

import android.text.TextUtils;

import java.util.HashMap;

public class SortUtil {

	public static HashMap<String,Integer> letterIndex = new HashMap<String,Integer>();

	public static void initLetterIndex(){
		letterIndex.put("A", 0);
		letterIndex.put("B", 1);
		letterIndex.put("C", 2);
		letterIndex.put("D", 3);
		letterIndex.put("E", 4);
		letterIndex.put("F", 5);
		letterIndex.put("G", 6);
		letterIndex.put("H", 7);
		letterIndex.put("I", 8);
		letterIndex.put("J", 9);
		letterIndex.put("K", 10);
		letterIndex.put("L", 11);
		letterIndex.put("M", 12);
		letterIndex.put("N", 13);
		letterIndex.put("O", 14);
		letterIndex.put("P", 15);
		letterIndex.put("Q", 16);
		letterIndex.put("R", 17);
		letterIndex.put("S", 18);
		letterIndex.put("T", 19);
		letterIndex.put("U", 20);
		letterIndex.put("V", 21);
		letterIndex.put("W", 22);
		letterIndex.put("X", 23);
		letterIndex.put("Y", 24);
		letterIndex.put("Z", 25);
		letterIndex.put("#", 26);
	}
	

	/**
	 * Takes the text after the last dot, or the whole name when there is no dot, and accepts mp3
	 * or m4a in any case: "Song.MP3" and a bare "m4a" both return true.
	 */
	public static boolean isAudioFile(String fileName) {
		boolean result = false;
		if(!TextUtils.isEmpty(fileName)){
			int lastIndex = fileName.lastIndexOf(".");
			String suffix = fileName.substring(lastIndex + 1, fileName.length());
			if(!TextUtils.isEmpty(suffix) && (TextUtils.equals(suffix.toLowerCase(),"mp3") || TextUtils.equals(suffix.toLowerCase(),"m4a"))){
				result = true;
			}
		}
		return result;
	}


	/**
	 * Letters missing from the table sort after known letters and tie with each other; this
	 * includes lowercase letters and null. For example, "B" against "b" returns -1.
	 */
	public static int compareLetters(String letter1,String letter2){
		if(!letterIndex.containsKey(letter1) && letterIndex.containsKey(letter2)){
			return 1;
		}else if(letterIndex.containsKey(letter1) && !letterIndex.containsKey(letter2)){
			return -1;
		}else if(!letterIndex.containsKey(letter1) && !letterIndex.containsKey(letter2)){
			return 0;
		}else{
			int index1 = letterIndex.get(letter1);
			int index2 = letterIndex.get(letter2);
			if(index1 < index2){
				return -1;
			}else if(index1 == index2){
				return 0;
			}else{
				return 1;
			}
		}
	}


}
