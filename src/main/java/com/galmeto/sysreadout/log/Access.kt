package com.galmeto.sysreadout.log

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * What a pinned row needs before it can show a value. The runtime kinds carry the permissions
 * to ask for; usage access, the notification listener and Shizuku are granted elsewhere.
 */
enum class Access(val permissions: List<String>) {
    NONE(emptyList()),
    USAGE(emptyList()),
    SHIZUKU(emptyList()),
    NOTIFICATIONS(emptyList()),
    LOCATION(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    PHONE(listOf(Manifest.permission.READ_PHONE_STATE)),
    // Before API 31 the Bluetooth permissions are granted at install.
    BLUETOOTH(if (Build.VERSION.SDK_INT >= 31) listOf(Manifest.permission.BLUETOOTH_CONNECT) else emptyList());

    /** True when every runtime permission of this kind is granted (always for the other kinds). */
    fun runtimeGranted(context: Context): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}
