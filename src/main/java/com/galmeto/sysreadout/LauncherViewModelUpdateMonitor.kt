package com.galmeto.sysreadout

import androidx.lifecycle.viewModelScope
import com.galmeto.sysreadout.data.MonitorPrefs
import kotlinx.coroutines.launch

/** Persists a change to the monitor style through the settings store. */
fun LauncherViewModel.updateMonitor(transform: (MonitorPrefs) -> MonitorPrefs) {
    // Returns at once; the caller isn't told when the style is stored.
    viewModelScope.launch {
        store.updateMonitor(transform)
    }
}
