package com.vallarex.playback;

/**
 * A catch-up channel from the 1-1-8 list: id is the shown order, channelId names its EPG folder,
 * url its stream (a path on the data host or a full URL).
 */
public class Chal {
    public String id;
    public String name;
    public String channelId;
    public String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Chal{" + id + " " + name + " " + channelId + "}";
    }
}
