/*
 * Static logging entry points; all six method bodies are empty, so every call does nothing.
 */
package com.zaltatro.framework.lyric.debug;

public class DebugLog {
	public static void debug(String str){}
	public static void error(String str){}
	public static void debug(Object obj){}
	public static void setEnabled(boolean flag){}
	public static void setVerbose(boolean verbose){}
	public static void reset(){}
}
