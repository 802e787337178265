/*
 * Event type with no fields; AbsFragmentActivity subscribes to it with an empty handler.
 */
package com.zaltatro.shortvideo.common.event;

@SuppressWarnings("UnusedDeclaration")
public final class ActivityEvent {
}
