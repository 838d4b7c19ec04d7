/*
 * Opens an entry only when autoLaunch is on, the query is non-empty and the list holds exactly one
 * entry; otherwise nothing happens.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.State

import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.LauncherPrefs

fun List<AppEntry>.drawerAutoLaunch(
    q: String,
    open: (AppEntry) -> Unit,
    prefs: State<LauncherPrefs>,
) {
    if (prefs.value.autoLaunch && q.isNotEmpty()) {
        if (this.size == 1) {
            open(this.first())
        }
    }
}
