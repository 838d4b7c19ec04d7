package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

suspend fun clockBlockTicker(now: MutableLongState) {
    while (true) {
        now.longValue = System.currentTimeMillis()
        // wake up again at the start of the next minute
        delay(60000 - now.longValue % 60000)
    }
}
