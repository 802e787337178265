package com.zaltatro.college.kugouim.constract.callback;

/**
 * The chat screen that the host opens for a target user; it is told the user it talks to.
 */
public interface TargetChatListener {
    void onTargetUser(long userId);
}
