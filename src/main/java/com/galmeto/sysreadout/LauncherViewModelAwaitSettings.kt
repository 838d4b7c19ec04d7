/*
 * Suspends the caller until the view model's settingsLoaded await returns.
 */
package com.galmeto.sysreadout

suspend fun LauncherViewModel.awaitSettingsLoaded() {
    settingsLoaded.await()
}
