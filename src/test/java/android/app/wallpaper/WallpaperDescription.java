package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * fields; without it WallpaperManager can't be loaded on SDK 35. Nothing uses it.
 */
public final class WallpaperDescription {
}
