package com.zaltatro.dormemex.core.config;

/**
 * The digital album animation: the cover and the record and their moves.
 */
public class DigitalAlbumConfig {
    public AnimItemConfig cover;
    public AnimItemConfig record;
    public float interval;
    public float totalDuration;
}
