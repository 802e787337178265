package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The live status of the anchors shown in the lists may have changed; lists refresh it.
 */
public class LiveStatusEvent {
}
