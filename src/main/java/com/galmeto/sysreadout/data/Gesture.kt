/*
 * Turns a gesture's action into a stored string: NONE gives null, an app launch gives its app's
 * encoding, and any other kind gives "action:" plus the kind's name. Equality and hashing use both
 * kind and app.
 */
package com.galmeto.sysreadout.data

/** An action assigned to a gesture: its [kind] and, for app launches, the [app] to open. */
class Gesture(val kind: GestureKind, val app: AppKey?) {
    fun encode(): String? = when (kind) {
        GestureKind.NONE -> null
        // With a null app this yields null, which is the same result as NONE.
        GestureKind.APP -> app?.encode()
        else -> "action:${kind.name}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Gesture) return false
        if (kind != other.kind) return false
        if (app != other.app) return false
        return true
    }

    override fun hashCode(): Int {
        var result = kind.hashCode()
        result = 31 * result + (app?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Gesture(kind=$kind, app=$app)"

    companion object {
        val NONE = Gesture(GestureKind.NONE, null)
    }
}
