package com.galmeto.sysreadout.log

import kotlinx.coroutines.CoroutineScope

// Runs the DNS loop under the "dns" tag.
internal class DnsTask(private val engine: LogEngine) {
    suspend fun run(scope: CoroutineScope) {
        // Every task passes the same engine.loopFailed; the "dns" tag names this loop.
        supervised("dns", engine::loopFailed) { engine.dnsLoop() }
    }
}
