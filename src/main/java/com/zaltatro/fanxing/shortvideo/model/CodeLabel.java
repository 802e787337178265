/*
 * A plain pair of an int code and a String label, both public.
 */
package com.zaltatro.fanxing.shortvideo.model;

public class CodeLabel {

    public int code;
    public String label;

}
