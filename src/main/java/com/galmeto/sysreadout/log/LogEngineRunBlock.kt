/*
 * Triggers an immediate refreshNow on the engine's shizuku member.
 */
package com.galmeto.sysreadout.log

import kotlinx.coroutines.CoroutineScope

internal class LogEngineRunBlock(private val engine: LogEngine) {
    suspend operator fun invoke(scope: CoroutineScope) {
        engine.run { shizuku.refreshNow() }
    }
}
