package com.galmeto.sysreadout

import android.app.Application
import android.app.WallpaperManager
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.galmeto.sysreadout.system.LockScreen
import kotlinx.coroutines.launch

/**
 * Renders a fresh frame with the previewed theme (or the saved one, if there's no preview) and sets
 * it as the lock-screen wallpaper. Failures are logged and otherwise ignored.
 */
fun LauncherViewModel.updateLockSnapshot() {
    viewModelScope.launch {
        val app = getApplication<Application>()
        val frame = engine.freshFrame()
        // A preview theme, when set, wins over the saved one.
        val theme = previewTheme ?: this@updateLockSnapshot.theme.value
        val prefs = this@updateLockSnapshot.prefs.value
        runCatching {
            val bitmap = LockScreen.render(app, frame, theme, prefs)
            // A null crop hint uses the whole bitmap; FLAG_LOCK changes only the lock-screen
            // wallpaper, leaving the home one.
            WallpaperManager.getInstance(app).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
            bitmap.recycle()
        }.onFailure { Log.w("LockScreen", "couldn't set the lock-screen snapshot", it) }
    }
}
