package com.galmeto.sysreadout.log

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.galmeto.sysreadout.BtLevelReceiver

/**
 * Connected Bluetooth devices with their battery levels. The platform reports a level through a
 * hidden getter on some devices and through a broadcast on all, so both are used.
 */
class BtWatch(private val context: Context) {
    /** Last broadcast level by device address, fed by [BtLevelReceiver]. */
    @JvmField
    val levels = java.util.concurrent.ConcurrentHashMap<String, Int>()

    private var receiver: BtLevelReceiver? = null

    /** Registers for the battery-level broadcast, once. */
    fun start() {
        if (receiver != null) return
        receiver = BtLevelReceiver(this).also {
            ContextCompat.registerReceiver(
                context, it, IntentFilter("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED"),
                ContextCompat.RECEIVER_EXPORTED,
            )
        }
    }

    /** "Buds 80%, Watch", "none connected", or "off". */
    @Suppress("MissingPermission")
    fun line(): String {
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: return "no bluetooth"
        if (!adapter.isEnabled) return "off"
        val connected = adapter.bondedDevices.orEmpty().filter { device ->
            // isConnected is hidden; a device it can't be asked about counts as not connected
            runCatching { device.javaClass.getMethod("isConnected").invoke(device) as Boolean }.getOrDefault(false)
        }
        return if (connected.isEmpty()) "none connected" else connected.joinToString(", ") { describe(it) }
    }

    @Suppress("MissingPermission")
    private fun describe(device: BluetoothDevice): String {
        val name = (if (Build.VERSION.SDK_INT >= 30) device.alias else null) ?: device.name ?: device.address
        val reported = runCatching { device.javaClass.getMethod("getBatteryLevel").invoke(device) as Int? }.getOrNull()
        val level = reported?.takeIf { it in 0..100 } ?: levels[device.address]
        return name + if (level != null) " $level%" else ""
    }
}
