package com.galmeto.sysreadout.data

/** One launchable activity in one user profile (by the profile's serial number). */
data class AppKey(val pkg: String, val activity: String, val user: Long) {
    /** "package/activity#user", the form [decode] reads back. */
    fun encode(): String = "$pkg/$activity#$user"

    companion object {
        /** Null for anything [encode] does not write, so stale or corrupt entries are dropped. */
        @JvmStatic
        fun decode(s: String): AppKey? {
            val user = s.substringAfterLast('#', "").toLongOrNull() ?: return null
            val component = s.substringBeforeLast('#')
            val pkg = component.substringBefore('/', "")
            val activity = component.substringAfter('/', "")
            if (pkg.isEmpty() || activity.isEmpty()) return null
            return AppKey(pkg, activity, user)
        }
    }
}
