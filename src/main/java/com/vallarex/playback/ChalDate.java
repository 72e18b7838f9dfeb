package com.vallarex.playback;

/**
 * One day of the week strip: weekId 0 (Sunday) to 6 (Saturday), date as yyyy.MM.dd.
 */
public class ChalDate {
    public int weekId;
    public String date;

    public int getWeekId() {
        return weekId;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
