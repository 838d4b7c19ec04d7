/*
 * Runs the clock ticker with the shared now state only while the lifecycle is resumed, cancelling
 * it on pause and restarting it on each resume.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableLongState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.CoroutineScope

class ClockBlockLifecycleCollector(
    private val lifecycle: Lifecycle,
    private val now: MutableLongState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = lifecycle.repeatOnLifecycle(
        Lifecycle.State.RESUMED,
        { clockBlockTicker(now) },
    )
}
