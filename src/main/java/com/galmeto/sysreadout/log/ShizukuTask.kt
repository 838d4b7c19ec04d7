package com.galmeto.sysreadout.log

import kotlinx.coroutines.CoroutineScope

// Runs the shell loop in the given scope under the "shizuku" tag.
internal class ShizukuTask(private val engine: LogEngine) {
    suspend fun run(scope: CoroutineScope) {
        // Unlike the other four tasks, shellLoop is handed the caller's scope.
        supervised("shizuku", engine::loopFailed) { engine.shellLoop(scope) }
    }
}
