package app.common;

/**
 * One banner picture: its source type and the resource id or URL.
 */
public class BannerItem {
    public BannerType type;
    public int res;
    public String url;
}
