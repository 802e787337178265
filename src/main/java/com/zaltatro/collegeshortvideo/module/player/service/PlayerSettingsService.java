/*
 * Stores the location and audio values of a player session in plain fields. Each setter keeps its
 * argument unchanged and the matching getter returns it, with no checks and no synchronization.
 * Before any setter runs, the coordinates read 0.0, the strings null and the sort type 0.
 */
package com.zaltatro.collegeshortvideo.module.player.service;

import com.zaltatro.collegeshortvideo.module.player.state.PlayerSession;

/**
 * The player's session, one per player screen.
 */
public class PlayerSettingsService implements PlayerSession {
    /**
     * Coordinates are kept exactly as passed. 0.0 is also what an unset value reads, so an unset
     * coordinate cannot be told apart from a real zero.
     */
    private double longitude;
    private double latitude;
    private String provinceCode;
    private String cityCode;
    /**
     * The audio fields are independent: setting audioId leaves userAudioId and audioSortType as
     * they were.
     */
    private String audioId;
    private String userAudioId;
    private int audioSortType;

    @Override
    public void setLongitude(double lon) {
        this.longitude = lon;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLatitude(double lat) {
        this.latitude = lat;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public String getProvinceCode() {
        return provinceCode;
    }

    @Override
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    @Override
    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    @Override
    public String getAudioId() {
        return audioId;
    }

    @Override
    public void setUserAudioId(String userAudioId) {
        this.userAudioId = userAudioId;
    }

    @Override
    public String getUserAudioId() {
        return userAudioId;
    }

    @Override
    public void setAudioSortType(int audioSortType) {
        this.audioSortType = audioSortType;
    }

    @Override
    public int getAudioSortType() {
        return audioSortType;
    }
}
