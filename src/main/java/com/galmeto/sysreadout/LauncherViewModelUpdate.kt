package com.galmeto.sysreadout

import androidx.lifecycle.viewModelScope
import com.galmeto.sysreadout.data.LauncherPrefs
import kotlinx.coroutines.launch

/**
 * Persists a change to the launcher settings: the transform gets the stored value and returns the
 * new one, written through the settings store.
 */
fun LauncherViewModel.update(transform: (LauncherPrefs) -> LauncherPrefs) {
    // Returns before the write lands; the launch is cancelled if the view model is cleared first.
    viewModelScope.launch {
        store.update(transform)
    }
}
