package com.galmeto.sysreadout.monitor

/**
 * What [NotifListener] saw: the notifications posted (newest last), per-app counts for today, and
 * whether the listener is connected. Writers and readers lock on this object.
 */
object NotifLog {
    data class Posted(val time: Long, val pkg: String, val category: String?, val title: String?)

    @Volatile
    var connected = false

    @Volatile
    var active = 0

    /** The local day (epoch day) that [today] counts. */
    var day = 0L
    val today = HashMap<String, Int>()
    val events = ArrayDeque<Posted>()
    val lastByKey = HashMap<String, Long>()
}
