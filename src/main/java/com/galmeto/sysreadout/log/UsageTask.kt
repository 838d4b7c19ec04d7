package com.galmeto.sysreadout.log

import kotlinx.coroutines.CoroutineScope

// Runs the usage loop under the "usage" tag.
internal class UsageTask(private val engine: LogEngine) {
    suspend fun run(scope: CoroutineScope) {
        // loopFailed is bound to this same engine, so usage failures report there.
        supervised("usage", engine::loopFailed) { engine.usageLoop() }
    }
}
