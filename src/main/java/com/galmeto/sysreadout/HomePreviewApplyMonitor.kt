/*
 * Exposes HomePreview.applyTo for MonitorPrefs as applyMonitor, returning its result unchanged.
 */
package com.galmeto.sysreadout

import com.galmeto.sysreadout.data.MonitorPrefs

fun HomePreview.applyMonitor(prefs: MonitorPrefs): MonitorPrefs = applyTo(prefs)
