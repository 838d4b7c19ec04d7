package com.galmeto.sysreadout.ui
// TEMPORARY (not committed)
@androidx.compose.runtime.Composable fun SettingsScreen(vm: com.galmeto.sysreadout.LauncherViewModel) {}
