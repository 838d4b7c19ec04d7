package com.galmeto.sysreadout.apps

import com.galmeto.sysreadout.data.AppKey

/** A launchable app as the launcher lists it; [label] already has the user's rename applied. */
data class AppEntry(val key: AppKey, val label: String, val isWork: Boolean) {
    val packageName: String get() = key.pkg
}
