package tv.danmaku.ijk.media.player;

/** Stand-in for the ijkplayer library's native-library loader type (nothing is loaded). */
public interface IjkLibLoader {
    void loadLibrary(String libName);
}
