// Host stand-in for tests: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
// a method signature, and the SDK 35 android-all lacks it, so the wallpaper service's shadow
// would not load. This empty class lets it load; nothing uses it.
package android.app.wallpaper;

/**
 * Empty and final with only the default constructor; the type only has to resolve by name.
 */
public final class WallpaperDescription {
}
