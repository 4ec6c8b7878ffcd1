package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which
 * android-all 15 lacks, so WallpaperManager (used by the widget configuration screens) could not
 * load. An empty class lets it load; nothing here reads it.
 */
public final class WallpaperDescription {
}
