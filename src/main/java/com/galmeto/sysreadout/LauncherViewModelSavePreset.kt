/*
 * Adds the given preset to the stored presets through store.updatePresets.
 */
package com.galmeto.sysreadout

import com.galmeto.sysreadout.data.Preset

suspend fun LauncherViewModel.savePreset(preset: Preset) {
    store.updatePresets { presets -> presets + preset }
}
