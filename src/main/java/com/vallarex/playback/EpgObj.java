/*
 * Plain holder for one programme's strings, with getters and setters and no checks or parsing.
 */
package com.vallarex.playback;

/**
 * One past programme: shown start/end (e.g. "08:00"), title, and the play/end timestamps the
 * player hands to the playlist parser.
 */
public class EpgObj {
    public String title;
    public String showPlayTime;
    public String showEndTime;
    /**
     * Kept as text exactly as the setter receives it; nothing here validates its format, so the
     * consumer sees whatever was stored.
     */
    public String playTimestamp;
    public String endTimestamp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowPlayTime() {
        return showPlayTime;
    }

    public void setShowPlayTime(String showPlayTime) {
        this.showPlayTime = showPlayTime;
    }

    public String getShowEndTime() {
        return showEndTime;
    }

    public void setShowEndTime(String showEndTime) {
        this.showEndTime = showEndTime;
    }

    public String getPlayTimestamp() {
        return playTimestamp;
    }

    public void setPlayTimestamp(String playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
}
