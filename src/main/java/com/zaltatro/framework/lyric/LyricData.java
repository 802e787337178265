package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric.loader.language.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A lyric and where its playback stands. Times are in ms: each row has a start and a duration;
 * each word a start (from its row's start) and a duration. The position (current row and word,
 * -1 before the first word) is moved by LyricManager; the change flags tell the views what to
 * redraw and are cleared after each refresh.
 */
public class LyricData {

    private int lyricType;
    private HashMap<String, String> tags;
    private String[][] words;
    private long[] rowBeginTime;
    private long[] rowDelayTime;
    private long[][] wordBeginTime;
    private long[][] wordDelayTime;

    private List<Language> languages = new ArrayList<>();

    private long currentTime;
    private int currentRow;
    private int currentWord = -1;
    private boolean rowChanged;
    private boolean positionChanged;
    private boolean lyricChanged = true;

    public int getLyricType() {
        return lyricType;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public HashMap<String, String> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public String[][] getWords() {
        return words;
    }

    public void setWords(String[][] words) {
        this.words = words;
        lyricChanged = true;
    }

    public long[] getRowBeginTime() {
        return rowBeginTime;
    }

    public long[] getRowBeginTimes() {
        return rowBeginTime;
    }

    public void setRowStartTimes(long[] rowStartTimes) {
        this.rowBeginTime = rowStartTimes;
    }

    public long[] getRowDelayTime() {
        return rowDelayTime;
    }

    public long[] getRowDurations() {
        return rowDelayTime;
    }

    public void setRowDurations(long[] rowDurations) {
        this.rowDelayTime = rowDurations;
    }

    public long[][] getWordBeginTime() {
        return wordBeginTime;
    }

    public long[][] getWordBeginTimes() {
        return wordBeginTime;
    }

    public void setWordBeginTime(long[][] wordBeginTime) {
        this.wordBeginTime = wordBeginTime;
    }

    public void setWordStartTimes(long[][] wordStartTimes) {
        this.wordBeginTime = wordStartTimes;
    }

    public long[][] getWordDelayTime() {
        return wordDelayTime;
    }

    public long[][] getWordDurations() {
        return wordDelayTime;
    }

    public void setWordDelayTime(long[][] wordDelayTime) {
        this.wordDelayTime = wordDelayTime;
    }

    public void setWordDurations(long[][] wordDurations) {
        this.wordDelayTime = wordDurations;
    }

    /**
     * The languages the lyric holds (the original one first).
     */
    public List<Language> getLanguages() {
        if (languages.isEmpty()) {
            languages.add(Language.Origin);
        }
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages == null ? new ArrayList<Language>() : languages;
    }

    public int getRowCount() {
        return words == null ? 0 : words.length;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getCurrentRow() {
        return currentRow;
    }

    public int getCurrentWord() {
        return currentWord;
    }

    public boolean isRowChanged() {
        return rowChanged;
    }

    public boolean isPositionChanged() {
        return positionChanged;
    }

    public boolean isLyricChanged() {
        return lyricChanged;
    }

    /**
     * Moves the position to the time: the row is the last one that has started (the first row
     * before any has), the word the last one of it that has started (-1 when none has). Going
     * backwards, or a jump of more than one row, counts as a position change.
     */
    public synchronized void seek(long time) {
        currentTime = time;
        if (rowBeginTime == null || words == null || words.length == 0) {
            return;
        }
        int rows = Math.min(rowBeginTime.length, words.length);
        int row = 0;
        for (int i = 0; i < rows; i++) {
            if (rowBeginTime[i] <= time) {
                row = i;
            } else {
                break;
            }
        }
        int word = -1;
        if (wordBeginTime != null && row < wordBeginTime.length && wordBeginTime[row] != null) {
            long sinceRowStart = time - rowBeginTime[row];
            int wordCount = Math.min(wordBeginTime[row].length, words[row].length);
            for (int j = 0; j < wordCount; j++) {
                if (wordBeginTime[row][j] <= sinceRowStart) {
                    word = j;
                } else {
                    break;
                }
            }
        }
        if (row != currentRow) {
            rowChanged = true;
            if (row < currentRow || row > currentRow + 1) {
                positionChanged = true;
            }
        }
        currentRow = row;
        currentWord = word;
    }

    /**
     * Back to the first row, so the next seek finds the row from the start.
     */
    public synchronized void resetPosition() {
        currentRow = 0;
        currentWord = -1;
        rowChanged = true;
        positionChanged = true;
    }

    /**
     * Called after the views have redrawn.
     */
    public synchronized void clearChanges() {
        rowChanged = false;
        positionChanged = false;
        lyricChanged = false;
    }
}
