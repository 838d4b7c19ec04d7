package com.galmeto.sysreadout

import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.LauncherPrefs

/**
 * Delegates to the applyTo overload that also takes the app list.
 */
fun HomePreview.applyPrefs(prefs: LauncherPrefs, apps: List<AppEntry>): LauncherPrefs =
    applyTo(prefs, apps)
