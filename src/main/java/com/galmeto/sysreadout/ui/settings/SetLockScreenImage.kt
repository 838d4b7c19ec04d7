package com.galmeto.sysreadout.ui.settings

import android.app.WallpaperManager
import android.content.Context
import android.net.Uri
import android.util.Log

// Sets the picked image as the lock-screen wallpaper; false if it couldn't be read or set.
@android.annotation.SuppressLint("MissingPermission")
internal fun setLockScreenImage(context: Context, uri: Uri): Boolean =
    runCatching {
        // A provider that returns no stream yields false; the null crop hint uses the whole image.
        // setStream answers 0 when the image was not set.
        context.contentResolver.openInputStream(uri)?.use { input ->
            WallpaperManager.getInstance(context).setStream(
                input, null, true, WallpaperManager.FLAG_LOCK,
            ) != 0
        } ?: false
    }.onFailure { Log.w("LockScreen", "couldn't set the lock-screen image", it) }
        .getOrDefault(false)
