package com.zaltatro.dormemex.entity;

import java.util.List;

/**
 * The big gifts' animation packages (as the server lists them, and as kept on disk) and the
 * newest version among them.
 */
public class DownloadList {

    public long maxVersion;
    public List<DownloadItem> bigGiftList;
}
