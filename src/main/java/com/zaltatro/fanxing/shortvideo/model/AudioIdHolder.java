/*
 * A mutable wrapper that carries one audio id string in a public field.
 */
package com.zaltatro.fanxing.shortvideo.model;

public class AudioIdHolder {

    public String audioId = null;

    public AudioIdHolder(String audioId) {
        this.audioId = audioId;
    }

}
