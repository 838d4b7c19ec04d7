// A stand-in for an Android 16 (API 36) class, for the host only: Robolectric 4.18.1's wallpaper
// shadow names it in its methods, and the SDK 35 android-all it runs on lacks it, so without this
// WallpaperManager cannot even load under Robolectric. Nothing calls it.
package android.app.wallpaper

class WallpaperDescription
