package app.common;

/**
 * Where a banner picture comes from: a drawable resource or a URL.
 */
public enum BannerType {
    RES,
    URL
}
