/*
 * Holds the descriptive texts of one movie, a play URL count and a list of page titles, and passes
 * them between components as a Parcelable. The parcel carries the id through writeValue, then ten
 * strings, one int and the list, and the Parcel constructor reads them back in that order. The
 * list goes out with writeStringList and comes back through createStringArrayList, so the receiver
 * gets its own ArrayList, and a null list arrives as null. The class never checks the count
 * against the list.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The detail of the movie last scanned (greenDAO entity, table VODMOVIE_DETAIL): texts, play URL
 * count and the episode page titles ("1-40", ...).
 */
public class VODMovieDetail implements Parcelable {
    private Long id;
    private String title;
    private String area;
    private String language;
    private String year;
    private String director;
    private String actor;
    private String content;
    private String imgUrl;
    private String duration;
    /**
     * Stored as given; the class does not compare it with pageTitles.size() or any URL list.
     */
    private int playUrlNum;
    /**
     * The constructor and setter keep the caller's list reference and the getter hands it out, so
     * changes made through either side show up in this object.
     */
    private List<String> pageTitles;

    public VODMovieDetail() {
    }

    /**
     * All ten text arguments are Strings in a row, so swapping two of them still compiles; nothing
     * is checked or copied.
     */
    public VODMovieDetail(Long id, String title, String area, String language, String year,
            String director, String actor, String content, String imgUrl, String duration,
            int playUrlNum, List<String> pageTitles) {
        this.id = id;
        this.title = title;
        this.area = area;
        this.language = language;
        this.year = year;
        this.director = director;
        this.actor = actor;
        this.content = content;
        this.imgUrl = imgUrl;
        this.duration = duration;
        this.playUrlNum = playUrlNum;
        this.pageTitles = pageTitles;
    }

    /**
     * The order of reads must mirror writeToParcel exactly, since a Parcel carries no field names.
     */
    protected VODMovieDetail(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        area = in.readString();
        language = in.readString();
        year = in.readString();
        director = in.readString();
        actor = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        duration = in.readString();
        playUrlNum = in.readInt();
        // Creates a new ArrayList from the parcel, or returns null when writeStringList wrote a
        // null list.
        pageTitles = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null id survive, which writeLong could not represent.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(area);
        dest.writeString(language);
        dest.writeString(year);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(duration);
        dest.writeInt(playUrlNum);
        // Writes the list length and then each string, which is the format createStringArrayList
        // reads back.
        dest.writeStringList(pageTitles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object on the receiving side.
     */
    public static final Creator<VODMovieDetail> CREATOR = new Creator<VODMovieDetail>() {
        @Override
        public VODMovieDetail createFromParcel(Parcel in) {
            return new VODMovieDetail(in);
        }

        @Override
        public VODMovieDetail[] newArray(int size) {
            return new VODMovieDetail[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public String getDirector() { return director; }
    public void setDirector(String director) { this.director = director; }
    public String getActor() { return actor; }
    public void setActor(String actor) { this.actor = actor; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public int getPlayUrlNum() { return playUrlNum; }
    public void setPlayUrlNum(int playUrlNum) { this.playUrlNum = playUrlNum; }
    public List<String> getPageTitles() { return pageTitles; }
    public void setPageTitles(List<String> pageTitles) { this.pageTitles = pageTitles; }

    @Override
    public String toString() {
        // Prints only id, title, count and page titles, leaving out the other descriptive strings.
        return "VODMovieDetail{id=" + id + ", title=" + title + ", playUrlNum=" + playUrlNum
                + ", pageTitles=" + pageTitles + "}";
    }
}
