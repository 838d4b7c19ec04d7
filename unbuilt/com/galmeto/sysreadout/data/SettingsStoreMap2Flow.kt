/*
 * Wraps the source flow so each collection installs a SettingsStoreMap2Collector: classId 0 uses
 * case 0 (presets), 1 uses case 5 (history), and anything else uses case 6, which reaches the
 * collector's fallback monitor branch.
 */
package com.galmeto.sysreadout.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsStoreMap2Flow(
    val unsafeTransform: SettingsStoreMap1Flow,
    val classId: Int,
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) = when (classId) {
            0 -> {
              unsafeTransform.collect(SettingsStoreMap2Collector(collector, 0))
            }
            1 -> {
              unsafeTransform.collect(SettingsStoreMap2Collector(collector, 5))
            }
            else -> {
              unsafeTransform.collect(SettingsStoreMap2Collector(collector, 6))
            }
      }
}
