/*
 * Stores per-device Bluetooth battery levels from broadcasts into BtWatch.levels, keyed by device
 * address.
 */
package com.galmeto.sysreadout

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galmeto.sysreadout.log.BtWatch

class BtLevelReceiver(private val btWatch: BtWatch) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        device ?: return
        val level = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1)
        // A missing extra yields -1 and is dropped, as is anything outside 0..100; a valid level
        // replaces that address's stored one.
        if (level in 0..100) btWatch.levels[device.address] = level
    }
}
