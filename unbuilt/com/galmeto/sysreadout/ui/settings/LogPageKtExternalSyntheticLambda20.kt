/*
 * Updater functions that take a prefs object and return prefs.copy with a single Int field set to
 * value, where classId picks the field. Id 0 works on LauncherPrefs and every other id on
 * MonitorPrefs. LogPageKtExternalSyntheticLambda4 builds these and hands them to
 * model.updateMonitor.
 */
package com.galmeto.sysreadout.ui.settings

import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.MonitorPrefs

class LogPageKtExternalSyntheticLambda20(
    val value: Int,
    val classId: Int,
) : (Any?) -> Any? {
    /**
     * The argument must be the prefs type that the classId expects, or the cast throws
     * ClassCastException.
     */
    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> {
                val prefs = it as LauncherPrefs
                return prefs.copy(
                    alphabet = value,
                )
            }
            // Ids 1 to 7 and the fallback all cast to MonitorPrefs; for example, (n, 4) sets
            // batteryDetail to n.
            1 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    irqLabels = value,
                )
            }
            2 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    snapshotInterval = value,
                )
            }
            // Both snapshotInterval and pingInterval are set here from the same Int, depending
            // only on the id: 2 for snapshotInterval and 3 for pingInterval.
            3 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    pingInterval = value,
                )
            }
            4 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    batteryDetail = value,
                )
            }
            5 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    screenDetail = value,
                )
            }
            6 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    storageDetail = value,
                )
            }
            7 -> {
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    pingWindow = value,
                )
            }
            else -> {
                // Any id above 7, and any negative id, sets pingHosts.
                val prefs = it as MonitorPrefs
                return prefs.copy(
                    pingHosts = value,
                )
            }
        }
    }
}
