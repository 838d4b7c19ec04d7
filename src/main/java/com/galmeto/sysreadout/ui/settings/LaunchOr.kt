package com.galmeto.sysreadout.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher

/** Launches [launcher] with [input], or tells the user [message] when no app on the phone handles it. */
internal fun <I> launchOr(launcher: ManagedActivityResultLauncher<I, *>, context: Context, message: String, input: I) {
    try {
        launcher.launch(input)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
