package com.galmeto.sysreadout.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sets the picked image off the main thread and reports the outcome in a Toast.
internal suspend fun applyLockScreenImage(context: Context, uri: Uri) {
    // Reading and setting run on IO; withContext returns to the caller's dispatcher before the
    // Toast is shown.
    val ok = withContext(Dispatchers.IO) { setLockScreenImage(context, uri) }
    Toast.makeText(context, if (ok) "lock screen set" else "couldn't use that image", Toast.LENGTH_SHORT).show()
}
