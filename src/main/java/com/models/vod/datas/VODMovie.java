/*
 * Holds one movie's ids, title, image, a play position and two flags, and passes it between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the
 * same order: id through writeValue so null survives, booleans as 1 or 0 ints. Unlike VODKind, it
 * does not override equals or hashCode, so two objects with the same mid compare by reference
 * only.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VOD movie row (greenDAO entity, table VODMOVIE): catalogue rows by pid/kid in the data
 * database, favourite/history rows (isFav, isHistory, playPos) in the other database.
 */
public class VODMovie implements Parcelable {
    /**
     * Nullable; it stays null for objects built with the no-arg constructor until it is set.
     */
    private Long id;
    private int mid;
    private int pid;
    private int kid;
    private String title;
    private String img;
    private int playPos;
    private boolean isFav;
    private boolean isHistory;

    public VODMovie() {
    }

    public VODMovie(Long id, int mid, int pid, int kid, String title, String img, int playPos,
            boolean isFav, boolean isHistory) {
        this.id = id;
        this.mid = mid;
        this.pid = pid;
        this.kid = kid;
        this.title = title;
        this.img = img;
        this.playPos = playPos;
        this.isFav = isFav;
        this.isHistory = isHistory;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; a field added to one method and
     * not the other shifts every later value.
     */
    protected VODMovie(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        mid = in.readInt();
        pid = in.readInt();
        kid = in.readInt();
        title = in.readString();
        img = in.readString();
        playPos = in.readInt();
        // Any non-zero int reads as true, and the writer only ever writes 1 or 0.
        isFav = in.readInt() != 0;
        isHistory = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue instead of writeLong, so a null id is kept as null.
        dest.writeValue(id);
        dest.writeInt(mid);
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(playPos);
        dest.writeInt(isFav ? 1 : 0);
        dest.writeInt(isHistory ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it unparcels a VODMovie, for example from an
     * intent extra.
     */
    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getMid() { return mid; }
    public void setMid(int mid) { this.mid = mid; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public int getKid() { return kid; }
    public void setKid(int kid) { this.kid = kid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public int getPlayPos() { return playPos; }
    public void setPlayPos(int playPos) { this.playPos = playPos; }
    public boolean getIsFav() { return isFav; }
    public void setIsFav(boolean isFav) { this.isFav = isFav; }
    public boolean getIsHistory() { return isHistory; }
    public void setIsHistory(boolean isHistory) { this.isHistory = isHistory; }

    @Override
    public String toString() {
        // Includes every field, so a logged object shows both flags and the play position.
        return "VODMovie{id=" + id + ", mid=" + mid + ", pid=" + pid + ", kid=" + kid + ", title=" + title
                + ", img=" + img + ", playPos=" + playPos + ", isFav=" + isFav + ", isHistory=" + isHistory + "}";
    }
}
