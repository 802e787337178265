/*
 * Holds a count together with a list of description strings.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.entity;

import java.util.List;

public class GuestDesc {
    public GuestDesc(){}
    public int count;
    public List<String> descs;
}
