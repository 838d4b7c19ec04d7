/*
 * Caches the latest reading of each ambient sensor type. ProbeReader registers this listener per
 * sensor and reads the values under the same lock that the callback writes with.
 */
package com.galmeto.sysreadout.log

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Latest readings of the common ambient sensors, keyed by sensor type and fed by a
 * SensorEventListener.
 */
internal class SensorWatch(context: Context) : SensorEventListener {
    val sm = context.getSystemService(SensorManager::class.java)
    val ambientTypes = listOf(
        Sensor.TYPE_LIGHT,
        Sensor.TYPE_PRESSURE,
        Sensor.TYPE_AMBIENT_TEMPERATURE,
        Sensor.TYPE_RELATIVE_HUMIDITY,
    )
    val values = HashMap<Int, FloatArray>()
    val registered = HashSet<Sensor>()

    override fun onSensorChanged(e: SensorEvent) {
        // Copied because the platform may reuse the event's array after the callback returns.
        synchronized(values) { values[e.sensor.type] = e.values.copyOf() }
    }

    override fun onAccuracyChanged(s: Sensor?, a: Int) {}
}
