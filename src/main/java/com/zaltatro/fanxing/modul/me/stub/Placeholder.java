/*
 * An empty class with no members or behaviour.
 */
package com.zaltatro.fanxing.modul.me.stub;

public class Placeholder {
}
