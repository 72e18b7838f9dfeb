/*
 * Holds one VOD category (its ids, name, sort value, counts and two index/total pairs of page
 * fields) and carries it between Android components as a Parcelable. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, so a new field goes into both at the
 * same position. Equality and hashing look only at pid and kid, so objects that differ in id, name
 * or paging still match in sets, maps and list lookups.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VOD category row (greenDAO entity, table VODKIND): pid/kid identify it, the page fields hold
 * its paging state in the cache.
 */
public class VODKind implements Parcelable {
    /**
     * Nullable, unlike the int fields; writeValue and readValue carry a null id across a parcel.
     */
    private Long id;
    private int pid;
    private int kid;
    private String name;
    private int sort;
    private int hotNum;
    private int uiPageIndex;
    private int uiPageTotalNum;
    private int cachePageIndex;
    private int cachePageTotalNum;
    private int cachePageMod;
    private int totalMovieNum;

    /**
     * Leaves id and name null and every int at 0.
     */
    public VODKind() {
    }

    /**
     * Arguments are positional, and after name come eight ints in a row, so a swapped pair still
     * compiles; no values are checked.
     */
    public VODKind(Long id, int pid, int kid, String name, int sort, int hotNum, int uiPageIndex,
            int uiPageTotalNum, int cachePageIndex, int cachePageTotalNum, int cachePageMod,
            int totalMovieNum) {
        this.id = id;
        this.pid = pid;
        this.kid = kid;
        this.name = name;
        this.sort = sort;
        this.hotNum = hotNum;
        this.uiPageIndex = uiPageIndex;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageIndex = cachePageIndex;
        this.cachePageTotalNum = cachePageTotalNum;
        this.cachePageMod = cachePageMod;
        this.totalMovieNum = totalMovieNum;
    }

    protected VODKind(Parcel in) {
        // readValue restores either a Long or null, matching the writeValue call in writeToParcel.
        id = (Long) in.readValue(Long.class.getClassLoader());
        pid = in.readInt();
        kid = in.readInt();
        name = in.readString();
        sort = in.readInt();
        hotNum = in.readInt();
        uiPageIndex = in.readInt();
        uiPageTotalNum = in.readInt();
        cachePageIndex = in.readInt();
        cachePageTotalNum = in.readInt();
        cachePageMod = in.readInt();
        totalMovieNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value, so a null id can be written where writeInt
        // could not.
        dest.writeValue(id);
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeString(name);
        dest.writeInt(sort);
        dest.writeInt(hotNum);
        dest.writeInt(uiPageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageIndex);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(cachePageMod);
        dest.writeInt(totalMovieNum);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild objects, for example when
     * getParcelableExtra reads an intent extra.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public int getKid() { return kid; }
    public void setKid(int kid) { this.kid = kid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public int getHotNum() { return hotNum; }
    public void setHotNum(int hotNum) { this.hotNum = hotNum; }
    public int getUiPageIndex() { return uiPageIndex; }
    public void setUiPageIndex(int uiPageIndex) { this.uiPageIndex = uiPageIndex; }
    public int getUiPageTotalNum() { return uiPageTotalNum; }
    public void setUiPageTotalNum(int uiPageTotalNum) { this.uiPageTotalNum = uiPageTotalNum; }
    public int getCachePageIndex() { return cachePageIndex; }
    public void setCachePageIndex(int cachePageIndex) { this.cachePageIndex = cachePageIndex; }
    public int getCachePageTotalNum() { return cachePageTotalNum; }
    public void setCachePageTotalNum(int cachePageTotalNum) { this.cachePageTotalNum = cachePageTotalNum; }
    public int getCachePageMod() { return cachePageMod; }
    public void setCachePageMod(int cachePageMod) { this.cachePageMod = cachePageMod; }
    public int getTotalMovieNum() { return totalMovieNum; }
    public void setTotalMovieNum(int totalMovieNum) { this.totalMovieNum = totalMovieNum; }

    /** Two kinds are the same kind when pid and kid match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Rejects null and unrelated types; subclasses are accepted.
        if (!(o instanceof VODKind)) return false;
        VODKind other = (VODKind) o;
        // Example: pid 1, kid 5 with name "A" equals pid 1, kid 5 with name "B".
        return pid == other.pid && kid == other.kid;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike: pid 1, kid 5 gives 36.
        // Overflow wraps but stays consistent, and collisions such as pid 0, kid 31 versus pid 1,
        // kid 0 only cost lookup speed.
        return 31 * pid + kid;
    }

    @Override
    public String toString() {
        // Prints each page pair as index/total and leaves out cachePageMod.
        return "VODKind{id=" + id + ", pid=" + pid + ", kid=" + kid + ", name=" + name
                + ", sort=" + sort + ", hotNum=" + hotNum + ", uiPage=" + uiPageIndex + "/" + uiPageTotalNum
                + ", cachePage=" + cachePageIndex + "/" + cachePageTotalNum + ", total=" + totalMovieNum + "}";
    }
}
