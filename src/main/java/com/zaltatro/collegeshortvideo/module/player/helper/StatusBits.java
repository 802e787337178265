/*
 * Tests the two lowest bits of a status value separately; for example, 3 has both flags and 2 has
 * only the second.
 */
package com.zaltatro.collegeshortvideo.module.player.helper;

/**
 * 解析状态值工具类
 */
public class StatusBits
{

    public static boolean hasFirstFlag(int status)
    {

        return (status & 0x01) == 0x01;
    }

    public static boolean hasSecondFlag(int status)
    {

        return (status & 0x02) == 0x02;
    }
}
