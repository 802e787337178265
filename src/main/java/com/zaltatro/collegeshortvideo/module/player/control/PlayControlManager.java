/*
 * Keeps a process-wide list of playback members and lets one member make the others stop. Members
 * join through registerMember, which ignores a second registration of the same object, and leave
 * through removeMember. askOthersToStop walks the list, calls onAskStop on each other member that
 * shouldAskStop approves, then runs the onStopCompleted hook.
 */
package com.zaltatro.collegeshortvideo.module.player.control;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;

public class PlayControlManager {

	private static PlayControlManager instance = null;

	protected ArrayList<PlayControlMember> members;

	private final String tag = "PlayControl";

	private PlayControlManager() {
		members = new ArrayList<PlayControlMember>();
	}

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static PlayControlManager getInstance() {
		if (instance == null) {
			instance = new PlayControlManager();
		}
		return instance;
	}

	public void registerMember(PlayControlMember pcp) {
		int i = 0;
		// Compares by reference, so only the very same object counts as already registered.
		for (; i < members.size(); ++i) {
			PlayControlMember cur = members.get(i);
			if (cur == pcp) {
				try {
					FxLogger.debug(tag, "registMembers but has same : " + pcp.getClass().getName() + " :" + pcp.hashCode());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// i equals the size only when the loop ran to the end without finding a match.
		if (i == members.size()) {
			members.add(pcp);
			FxLogger.debug(tag, "registMembers add success : " + pcp.getClass().getName() + " :" + pcp.hashCode());
		}
	}

	public void removeMember(PlayControlMember pcp) {
		members.remove(pcp);
		FxLogger.debug(tag, "removeMembers = " + pcp.getClass().getName() + " :" + pcp.hashCode());
	}

	public void askOthersToStop(PlayControlMember pcp) {
		FxLogger.debug(tag, "askOtherStop from = " + pcp.getClass().getName() + " :" + pcp.hashCode());
		for (int i = 0; i < members.size(); ++i) {
			PlayControlMember cur = members.get(i);
			// The member that asked is never told to stop itself.
			if (cur == pcp)
				continue;
			if (shouldAskStop(pcp, cur)) {
				FxLogger.debug(tag, "PlayControl send askStop event to = " + cur.getClass().getName() + ", hashCode = " + cur.hashCode());
				cur.onAskStop(this);
			} else {
				FxLogger.debug(tag, "CheckKTVPlayerManager cur = " + cur.getClass().getName() + ", hashCode = " + cur.hashCode() + ", Check = false");
			}
		}
		// Runs after every other member has been visited; the body here is empty.
		onStopCompleted();
	}

	public void onStopCompleted() {

	}

	/**
	 * 判断是否需要让 to 停止播放
	 * @param from 发起停止的成员
	 * @param to   被要求停止的成员
	 * @return
	 */
	private boolean shouldAskStop(PlayControlMember from, PlayControlMember to) {
		// A null on either side means the stop request is sent.
		if (from == null || to == null) return true;

		String fromName = from.getClass().getName();
		String toName   = to.getClass().getName();

		//同一个 ktv 服务类之间互不停止
		if (fromName.equals(toName) && fromName.contains("com.zaltatro.ktv.framework.service")  && toName.contains("com.zaltatro.ktv.framework.service") ) {
			// Only two members of exactly the same class inside that ktv service package are
			// spared: two instances of one such class give false, while two different classes give
			// true.
			return false;
		}
		return true;
	}

}
