package com.galmeto.sysreadout.log

import java.util.LinkedHashMap

/** Size-bounded String map used for the PTR-answer and app-label caches; evicts the eldest entry once past its limit. */
internal class LogEnginePtrMap(initialCapacity: Int, loadFactor: Float, accessOrder: Boolean, private val cacheKind: Int) :
    LinkedHashMap<String, String>(initialCapacity, loadFactor, accessOrder) {
    /**
     * Size limit is 1024 for cacheKind 0 (PTR answers), else 4096; one eldest entry goes per insert past it.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean =
        this.size > (if (cacheKind == 0) 1024 else 4096)
}
