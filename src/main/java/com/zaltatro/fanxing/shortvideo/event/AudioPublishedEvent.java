package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted once an original song has been uploaded and published; carries the server's audio id.
 */
public class AudioPublishedEvent {
    public final String audioId;

    public AudioPublishedEvent(String audioId) {
        this.audioId = audioId;
    }
}
