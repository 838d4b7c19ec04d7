/*
 * Rebuilds a frame from scratch: the banner if prefs enable it, the non-null shizukuRow line
 * followed by a fresh sample of logRows lines, then publishes and returns the current frame.
 */
package com.galmeto.sysreadout.log

import com.galmeto.sysreadout.data.LauncherPrefs
import kotlinx.coroutines.CoroutineScope

internal class LogEngineFreshFrame(private val engine: LogEngine) {
    suspend operator fun invoke(scope: CoroutineScope) = engine.run {
        val s: LauncherPrefs = prefs.value
        banner = if (s.showBanner) BannerText.render(context, s.banner) else emptyList()
        val shizukuLine: String? = shizukuRow()
        pinned = (if (shizukuLine != null) listOf(shizukuLine) else emptyList()) + reader.sample(prefs.value.logRows)
        publish()
        _frame.value
    }
}
