package com.zaltatro.college.kugouim.constract.base;

import com.zaltatro.college.kugouim.constract.callback.TargetChatListener;

/**
 * The chat screen as the IM module and its host see it: the target of a chat (told its user once
 * loaded; a picked video goes to it).
 */
public interface ChatTarget extends TargetChatListener {
}
