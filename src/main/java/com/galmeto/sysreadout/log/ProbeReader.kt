/*
 * Turns catalogue probe ids into the padded text rows of the pinned section. sample resolves each
 * id through ProbeCatalog and takes its value from the fallback first, then from a permission
 * check, then from probe. probe dispatches to one helper per id, and each helper queries a
 * platform service on every call. The bluetooth, ambient and torch helpers start listeners the
 * first time they run, so later samples read what those listeners have kept. sysState packs the
 * battery, thermal and memory readings into one snapshot, and the companion holds the shared
 * formatters.
 */
package com.galmeto.sysreadout.log

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.StatFs
import android.os.SystemClock
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthWcdma
import android.telephony.TelephonyManager
import com.galmeto.sysreadout.monitor.NotifLog
import com.galmeto.sysreadout.system.Torch
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Reads the pinned rows on this device. [fallback] gives the rows computed elsewhere (the shell
 * loop's cpu, the usage loop's screen time) and their placeholders.
 */
class ProbeReader(private val context: Context, private val fallback: (String) -> String?) {
    /**
     * Exposed to other code; the bluetooth row calls bt.start() on every sample, and both the
     * location and sun rows read location.last().
     */
    val bt = BtWatch(context)
    val location = LocationWatch(context)
    private val sensors = SensorWatch(context)
    /**
     * Set before the camera lookup, so torch() searches and registers at most once per reader,
     * even when no flash camera is found.
     */
    private var torchListening = false

    /** One line per row of [ids] that has something to show, in the given order. */
    fun sample(ids: List<String>): List<Line> = ids.mapNotNull { id ->
        val info = ProbeCatalog.byId[id] ?: return@mapNotNull null
        // A fallback value wins over both the permission check and the probe, so rows computed
        // elsewhere still show when this reader lacks the access.
        val value = fallback(id) ?: when {
            // Locale.ROOT keeps the lowercased access name the same whatever the device language.
            !granted(info) -> "needs ${info.needs.name.lowercase(Locale.ROOT)} permission"
            // a failing platform call hides the row for this round instead of ending the loop
            else -> runCatching { probe(id) }.getOrNull()
        }
        // A null value drops the row, whether it comes from an unknown id, a failed call or a
        // probe with nothing to show; mapNotNull keeps the remaining rows in the order of ids.
        value?.let { row(id, it) }
    }

    // The sun only needs a rough position, so either location permission will do.
    private fun granted(info: ProbeInfo): Boolean =
        if (info.id == "sun") info.needs.permissions.any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        else info.needs.runtimeGranted(context)

    /**
     * Returns null for any id without a branch here, which hides that row unless the fallback
     * covers it. Location prints three decimals and truncated metres, so 51.50741, -0.12782 at
     * 12.7 m gives "51.507,-0.128 ±12m". Sun times are computed for the current UTC date and shown
     * as local HH:mm.
     */
    private fun probe(id: String): String? = when (id) {
        "battery" -> battery()
        "thermal" -> thermal()
        "memory" -> memory().let { "${bytes(it.availMem)} free of ${bytes(it.totalMem)}" }
        "storage" -> StatFs(Environment.getDataDirectory().path).let { "${bytes(it.availableBytes)} free of ${bytes(it.totalBytes)}" }
        "uptime" -> shortDuration(SystemClock.elapsedRealtime())
        "props" -> "android ${SystemProps.get("ro.build.version.release") ?: Build.VERSION.RELEASE}" +
            " · patch ${SystemProps.get("ro.build.version.security_patch") ?: Build.VERSION.SECURITY_PATCH}" +
            " · ${SystemProps.get("ro.product.cpu.abi") ?: Build.SUPPORTED_ABIS.firstOrNull() ?: "?"}"
        "network" -> network()
        "signal" -> signal()
        "bluetooth" -> { bt.start(); bt.line() }
        "location" -> location.last()?.let { fix ->
            "%.3f,%.3f ±%dm".format(Locale.US, fix.latitude, fix.longitude, fix.accuracy.toInt()) +
                (location.satellites()?.let { " · $it" } ?: "")
        } ?: "no fix"
        "sun" -> location.last()?.let { fix ->
            when (val day = Sun.times(LocalDate.now(ZoneOffset.UTC), fix.latitude, fix.longitude)) {
                is Sun.Day.Normal -> "↑${clock(day.rise.toEpochMilli())} ↓${clock(day.set.toEpochMilli())}"
                Sun.Day.AlwaysUp -> "up all day"
                Sun.Day.AlwaysDown -> "down all day"
            }
        } ?: "no fix"
        "sensors" -> ambient()
        "torch" -> torch()
        // kept by the listener; the engine's placeholder covers the time it is not connected
        "notifications" -> "${NotifLog.active} showing"
        else -> null
    }

    /** Thermal status, power saver and the low-memory flag. */
    internal fun thermal(): String = sysState().let { s ->
        val saver = context.getSystemService(PowerManager::class.java).isPowerSaveMode
        "${s.thermal} · saver ${onOff(saver)} · low memory ${if (s.lowMemory) "yes" else "no"}"
    }

    /** Network, power source, battery level, thermal status and the low-memory flag, for the rows and the feed. */
    internal fun sysState(): SysState {
        // With a null receiver this only returns the last sticky battery broadcast and registers
        // nothing. It can be null, and every later read allows for that.
        val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // An EXTRA_PLUGGED of 0 means the device runs on battery. Any other value not matched
        // here, including a combination of flags, is labelled dock.
        val power = when (batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) {
            BatteryManager.BATTERY_PLUGGED_AC -> "ac"
            BatteryManager.BATTERY_PLUGGED_USB -> "usb"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "wireless"
            0 -> "battery"
            else -> "dock"
        }
        // currentThermalStatus exists from API 29. The status indexes THERMAL, so 2 gives
        // "moderate" and a status outside the list gives "?".
        val thermal = if (Build.VERSION.SDK_INT >= 29) {
            THERMAL.getOrElse(context.getSystemService(PowerManager::class.java).currentThermalStatus) { "?" }
        } else "?"
        return SysState(transport(), power, level(batteryIntent), thermal, memory().lowMemory)
    }

    /**
     * Gives the percentage rounded down: level 45 of scale 50 gives 90, and 1 of 3 gives 33. It
     * gives -1 when the intent or level is missing or the scale is not positive.
     */
    private fun level(batteryIntent: Intent?): Int {
        val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    /**
     * Builds text such as "90% · charging · 31.2°". Any status other than charging or full,
     * including unknown, reads as discharging.
     */
    private fun battery(): String {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return "no battery"
        val status = when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            else -> "discharging"
        }
        // The temperature extra is in tenths of a degree, so 312 prints 31.2°; Int.MIN_VALUE marks
        // it missing and leaves that part out.
        val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        val level = level(intent)
        return "${if (level < 0) "?" else level}% · $status" + if (temp != Int.MIN_VALUE) " · %.1f°".format(Locale.US, temp / 10f) else ""
    }

    /**
     * Fills a new MemoryInfo on every call; it feeds the memory row and the low-memory flag of
     * sysState.
     */
    private fun memory() = ActivityManager.MemoryInfo().also {
        context.getSystemService(ActivityManager::class.java).getMemoryInfo(it)
    }

    private fun capabilities(): NetworkCapabilities? {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        return cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
    }

    /**
     * TRANSPORTS order sets precedence: a VPN running over wifi reports "vpn" because vpn is
     * checked first. An active network that matches no entry reports "other".
     */
    private fun transport(caps: NetworkCapabilities? = capabilities()): String =
        if (caps == null) "none" else TRANSPORTS.firstOrNull { caps.hasTransport(it.first) }?.second ?: "other"

    /**
     * Bandwidths are kbps divided by 1000 with integer division, so 866000 shows 866 and anything
     * under 1000 kbps shows 0. A network without VALIDATED gets "· no internet".
     */
    private fun network(): String {
        val caps = capabilities() ?: return "none"
        val validated = if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) "" else " · no internet"
        return "${transport(caps)} · ${caps.linkDownstreamBandwidthKbps / 1000}↓ ${caps.linkUpstreamBandwidthKbps / 1000}↑ mbps$validated"
    }

    /**
     * Returns "no radio" when there is no TelephonyManager. It returns "no signal" below API 28 or
     * when no strength is reported. Otherwise it gives the level word and then one entry per
     * reported cell, for example "strong · LTE rsrp -95 rsrq -10 snr 12".
     */
    @Suppress("MissingPermission")
    private fun signal(): String {
        val tm = context.getSystemService(TelephonyManager::class.java) ?: return "no radio"
        val strength = (if (Build.VERSION.SDK_INT >= 28) tm.signalStrength else null) ?: return "no signal"
        val cells = strength.cellSignalStrengths.joinToString(" · ") { cell(it) }
        return strength(strength.level) + if (cells.isNotEmpty()) " · $cells" else ""
    }

    // Each radio reports its own measures; an unknown one shows plain dBm.
    private fun cell(s: CellSignalStrength): String = when (s) {
        is CellSignalStrengthNr -> "NR rsrp ${v(s.ssRsrp)} rsrq ${v(s.ssRsrq)} sinr ${v(s.ssSinr)}"
        is CellSignalStrengthLte -> "LTE rsrp ${v(s.rsrp)} rsrq ${v(s.rsrq)} snr ${v(s.rssnr)}"
        is CellSignalStrengthWcdma -> "WCDMA rscp ${v(s.dbm)}" + if (Build.VERSION.SDK_INT >= 30) " ecno ${v(s.ecNo)}" else ""
        is CellSignalStrengthGsm -> "GSM rssi ${v(s.dbm)}"
        else -> "${v(s.dbm)}dBm"
    }

    /**
     * Holds the values lock, the same one onSensorChanged takes, so registration and reading never
     * overlap a listener write. Types the device lacks are tried again on each call, while
     * registered.add returning false stops a second registration of the same sensor.
     */
    private fun ambient(): String {
        synchronized(sensors.values) {
            for (type in sensors.ambientTypes) {
                val sensor = sensors.sm?.getDefaultSensor(type) ?: continue
                if (sensors.registered.add(sensor)) sensors.sm.registerListener(sensors, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
            // Empty only when there is no SensorManager or the device has none of the four ambient
            // types.
            if (sensors.registered.isEmpty()) return "no ambient sensors"
            val parts = listOfNotNull(
                sensors.values[Sensor.TYPE_LIGHT]?.let { "%.0f lx".format(Locale.US, it[0]) },
                sensors.values[Sensor.TYPE_PRESSURE]?.let { "%.0f hPa".format(Locale.US, it[0]) },
                sensors.values[Sensor.TYPE_AMBIENT_TEMPERATURE]?.let { "%.1f°".format(Locale.US, it[0]) },
                sensors.values[Sensor.TYPE_RELATIVE_HUMIDITY]?.let { "%.0f%%".format(Locale.US, it[0]) },
            )
            // registered but not yet reported
            return parts.joinToString(" · ").ifEmpty { "…" }
        }
    }

    /**
     * Torch is shared state outside this reader: cameraId is the first camera that reports a
     * flash, and Torch.listening prevents a second callback registration. The row shows Torch.on
     * as the callback leaves it, and a lookup that throws counts as no flash.
     */
    private fun torch(): String {
        val cm = context.getSystemService(CameraManager::class.java) ?: return "no flash"
        if (!torchListening) {
            torchListening = true
            Torch.cameraId = runCatching {
                cm.cameraIdList.firstOrNull { cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true }
            }.getOrNull()
            if (Torch.cameraId != null && !Torch.listening) {
                cm.registerTorchCallback(Torch.callback, Handler(Looper.getMainLooper()))
                Torch.listening = true
            }
        }
        return if (Torch.cameraId == null) "no flash" else onOff(Torch.on)
    }

    private fun clock(ms: Long) = DateTimeFormatter.ofPattern("HH:mm").format(java.time.Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))

    companion object {
        private val TRANSPORTS = listOf(
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
        )
        // Indexed by the platform thermal status, starting with "none" at 0.
        private val THERMAL = listOf("none", "light", "moderate", "severe", "critical", "emergency", "shutdown")

        /** A row as the log shows it: the id in a column, then its value. */
        fun row(id: String, value: String): Line = "${id.padEnd(8)} ${SafeText.line(value, 150)}"

        // Uses binary units, one decimal for G and M and none for K, and clamps negatives to 0. So
        // 3_221_225_472 gives "3.0G", 1536 gives "2K" and 500 gives "500B".
        fun bytes(b: Long): String {
            val v = b.coerceAtLeast(0).toDouble()
            return when {
                v >= 1_073_741_824 -> "%.1fG".format(Locale.US, v / 1_073_741_824)
                v >= 1_048_576 -> "%.1fM".format(Locale.US, v / 1_048_576)
                v >= 1_024 -> "%.0fK".format(Locale.US, v / 1_024)
                else -> "${v.toLong()}B"
            }
        }

        private fun onOff(on: Boolean): String = if (on) "on" else "off"

        /** Milliseconds as "XhYm" once an hour is reached, otherwise "Ym". */
        internal fun shortDuration(ms: Long): String {
            // Negatives clamp to 0 and seconds are dropped: 3_900_000 ms is 65 minutes and gives
            // "1h5m", while 59_999 ms gives "0m".
            var minutes = (ms / 60_000).coerceAtLeast(0L)
            val builder = StringBuilder()
            if (minutes >= 60) {
                val hours = minutes / 60
                minutes %= 60
                builder.append(hours).append("h")
            }
            return builder.append(minutes).append("m").toString()
        }

        // Levels 4 and above read as very strong; 0 and any negative level read as very weak.
        private fun strength(level: Int): String = when {
            level >= 4 -> "very strong"
            level == 3 -> "strong"
            level == 2 -> "medium"
            level == 1 -> "weak"
            else -> "very weak"
        }

        /** Int.MAX_VALUE marks an unavailable value. */
        private fun v(value: Int): String = if (value == Int.MAX_VALUE) "?" else value.toString()
    }
}
