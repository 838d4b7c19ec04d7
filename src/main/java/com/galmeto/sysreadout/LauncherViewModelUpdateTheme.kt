package com.galmeto.sysreadout

import androidx.lifecycle.viewModelScope
import com.galmeto.sysreadout.data.Theme
import kotlinx.coroutines.launch

/** Persists a change to the theme through the settings store. */
fun LauncherViewModel.updateTheme(transform: (Theme) -> Theme) {
    // Returns at once; the store applies the transform later, outside this call.
    viewModelScope.launch {
        store.updateTheme(transform)
    }
}
