/*
 * Reads Android's usage-stats and network-stats services for a window between two timestamps.
 * hasAccess checks the usage-stats app op, and openSettings sends the user to the screen that
 * grants it. events keeps only the event types listed in KINDS; screenTime and traffic add up
 * totals per package or uid, drop zeros and sort largest first. A query that throws gives an empty
 * result instead of an error.
 */
package com.galmeto.sysreadout.log

import android.app.AppOpsManager
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Process
import android.provider.Settings
import com.galmeto.sysreadout.monitor.UsageEvent
import com.galmeto.sysreadout.system.SystemActions

/** Usage stats: the events since a time, today's screen time and traffic per app. All need usage access. */
class UsageWatch(private val context: Context) {
    private val usm = context.getSystemService(UsageStatsManager::class.java)

    fun hasAccess(): Boolean {
        val ops = context.getSystemService(AppOpsManager::class.java)
        // Any mode other than allowed counts as no access, including the default mode.
        return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    fun openSettings() {
        SystemActions.open(context, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    /** The events of the kinds the feed shows, oldest first. */
    fun events(from: Long, to: Long): List<UsageEvent> {
        val out = ArrayList<UsageEvent>()
        val events = runCatching { usm.queryEvents(from, to) }.getOrNull() ?: return out
        // One Event object is filled in place by each getNextEvent call, so nothing is allocated
        // per event.
        val e = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(e)
            // Event types with no entry in KINDS are skipped.
            val kind = KINDS[e.eventType] ?: continue
            out.add(UsageEvent(e.timeStamp, kind, e.packageName))
        }
        return out
    }

    /** Foreground time per package since [from], largest first. */
    fun screenTime(from: Long, to: Long): List<Pair<String, Long>> =
        runCatching { usm.queryAndAggregateUsageStats(from, to) }.getOrNull().orEmpty()
            .map { (pkg, stats) -> pkg to stats.totalTimeInForeground }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }

    /** Bytes received and sent per uid since [from] over wifi and mobile, largest first. */
    @Suppress("DEPRECATION")
    fun traffic(from: Long, to: Long): List<Pair<Int, Long>> {
        val nsm = context.getSystemService(NetworkStatsManager::class.java) ?: return emptyList()
        val bytes = HashMap<Int, Long>()
        for (type in intArrayOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            // A failed query for one network type skips only that type, and the other type is
            // still counted.
            val stats = runCatching { nsm.querySummary(type, null, from, to) }.getOrNull() ?: continue
            val bucket = NetworkStats.Bucket()
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket)
                // Received and sent bytes add up across every bucket and both network types. For
                // example, a uid with 1000 received and 200 sent on wifi, plus 300 received on
                // mobile, ends at 1500.
                bytes[bucket.uid] = (bytes[bucket.uid] ?: 0L) + bucket.rxBytes + bucket.txBytes
            }
            // The summary is closed only after all its buckets have been read.
            stats.close()
        }
        return bytes.entries.map { it.key to it.value }.filter { it.second > 0 }.sortedByDescending { it.second }
    }

    private companion object {
        /**
         * Maps a platform event type to the feed's kind.
         */
        val KINDS = mapOf(
            UsageEvents.Event.ACTIVITY_RESUMED to UsageEvent.Kind.FOREGROUND,
            UsageEvents.Event.FOREGROUND_SERVICE_START to UsageEvent.Kind.SERVICE_START,
            UsageEvents.Event.FOREGROUND_SERVICE_STOP to UsageEvent.Kind.SERVICE_STOP,
            UsageEvents.Event.SCREEN_INTERACTIVE to UsageEvent.Kind.SCREEN_ON,
            UsageEvents.Event.SCREEN_NON_INTERACTIVE to UsageEvent.Kind.SCREEN_OFF,
            UsageEvents.Event.KEYGUARD_HIDDEN to UsageEvent.Kind.UNLOCKED,
            UsageEvents.Event.KEYGUARD_SHOWN to UsageEvent.Kind.LOCKED,
        )
    }
}
