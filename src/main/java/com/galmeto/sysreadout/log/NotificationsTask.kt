package com.galmeto.sysreadout.log

import kotlinx.coroutines.CoroutineScope

// Runs the notifications loop under the "notifications" tag.
internal class NotificationsTask(private val engine: LogEngine) {
    suspend fun run(scope: CoroutineScope) {
        // The "notifications" tag and notifLoop differ in name and are paired only here.
        supervised("notifications", engine::loopFailed) { engine.notifLoop() }
    }
}
