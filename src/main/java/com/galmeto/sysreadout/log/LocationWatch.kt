package com.galmeto.sysreadout.log

import android.content.Context
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

/** The newest location fix any provider has, and the satellites of the last GNSS status. */
class LocationWatch(private val context: Context) {
    private val lm = context.getSystemService(LocationManager::class.java)

    @Volatile
    private var status: GnssStatus? = null
    private var listening = false

    private val callback = object : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(s: GnssStatus) { status = s }
        override fun onStopped() { status = null }
    }

    /** The newest last-known fix over all providers; null without one or without permission. */
    @Suppress("MissingPermission")
    fun last(): Location? = runCatching {
        lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }.getOrNull()

    /** Satellites used in the fix over those seen, by constellation: "GPS 5/8 GAL 3/6"; null when none are known. */
    @Suppress("MissingPermission")
    fun satellites(): String? {
        if (!listening) {
            // Needs the fine location permission; without it there is simply no status.
            listening = runCatching { lm.registerGnssStatusCallback(callback, Handler(Looper.getMainLooper())) }.getOrDefault(false)
        }
        val s = status ?: return null
        return (0 until s.satelliteCount).groupBy { s.getConstellationType(it) }.entries.joinToString(" ") { (type, list) ->
            "${SYSTEMS[type] ?: "?"} ${list.count { s.usedInFix(it) }}/${list.size}"
        }.ifEmpty { null }
    }

    companion object {
        @JvmField
        val SYSTEMS = mapOf(
            GnssStatus.CONSTELLATION_GPS to "GPS",
            GnssStatus.CONSTELLATION_SBAS to "SBAS",
            GnssStatus.CONSTELLATION_GLONASS to "GLO",
            GnssStatus.CONSTELLATION_QZSS to "QZSS",
            GnssStatus.CONSTELLATION_BEIDOU to "BDS",
            GnssStatus.CONSTELLATION_GALILEO to "GAL",
            GnssStatus.CONSTELLATION_IRNSS to "IRNSS",
        )
    }
}
