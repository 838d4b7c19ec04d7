package com.galmeto.sysreadout.apps

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Bundle
import android.widget.Toast

// Handles launcher pin requests. Instead of auto-accepting, it shows a confirm dialog first, since
// the shortcut's label and package come from another app. On accept, delegates to
// PinItemRequest.accept(). Widget requests get a toast explanation and nothing else.
class PinShortcutActivity : Activity() {
    // the active confirm dialog, dismissed and cleared on destroy.
    private var dialog: AlertDialog? = null
    private var accepted = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any failure to get the request is treated the same as an invalid request.
        val request: LauncherApps.PinItemRequest? = runCatching {
            getSystemService(LauncherApps::class.java)?.getPinItemRequest(intent)
        }.getOrNull()
        if (request == null || !request.isValid) {
            Toast.makeText(this, "that request is no longer valid", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Only shortcut requests go further; any other type finishes without accepting, and only
        // widgets get an explanation.
        if (request.requestType != LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
            if (request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET) {
                Toast.makeText(this, "sysreadout can only add shortcuts, not widgets", Toast.LENGTH_SHORT).show()
            }
            finish()
            return
        }

        // A label that is null or empty after cleaning falls back to "shortcut".
        val label = clean(request.shortcutInfo?.shortLabel?.toString()).ifEmpty { "shortcut" }
        val sourcePackage = request.shortcutInfo?.`package`
        val appName = if (sourcePackage == null) {
            "an unknown app"
        } else {
            // If the package's label can't be read, the package name is shown instead.
            runCatching {
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(sourcePackage, 0)).toString()
            }.getOrDefault(sourcePackage)
        }
        val source = clean(appName) + if (sourcePackage != null) " ($sourcePackage)" else ""
        dialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle("add to drawer?")
            .setMessage("\"$label\"\nfrom $source")
            .setPositiveButton("add") { _, _ ->
                if (accepted) return@setPositiveButton
                // Set before accepting so that a second tap can't accept the same request twice;
                // it is never reset.
                accepted = true
                // Checked again because the request may expire while the dialog is open; a failed
                // accept shows the same message.
                val message = if (!request.isValid) {
                    "that request is no longer valid"
                } else if (runCatching { request.accept() }.getOrDefault(false)) {
                    "\"$label\" added to the drawer"
                } else {
                    "that request is no longer valid"
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("cancel", null)
            .setOnDismissListener { finish() }
            .create()
            .apply {
                setCanceledOnTouchOutside(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) window?.setHideOverlayWindows(true)
            }
        dialog?.show()
        // Ignore taps on the add button while another window covers it.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.filterTouchesWhenObscured = true
    }

    override fun onDestroy() {
        // The listener is cleared first so that dismissing here doesn't call finish during
        // destroy.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    companion object {
        // strips ISO control chars (\n, \t, \r…, which would break the toast/dialog text layout) and
        // truncates at 40 chars.
        @JvmStatic
        fun clean(text: String?): String {
            val stripped = buildString {
                // Control characters are removed before trim, so "\tabc\n" becomes "abc".
                for (c in text.orEmpty()) if (!c.isISOControl()) append(c)
            }.trim()
            // A 45-character label becomes its first 40 characters plus "…", 41 characters in all.
            return if (stripped.length > 40) stripped.take(40) + "…" else stripped
        }
    }
}
