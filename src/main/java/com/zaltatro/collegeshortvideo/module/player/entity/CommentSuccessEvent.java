/*
 * Event with no fields that CommentManager posts on the default EventBus when a comment reply has
 * err_code 0.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

public class CommentSuccessEvent {

	public CommentSuccessEvent() {
	}
}
