package com.galmeto.sysreadout.monitor

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A per-query record of what each app looked up, capped at the most recent 2000
 * lookups, plus the host name last seen for each address.
 */
object DnsLog {

    data class Lookup(val time: Long, val uid: Int, val name: String, val addresses: List<String>)

    val running = MutableStateFlow(false)

    private val lookups = ArrayDeque<Lookup>()

    /** Address to host name, evicting the least recently used entries. */
    private val hosts = object : LinkedHashMap<String, String>(512, 0.75f, true) {
        /**
         * The third constructor argument turns on access order, so reads through host() also count
         * as use. Past 512 entries the least recently used address is dropped.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean = size > 512
    }

    @Synchronized
    fun add(lookup: Lookup) {
        lookups.addLast(lookup)
        // Drops the oldest lookups first, keeping the newest 2000.
        while (lookups.size > 2000) lookups.removeFirst()
        // If several names resolve to one address, the latest lookup wins.
        for (a in lookup.addresses) hosts[a] = lookup.name
    }

    @Synchronized
    fun host(ip: String): String? = hosts[ip]

    /** The lookups made after [time], oldest first. */
    @Synchronized
    fun after(time: Long): List<Lookup> = lookups.filter { it.time > time }
}
