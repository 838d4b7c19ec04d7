/*
 * Feeds NotifLog from the system's notification callbacks: connecting or disconnecting sets its
 * connected flag, and each post or removal refreshes its active count. A post is recorded only if
 * it is not ongoing, not a group summary and not from this app, and the dedup map, daily tally and
 * capped event list then change together under the NotifLog lock.
 */
package com.galmeto.sysreadout.monitor

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import java.time.LocalDate

/**
 * Records posted notifications into [NotifLog] and keeps its connection state and
 * active count up to date.
 */
class NotifListener : NotificationListenerService() {

    /**
     * Any failure or null list counts as zero.
     */
    private fun activeCount(): Int = runCatching { activeNotifications?.size ?: 0 }.getOrDefault(0)

    override fun onListenerConnected() {
        NotifLog.connected = true
        NotifLog.active = activeCount()
    }

    override fun onListenerDisconnected() {
        NotifLog.connected = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        NotifLog.active = activeCount()
        val n = sbn.notification
        if (sbn.isOngoing || n.flags and Notification.FLAG_GROUP_SUMMARY != 0) return
        if (sbn.packageName == packageName) return

        val title = runCatching { n.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString() }.getOrNull()

        synchronized(NotifLog) {
            // The same key re-posted within five minutes counts only once.
            val last = NotifLog.lastByKey.put(sbn.key, sbn.postTime)
            // put has already stored the new time, so repeated reposts keep pushing the window
            // forward.
            if (last != null && sbn.postTime - last < 300_000) return

            val day = LocalDate.now().toEpochDay()
            // A new local day clears all package counts before this one is added.
            if (day != NotifLog.day) { NotifLog.day = day; NotifLog.today.clear() }
            NotifLog.today[sbn.packageName] = (NotifLog.today[sbn.packageName] ?: 0) + 1

            NotifLog.events.addLast(NotifLog.Posted(sbn.postTime, sbn.packageName, n.category, title))
            while (NotifLog.events.size > 500) NotifLog.events.removeFirst()
            // Past 2000 keys, entries older than five minutes are dropped, since they can no
            // longer suppress a repost.
            if (NotifLog.lastByKey.size > 2000)
                NotifLog.lastByKey.entries.removeAll { sbn.postTime - it.value > 300_000 }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        NotifLog.active = activeCount()
    }
}
