/*
 * Marker type with no members; VodCache casts its instances to CacheDatabase.
 */
package vod.cache;

public interface CacheDbSource {
}
