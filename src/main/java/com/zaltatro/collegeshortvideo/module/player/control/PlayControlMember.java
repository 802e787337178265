/*
 * Callback that PlayControlManager calls on a registered member when another member asks the
 * others to stop.
 */
package com.zaltatro.collegeshortvideo.module.player.control;

// 管理成员告知其余成员关闭的回调
public interface PlayControlMember {
	void onAskStop(PlayControlManager managers);
}
