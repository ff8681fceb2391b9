package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * methods, and the SDK 35 jar lacks it, so WallpaperManager could not load without it. Never used.
 */
public final class WallpaperDescription {
}
