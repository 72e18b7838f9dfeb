/*
 * Holds one play URL of a movie: the owning mid, the URL string, its index and two progress ints.
 * It is passed between components as a Parcelable and stored through VODMovieUrlDao. The DAO's
 * readEntity calls the six-argument constructor in column order, and its bindValues reads the
 * getters. The parcel methods must keep one shared field order.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One play URL (episode) of a movie (greenDAO entity, table VODMOVIE_URL), with its saved play
 * progress.
 */
public class VODMovieUrl implements Parcelable {
    /**
     * Null until set; VODMovieUrlDao fills it from the SQLite row id after an insert.
     */
    private Long id;
    private int mid;
    private String url;
    private int urlIndex;
    private int playProgress;
    private int playTotalProgress;

    public VODMovieUrl() {
    }

    /**
     * VODMovieUrlDao.readEntity passes cursor columns in this parameter order; since four
     * parameters are ints, reordering them would still compile but would load values into the
     * wrong fields.
     */
    public VODMovieUrl(Long id, int mid, String url, int urlIndex, int playProgress, int playTotalProgress) {
        this.id = id;
        this.mid = mid;
        this.url = url;
        this.urlIndex = urlIndex;
        this.playProgress = playProgress;
        this.playTotalProgress = playTotalProgress;
    }

    protected VODMovieUrl(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        mid = in.readInt();
        // readString gives back null when null was written, matching the nullable URL column.
        url = in.readString();
        urlIndex = in.readInt();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id, which writeLong could not.
        dest.writeValue(id);
        dest.writeInt(mid);
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel the object.
     */
    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getMid() { return mid; }
    public void setMid(int mid) { this.mid = mid; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getUrlIndex() { return urlIndex; }
    public void setUrlIndex(int urlIndex) { this.urlIndex = urlIndex; }
    public int getPlayProgress() { return playProgress; }
    public void setPlayProgress(int playProgress) { this.playProgress = playProgress; }
    public int getPlayTotalProgress() { return playTotalProgress; }
    public void setPlayTotalProgress(int playTotalProgress) { this.playTotalProgress = playTotalProgress; }

    @Override
    public String toString() {
        // Lists all six fields, including both progress values.
        return "VODMovieUrl{id=" + id + ", mid=" + mid + ", url=" + url + ", urlIndex=" + urlIndex
                + ", playProgress=" + playProgress + ", playTotalProgress=" + playTotalProgress + "}";
    }
}
