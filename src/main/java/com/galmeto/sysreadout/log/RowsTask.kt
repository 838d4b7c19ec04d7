package com.galmeto.sysreadout.log

import kotlinx.coroutines.CoroutineScope

// Runs the pinned-rows loop under the "rows" tag; failures go to loopFailed.
internal class RowsTask(private val engine: LogEngine) {
    suspend fun run(scope: CoroutineScope) {
        // The tag and failure handler are set here; pinnedLoop itself takes no scope.
        supervised("rows", engine::loopFailed) { engine.pinnedLoop() }
    }
}
