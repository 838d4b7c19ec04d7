package com.galmeto.sysreadout.log

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Runs [block] and, when it fails, reports the failure under [tag] and starts it again after a
 * pause that doubles up to a minute, so one broken source never stops the readout.
 */
internal suspend fun supervised(tag: String, onFailure: (String, Throwable) -> Unit, block: suspend () -> Unit) {
    var pause = 1_000L
    while (true) {
        try {
            block()
            return
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onFailure(tag, e)
        }
        delay(pause)
        pause = (pause * 2).coerceAtMost(60_000L)
    }
}
