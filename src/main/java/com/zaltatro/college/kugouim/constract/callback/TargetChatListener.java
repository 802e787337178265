package com.zaltatro.college.kugouim.constract.callback;

import com.zaltatro.college.kugouim.entities.IMSimpleUser;

/**
 * A screen that chats with a target user: told the user once it is loaded.
 */
public interface TargetChatListener {
    void onUserLoaded(IMSimpleUser user);
}
