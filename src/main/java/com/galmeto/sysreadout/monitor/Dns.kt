package com.galmeto.sysreadout.monitor

import java.net.InetAddress

object Dns {
    /**
     * Data class, so two questions are equal when name and type both match.
     */
    data class Question(val name: String, val type: Int)

    private const val HEADER = 12
    private const val TYPE_A = 1
    private const val TYPE_AAAA = 28

    /** The first question of [message], or null when the message is cut short or malformed. */
    fun question(message: ByteArray): Question? {
        if (message.size < HEADER || u16(message, 4) == 0) return null
        val (name, end) = name(message, HEADER) ?: return null
        return if (end + 4 <= message.size) Question(name, u16(message, end)) else null
    }

    /** The A and AAAA addresses in [message]'s answers; none at all when any part of it is malformed. */
    fun addresses(message: ByteArray): List<String> {
        if (message.size < HEADER) return emptyList()
        var at = HEADER
        // Each question is a name, its type and its class.
        for (i in 0 until u16(message, 4)) at = (name(message, at) ?: return emptyList()).second + 4
        val found = ArrayList<String>()
        for (i in 0 until u16(message, 6)) {
            at = (name(message, at) ?: return emptyList()).second
            // type, class, ttl and the data's length precede the data
            if (at + 10 > message.size) return emptyList()
            val type = u16(message, at)
            val length = u16(message, at + 8)
            val data = at + 10
            if (data + length > message.size) return emptyList()
            if (type == TYPE_A && length == 4 || type == TYPE_AAAA && length == 16) {
                found += InetAddress.getByAddress(message.copyOfRange(data, data + length)).hostAddress
            }
            at = data + length
        }
        return found
    }

    /**
     * The name at [start] and the offset just past it where it was written. A compression pointer
     * must point before the stretch of labels it ends, so every jump lands lower than the last and a
     * crafted message cannot make the walk loop.
     */
    private fun name(message: ByteArray, start: Int): Pair<String, Int>? {
        val name = StringBuilder()
        var at = start
        var stretch = start
        var end = -1
        while (at < message.size) {
            val length = message[at].toInt() and 0xFF
            when {
                length == 0 -> return name.toString() to if (end < 0) at + 1 else end
                length and 0xC0 == 0xC0 -> {
                    if (at + 1 >= message.size) return null
                    val target = ((length and 0x3F) shl 8) or (message[at + 1].toInt() and 0xFF)
                    if (target >= stretch) return null
                    if (end < 0) end = at + 2
                    at = target
                    stretch = target
                }
                // 0x40 and 0x80 mark label types that were never taken into use
                length > 63 -> return null
                else -> {
                    if (at + 1 + length > message.size) return null
                    if (name.isNotEmpty()) name.append('.')
                    name.append(String(message, at + 1, length, Charsets.ISO_8859_1))
                    // a name is at most 255 bytes on the wire
                    if (name.length > 253) return null
                    at += 1 + length
                }
            }
        }
        return null
    }
}

/** The big-endian 16-bit number at [at], as packet headers and DNS messages write them. */
internal fun u16(bytes: ByteArray, at: Int): Int = ((bytes[at].toInt() and 0xFF) shl 8) or (bytes[at + 1].toInt() and 0xFF)
