package com.galmeto.sysreadout.ui.settings

import android.app.WallpaperManager
import android.content.Context
import android.util.Log

// Clears the lock-screen wallpaper; a failure is only logged.
@android.annotation.SuppressLint("MissingPermission")
internal fun clearLockScreenWallpaper(context: Context) {
    // FLAG_LOCK clears only the lock screen, leaving the home-screen wallpaper as it is.
    runCatching { WallpaperManager.getInstance(context).clear(WallpaperManager.FLAG_LOCK) }
        .onFailure { Log.w("LockScreen", "couldn't clear the lock-screen wallpaper", it) }
}
