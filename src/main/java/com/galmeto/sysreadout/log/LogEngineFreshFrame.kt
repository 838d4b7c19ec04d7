package com.galmeto.sysreadout.log

import com.galmeto.sysreadout.data.LauncherPrefs
import kotlinx.coroutines.CoroutineScope

internal class LogEngineFreshFrame(private val engine: LogEngine) {
    /**
     * Rebuilds banner and pinned rows, publishes them, then returns the new frame.
     */
    suspend operator fun invoke(scope: CoroutineScope) = engine.run {
        val s: LauncherPrefs = prefs.value
        val b: List<String> = if (s.showBanner) BannerText.render(context, s.banner) else emptyList()
        banner = b
        val shizuku: String? = shizukuRow()
        // The Shizuku row, when present, always comes before the sampled log rows.
        pinned = (if (shizuku != null) listOf(shizuku) else emptyList()) + reader.sample(prefs.value.logRows)
        publish()
        _frame.value
    }
}
