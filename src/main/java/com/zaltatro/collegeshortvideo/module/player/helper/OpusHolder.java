/*
 * Keeps one static list of videos shared by every caller. A null or empty replacement is ignored,
 * so the previous list stays, and getOpusList returns that same list, not a copy.
 */
package com.zaltatro.collegeshortvideo.module.player.helper;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表持有者
 */
public class OpusHolder
{

    private static List<OpusInfo> opusList = new ArrayList<OpusInfo>();

    public static void replaceOpusList(List<? extends OpusInfo> list)
    {
        if (list != null && list.size() > 0)
        {
            opusList.clear();
            opusList.addAll(list);
        }
    }

    public static List getOpusList()
    {
        return opusList;
    }
}
