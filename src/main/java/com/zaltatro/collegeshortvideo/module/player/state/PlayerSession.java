package com.zaltatro.collegeshortvideo.module.player.state;

/**
 * What the player was opened with besides its video list: the location of a nearby list and the
 * audio of an audio collection.
 */
public interface PlayerSession extends LocationInfo {

    void setAudioId(String audioId);

    String getAudioId();

    void setUserAudioId(String userAudioId);

    String getUserAudioId();

    void setAudioSortType(int audioSortType);

    int getAudioSortType();
}
