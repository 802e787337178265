package com.zaltatro.college.kugouim.constract.chat.contract;

import android.os.Bundle;

import com.zaltatro.college.kugouim.entities.IMSimpleUser;

import java.io.File;

/**
 * What the chat screen asks of its presenter.
 */
public interface IChatPresenter {

    /**
     * Takes the target user from the screen's arguments ("USERINFO").
     */
    void parseArguments(Bundle arguments);

    void loadUserInfo();

    void loadMessages();

    void loadMoreMessages();

    void sendTextMessage(String text);

    void sendImageMessage(File image);

    void onActionClick();

    IMSimpleUser getTargetUser();

    void destroy();
}
