package com.galmeto.sysreadout

import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.LauncherPrefs

/**
 * Delegates to the applyTo overload that also takes the package list.
 */
fun HomePreview.applyPrefs(prefs: LauncherPrefs, pkgs: List<AppEntry>): LauncherPrefs =
    applyTo(prefs, pkgs)
