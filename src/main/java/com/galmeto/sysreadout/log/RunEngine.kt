package com.galmeto.sysreadout.log

import com.galmeto.sysreadout.monitor.DnsLog
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs [LogEngine]: waits for [awaitSettings], emits the startup header once, then starts the
 * sampling loops in one supervisor scope so a failing loop does not cancel the others.
 */
internal suspend fun LogEngine.run() {
    // Settings come first: the tip check below reads monitor.value.
    awaitSettings()
    // Give the startup probe at most 2 s before going on.
    withTimeoutOrNull(2000L) { startupProbe() }
    // started lives on the engine, so a repeated run redoes the probe and loops but not the header
    // or tip.
    if (!started) {
        started = true
        val cfg = monitor.value
        emit("log", "sysreadout up")
        // One-line status, emitted once at startup.
        emit(
            "log",
            "shizuku ${shizuku.state.value.label} · usage access " +
                "${if (usage.hasAccess()) "on" else "off"} · dns " +
                "${if (DnsLog.running.value) "on" else "off"}",
        )
        // Suggest Shizuku only to users who have neither enabled it nor seen this tip.
        if (!cfg.shizuku && !cfg.shizukuTip) {
            emit("tip", "shizuku adds processes, connections,")
            emit("tip", "wakelocks and more · settings › shizuku")
            onShizukuTip()
        }
    }
    // Returns only after all six loops have finished, so run suspends for as long as any loop is
    // active.
    supervisorScope {
        launch { runRows() }
        // This loop gets the supervisor scope itself, not the scope of its own job.
        launch { runShizuku(scope = this@supervisorScope) }
        launch { runNotifications() }
        launch { runUsage() }
        launch { runDns() }

        launch {
            supervised(
                "packages",
                this@run::loopFailed,
            ) { watchPackages() }
        }
    }
}
