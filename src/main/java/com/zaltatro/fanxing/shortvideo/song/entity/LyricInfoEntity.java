/*
 * Holds a result made of a keyword, a proposal, an integer ugc value and a list of candidate
 * entries. Each candidate is a CandidatesEntity, a non-static inner class whose text and integer
 * fields sit behind plain getters and setters. Only the candidate list is reachable from outside,
 * through getCandidates and setCandidates.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class LyricInfoEntity implements Initable {
    /**
     * keyword, proposal and ugc have no accessors here, so outside code cannot read or change them
     * except through reflection.
     */
    private String keyword;
    private String proposal;
    private int ugc;
    private List<CandidatesEntity> candidates;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; it is
     * null until setCandidates runs or the field is filled some other way.
     */
    public List<CandidatesEntity> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<CandidatesEntity> candidates) {
        this.candidates = candidates;
    }

    /**
     * Because this is an inner class rather than a static nested class, every instance keeps a
     * reference to an enclosing LyricInfoEntity and must be built through one, as in outer.new
     * CandidatesEntity(); code that creates objects without an outer instance cannot use the plain
     * constructor.
     */
    public class CandidatesEntity implements Initable {

        /**
         * String fields start as null and int fields as 0 until their setters run, so callers
         * reading an unset candidate get those defaults.
         */
        private String song;
        private int hitlayer;
        private String singer;
        private String language;
        private String originame;
        private int duration;
        private String transuid;
        private int score;
        private String uid;
        private String transname;
        private String accesskey;
        private int adjust;
        private String nickname;
        private String soundname;
        private int krctype;
        private String origiuid;
        private String id;
        private String sounduid;

        /**
         * Each setter stores its argument unchanged, with no null or range check; for example,
         * setDuration(-1) keeps -1.
         */
        public void setSong(String song) {
            this.song = song;
        }

        public void setHitlayer(int hitlayer) {
            this.hitlayer = hitlayer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setOriginame(String originame) {
            this.originame = originame;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setTransuid(String transuid) {
            this.transuid = transuid;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTransname(String transname) {
            this.transname = transname;
        }

        public void setAccesskey(String accesskey) {
            this.accesskey = accesskey;
        }

        public void setAdjust(int adjust) {
            this.adjust = adjust;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSoundname(String soundname) {
            this.soundname = soundname;
        }

        public void setKrctype(int krctype) {
            this.krctype = krctype;
        }

        public void setOrigiuid(String origiuid) {
            this.origiuid = origiuid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSounduid(String sounduid) {
            this.sounduid = sounduid;
        }

        /**
         * Each getter returns the stored field as is.
         */
        public String getSong() {
            return song;
        }

        public int getHitlayer() {
            return hitlayer;
        }

        public String getSinger() {
            return singer;
        }

        public String getLanguage() {
            return language;
        }

        public String getOriginame() {
            return originame;
        }

        public int getDuration() {
            return duration;
        }

        public String getTransuid() {
            return transuid;
        }

        public int getScore() {
            return score;
        }

        public String getUid() {
            return uid;
        }

        public String getTransname() {
            return transname;
        }

        public String getAccesskey() {
            return accesskey;
        }

        public int getAdjust() {
            return adjust;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSoundname() {
            return soundname;
        }

        public int getKrctype() {
            return krctype;
        }

        public String getOrigiuid() {
            return origiuid;
        }

        public String getId() {
            return id;
        }

        public String getSounduid() {
            return sounduid;
        }

    }
}
