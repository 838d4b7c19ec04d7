/*
 * Describes a wake lock by owning uid, level and tag, and compares and hashes all three, so equal
 * instances match as set or map keys.
 */
package com.galmeto.sysreadout.monitor

class WakeLock(val uid: Int, val level: String, val tag: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WakeLock) return false
        return level == other.level && tag == other.tag && uid == other.uid
    }

    override fun hashCode(): Int = (level.hashCode() * 31 + tag.hashCode()) * 31 + uid.hashCode()

    override fun toString(): String = "WakeLock(level=$level, tag=$tag, uid=$uid)"
}
