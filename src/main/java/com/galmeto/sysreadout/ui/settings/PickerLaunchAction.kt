package com.galmeto.sysreadout.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

// Opens the document picker, or tells the user when no app can handle it.
internal class PickerLaunchAction(
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val context: Context,
    private val kind: Int,  // 0 = image, anything else = any file
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> launchOr(launcher, context, "no app to pick an image with", arrayOf("image/*"))
            else -> launchOr(launcher, context, "no app to pick a file with", arrayOf("*/*"))
        }
    }
}
