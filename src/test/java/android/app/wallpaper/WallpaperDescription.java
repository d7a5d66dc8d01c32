package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods, so
 * WallpaperManager cannot load on SDK 35 without it. Nothing here calls it.
 */
public final class WallpaperDescription {
}
