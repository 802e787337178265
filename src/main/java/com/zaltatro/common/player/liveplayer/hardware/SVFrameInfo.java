/*
 * Plain holder for one decoder output: buffer index, codec flags and presentation time.
 */
package com.zaltatro.common.player.liveplayer.hardware;

public class SVFrameInfo{
    public int index;
    public int flag;
    public long pts;
}
