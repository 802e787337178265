package com.zaltatro.fanxing.core.common.event;

import com.zaltatro.common.player.liveplayer.PlayController;

/**
 * Event payload whose fields are all final except playController, which can be reassigned after
 * construction.
 */
public class PlayEvent {
    public static final int EVENT_1001 = 1001;
    public static final int EVENT_1002 = 1002;
    public static final int EVENT_1003 = 1003;
    public static final int EVENT_1004 = 1004;
    public static final int EVENT_1005 = 1005;
    public final int action;
    public PlayController playController;
    public final long roomId;
    public final int what;
    public final int extra;
    public final Object extraData;

    public PlayEvent(int _action, PlayController _playController, long _roomId) {
        // what and extra default to 0 here, and extraData to null through the next constructor.
        this(_action, _playController, _roomId, 0, 0);
    }

    public PlayEvent(int _action, PlayController _playController, long _roomId, int _what, int _extra) {
        this(_action,_playController,_roomId,_what,_extra,null);
    }
    public PlayEvent(int _action, PlayController _playController, long _roomId, int _what, int _extra,Object _extraData) {
        action = _action;
        playController = _playController;
        roomId = _roomId;
        what = _what;
        extra = _extra;
        extraData = _extraData;
    }

}
