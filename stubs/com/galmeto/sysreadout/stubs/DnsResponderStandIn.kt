// A stand-in for the network's DNS resolver: the resolver is a server of the network (the router's or
// the provider's), not part of this project and not rebuilt here. This one speaks DNS over UDP on
// 127.0.0.1 port 53 and answers A queries for the names in its hosts map, NXDOMAIN for any other
// name. A test or run points the network at it by setting the active network's LinkProperties DNS
// servers to 127.0.0.1 (Robolectric's ShadowConnectivityManager.setLinkProperties), and closes it after.
package com.galmeto.sysreadout.stubs

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

class DnsResponderStandIn(hosts: Map<String, String>) : Closeable {
    // Names compare without case, as DNS has them.
    private val hosts = hosts.entries.associate { (name, address) -> name.lowercase() to InetAddress.getByName(address).address }

    // Port 53 because the network's resolver is asked there; binding it needs root, which the tests have.
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 53))

    init {
        thread(isDaemon = true, name = "dns-stand-in") {
            val buffer = ByteArray(512)
            while (true) {
                val query = DatagramPacket(buffer, buffer.size)
                // fails once closed, which ends the server
                try { socket.receive(query) } catch (e: IOException) { break }
                val reply = reply(buffer, query.length) ?: continue
                runCatching { socket.send(DatagramPacket(reply, reply.size, query.socketAddress)) }
            }
        }
    }

    override fun close() = socket.close()

    /** The response to a query of [length] bytes, or null for one too malformed to answer, which a resolver drops. */
    private fun reply(query: ByteArray, length: Int): ByteArray? {
        // a query (QR clear) with one question: labels, the root label, type and class
        if (length < 12 || query[2].toInt() and 0x80 != 0 || word(query, 4) != 1) return null
        val labels = ArrayList<String>()
        var at = 12
        while (at < length && query[at].toInt() != 0) {
            val size = query[at].toInt() and 0xFF
            // a pointer (or any length over 63) has no place in a question that starts the message
            if (size > 63 || at + 1 + size >= length) return null
            labels += String(query, at + 1, size, Charsets.US_ASCII)
            at += 1 + size
        }
        val end = at + 5
        if (end > length) return null
        val type = word(query, at + 1)
        val address = hosts[labels.joinToString(".").lowercase()]
        // a known name asked for another type gets no records, and no error either
        val answer = address?.takeIf { type == TYPE_A }
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            write(query, 0, 2)
            // response, with the query's opcode and recursion-desired bit, recursion available; NXDOMAIN for an unknown name
            writeShort(0x8000 or (word(query, 2) and 0x7900) or 0x80 or if (address == null) 3 else 0)
            writeShort(1)
            writeShort(if (answer != null) 1 else 0)
            writeShort(0)
            writeShort(0)
            // the question as it was asked
            write(query, 12, end - 12)
            if (answer != null) {
                // the owner name points back at the question's, at offset 12
                writeShort(0xC00C)
                writeShort(TYPE_A)
                writeShort(CLASS_IN)
                writeInt(60)
                writeShort(4)
                write(answer)
            }
        }
        return out.toByteArray()
    }

    private fun word(bytes: ByteArray, at: Int) = ((bytes[at].toInt() and 0xFF) shl 8) or (bytes[at + 1].toInt() and 0xFF)

    private companion object {
        const val TYPE_A = 1
        const val CLASS_IN = 1
    }
}
