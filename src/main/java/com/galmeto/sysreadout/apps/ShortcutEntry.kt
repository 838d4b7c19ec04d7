package com.galmeto.sysreadout.apps

/**
 * A shortcut published by an app in one user profile.
 * Two shortcuts from different packages can share an [id] ("compose"), so the
 * package is part of identity everywhere.
 */
data class ShortcutEntry(
    /** Shortcut id within its package. */
    val id: String,
    val pkg: String,
    /** The owning user's serial number. */
    val user: Long,
    val label: String,
    /** Whether the shortcut is currently pinned. */
    val pinned: Boolean,
    val isWork: Boolean,
) {
    /**
     * Package, id and owning user serial together, so "compose" from two packages or two profiles
     * gives distinct keys.
     */
    val key: String get() = "$pkg/$id#$user"
}
