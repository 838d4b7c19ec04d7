/*
 * Computes sunrise and sunset for a UTC date and a position with a fixed-constant approximation.
 * It solves the rising and setting events separately and falls back to a polar-day or polar-night
 * guess when either has no solution.
 */
package com.galmeto.sysreadout.log

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

// ---------- sun path (sunrise/sunset) ----------

/**
 * Sunrise/sunset approximation with no Android dependency.
 */
internal object Sun {
    sealed class Day {
        data class Normal(val rise: Instant, val set: Instant) : Day()
        data object AlwaysUp : Day()      // midnight sun / polar day
        data object AlwaysDown : Day()    // polar night
    }

    /** Sunrise/sunset on [date] (UTC date) for lat/lng degrees. Zenith 90.833°. */
    fun times(date: LocalDate, lat: Double, lng: Double): Day {
        val n = date.dayOfYear
        val lngHour = lng / 15.0
        fun solve(rising: Boolean): Instant? {
            // Gives an approximate time of the event within the year: for lng 30, lngHour is 2, so
            // a sunrise starts from n + 4/24.
            val t = n + ((if (rising) 6.0 else 18.0) - lngHour) / 24.0
            val m = 0.9856 * t - 3.289
            var l = m + 1.916 * sinD(m) + 0.020 * sinD(2 * m) + 282.634
            l = ((l % 360) + 360) % 360
            var ra = atanD(0.91764 * tanD(l))
            ra = ((ra % 360) + 360) % 360
            // Shifts ra into the same 90° quadrant as l, then converts degrees to hours.
            ra = (ra + floor(l / 90) * 90 - floor(ra / 90) * 90) / 15.0
            val sinDec = 0.39782 * sinD(l)
            val cosDec = cosD(asinD(sinDec))
            val cosH = (cosD(90.833) - sinDec * sinD(lat)) / (cosDec * cosD(lat))
            // No hour angle exists for a cosine outside [-1, 1], so this event has no time that
            // day.
            if (cosH > 1) return null
            if (cosH < -1) return null
            val h = if (rising) 360 - acosD(cosH) else acosD(cosH)
            val hHours = h / 15.0
            val tt = hHours + ra - 0.06571 * t - 6.622
            // Wraps the time into [0, 24), so a raw -3 gives 21 and the instant always lands on
            // the given UTC date.
            val ut = ((tt - lngHour) % 24 + 24) % 24
            val epoch = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond()
            return Instant.ofEpochSecond(epoch + (ut * 3600).toLong())
        }

        val rise = solve(true)
        val set = solve(false)
        // Normal needs both times. Each time is placed on the given date on its own, so set can
        // come before rise when the local day spans UTC midnight.
        return when {
            rise != null && set != null -> Day.Normal(rise, set)
            // No crossing: declination sign against latitude sign tells polar day vs night (approximate).
            sinD(23.44) * sinD(360.0 * (284 + n) / 365.0) * sinD(lat) > 0 -> Day.AlwaysUp
            else -> Day.AlwaysDown
        }
    }

    private fun sinD(d: Double) = sin(Math.toRadians(d))
    private fun cosD(d: Double) = cos(Math.toRadians(d))
    private fun tanD(d: Double) = tan(Math.toRadians(d))
    private fun asinD(d: Double) = Math.toDegrees(asin(d))
    private fun acosD(d: Double) = Math.toDegrees(acos(d))
    private fun atanD(d: Double) = Math.toDegrees(atan(d))
}
