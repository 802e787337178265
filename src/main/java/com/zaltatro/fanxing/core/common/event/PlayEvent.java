/*
 * Describes one player callback for a room as an action code (one of the EVENT_ constants), the
 * controller, the room id, two numbers (what and extra) and an optional payload. The shorter
 * constructors fill what and extra with 0 and the payload with null. playController is the only
 * field that can be reassigned after construction.
 */
package com.zaltatro.fanxing.core.common.event;

import com.zaltatro.common.player.liveplayer.PlayController;

public class PlayEvent {
    public static final int EVENT_COMPLETION = 1001;
    public static final int EVENT_ERROR = 1002;
    public static final int EVENT_PREPARED = 1003;
    public static final int EVENT_FIRST_FRAME = 1004;
    public static final int EVENT_INFO = 1005;
    public final int action;
    public PlayController playController;
    public final long roomId;
    public final int what;
    public final int extra;
    public final Object extraData;

    public PlayEvent(int _action, PlayController _playController, long _roomId) {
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
