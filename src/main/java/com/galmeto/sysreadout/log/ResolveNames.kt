package com.galmeto.sysreadout.log

import com.galmeto.sysreadout.monitor.Sock

/**
 * Resolves [unknown] addresses through Shizuku and stores the names in [ptr], then logs the
 * [fresh] sockets and republishes the connection table.
 */
internal suspend fun LogEngine.resolveNames(unknown: List<String>, fresh: List<Sock>) {
    try {
        val resolved = shizuku.resolve(unknown)
        ptr.putAll(resolved)
        // Remember what did not resolve; the set is cleared once it grows too large.
        unresolvable.addAll(unknown.filterNot(resolved::containsKey))
        if (unresolvable.size > 4096) unresolvable.clear()
        // Log the new connections now that their names are known.
        fresh.forEach { emit("conn", connLine(it)) }
        // Rebuild the table so it shows the resolved names.
        connTable = connTable(lastSocks, monitor.value)
        publish()
    } finally {
        // Runs even when resolve throws, so these addresses leave resolving and can be tried
        // again; on failure nothing is added to ptr or unresolvable.
        resolving.removeAll(unknown.toSet())
    }
}
