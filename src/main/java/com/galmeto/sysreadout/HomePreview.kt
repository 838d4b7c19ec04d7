package com.galmeto.sysreadout

import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.VAlign

/**
 * A "home layout" preview payload. Every field is optional; a null field
 * leaves the matching setting of the target prefs unchanged.
 */
data class HomePreview(
    val pinned: List<String>? = null,
    val style: EntryStyle? = null,
    val showLog: Boolean? = null,
    val showClock: Boolean? = null,
    val showDate: Boolean? = null,
    val hAlign: HAlign? = null,
    val vAlign: VAlign? = null,
    val shizuku: Boolean? = null,
) {
    /** Overlay onto the monitor prefs. */
    fun applyTo(m: MonitorPrefs): MonitorPrefs {
        var o = m
        // Only shizuku reaches the monitor prefs.
        shizuku?.let { o = o.copy(shizuku = it) }
        return o
    }

    /** Overlay onto the launcher prefs. An all-null preview returns [p]
        unchanged. Pinned labels resolve to non-work apps with that label. */
    fun applyTo(p: LauncherPrefs, apps: List<AppEntry>): LauncherPrefs {
        // Data-class equality compares every field, so only an all-null preview returns early; a
        // preview with just shizuku set still copies below, changing nothing.
        if (this == HomePreview()) return p
        // Unmatched labels are dropped and the first non-work app with a label wins; an empty list
        // still clears pinned.
        val resolvedPinned = pinned?.mapNotNull { lab ->
            apps.firstOrNull { !it.isWork && it.label == lab }?.key
        }
        return p.copy(
            pinned = resolvedPinned ?: p.pinned,
            entryStyle = style ?: p.entryStyle,
            showLog = showLog ?: p.showLog,
            showClock = showClock ?: p.showClock,
            showDate = showDate ?: p.showDate,
            hAlign = hAlign ?: p.hAlign,
            vAlign = vAlign ?: p.vAlign,
        )
    }
}
