package com.galmeto.sysreadout.monitor

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.Process
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.system.StructPollfd
import android.util.Log
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import kotlin.concurrent.thread

/**
 * The DNS monitor: a VPN whose TUN carries nothing but DNS. It names [DNS_ADDRESS] as the DNS server
 * and routes that one address into the TUN, so the apps' lookups arrive there while all other
 * traffic goes its usual way. Each query is passed on to the network's own resolver, the answer
 * written back into the TUN, and the lookup recorded in [DnsLog].
 */
class DnsVpnService : VpnService() {
    @Volatile var running = false
        private set

    /** Queries wait on the resolver here, so a slow answer holds up no other. */
    private val pool: ExecutorService = Executors.newFixedThreadPool(4) { Thread(it, "dns-query").apply { isDaemon = true } }

    /** The TUN this service established; a host's descriptor ([hostTun]) stays the host's to close. */
    @Volatile private var tun: ParcelFileDescriptor? = null

    private val connectivity by lazy { getSystemService(ConnectivityManager::class.java) }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            shutdown()
            stopSelf()
            return START_NOT_STICKY
        }
        if (running) return START_NOT_STICKY
        val descriptor = hostTun ?: establish()?.also { tun = it }?.fileDescriptor
        if (descriptor == null) {
            // establish gives null once the user has taken the VPN consent back or given it to another app
            Log.w(TAG, "couldn't set up the dns monitor's vpn")
            stopSelf()
            return START_NOT_STICKY
        }
        running = true
        DnsLog.running.value = true
        thread(name = "dns-monitor", isDaemon = true) { loop(descriptor) }
        // Not sticky: a restart after the process died would meet no consent check; the launcher
        // starts the monitor again itself when it comes back.
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        shutdown()
        super.onRevoke()
    }

    override fun onDestroy() {
        shutdown()
        // Only here: the system may start this same instance again after a stop, and its queries need the pool.
        pool.shutdownNow()
        super.onDestroy()
    }

    private fun establish(): ParcelFileDescriptor? = try {
        Builder()
            .addAddress(TUN_ADDRESS, 32)
            .addDnsServer(DNS_ADDRESS)
            .addRoute(DNS_ADDRESS, 32)
            // The app's own sockets stay outside, so its active network is the real one and the
            // resolver it finds there is the network's, not this VPN's.
            .addDisallowedApplication(packageName)
            .setSession("dns monitor")
            .setBlocking(false)
            .establish()
    } catch (e: Exception) {
        Log.w(TAG, "the system refused the dns monitor's vpn", e)
        null
    }

    private fun loop(descriptor: FileDescriptor) {
        val input = FileInputStream(descriptor)
        val output = FileOutputStream(descriptor)
        val pollfd = StructPollfd()
        pollfd.fd = descriptor
        pollfd.events = OsConstants.POLLIN.toShort()
        val buffer = ByteArray(4096)
        while (running) {
            try {
                // The one-second timeout makes the loop recheck running even with no traffic. The read
                // follows every poll, not only one that saw a packet, because under Robolectric Os.poll is
                // a stub that returns 0 at once: there the read is what waits. On a device the TUN is
                // non-blocking and a read with nothing waiting returns 0.
                Os.poll(arrayOf(pollfd), 1000)
                val read = input.read(buffer)
                // end of input: nothing will come through this descriptor again
                if (read < 0) break
                val packet = parseUdp4(buffer, read)
                // only DNS queries are handled
                if (packet == null || packet.dstPort != 53) continue
                // The owner is found here, before the hand-off, while the app's socket surely still exists.
                val ownerUid = ownerUid(packet)
                pool.execute { answer(packet, ownerUid, output) }
                continue
            } catch (e: ErrnoException) {
                // a signal interrupted poll; nothing failed
                if (e.errno == OsConstants.EINTR) continue
                // errors after running turned false are the descriptor closing under the loop
                if (running) Log.w(TAG, "tun read failed", e)
            } catch (e: RejectedExecutionException) {
                // the pool refuses new work once it is shut down
            } catch (e: Exception) {
                if (running) Log.w(TAG, "dns monitor loop failed", e)
            }
            break
        }
        // A monitor that no longer reads would leave every app without DNS, so it stops itself; a loop
        // left from before a stop and a new start ends quietly, as its descriptor is no longer the current one.
        if (running && (hostTun ?: tun?.fileDescriptor) === descriptor) {
            Log.w(TAG, "dns monitor stopped reading; shutting it down")
            shutdown()
            stopSelf()
        }
    }

    /** The uid of the app that sent [packet], or -1 where the system cannot tell (before Android 10, or when it refuses). */
    private fun ownerUid(packet: UdpPacket): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return Process.INVALID_UID
        return try {
            connectivity.getConnectionOwnerUid(
                OsConstants.IPPROTO_UDP,
                InetSocketAddress(packet.srcIp as InetAddress, packet.srcPort),
                InetSocketAddress(packet.dstIp as InetAddress, packet.dstPort),
            )
        } catch (e: RuntimeException) {
            // SecurityException once this is no longer the active VPN
            Process.INVALID_UID
        }
    }

    /** Passes one query to the network's resolver, writes the answer back into the TUN and records the lookup. */
    private fun answer(query: UdpPacket, ownerUid: Int, output: FileOutputStream) {
        val payload = query.payload as ByteArray
        val reply = try {
            exchange(payload)
        } catch (e: IOException) {
            if (running) Log.w(TAG, "no answer from the resolver: $e")
            null
        }
        if (reply != null) {
            try {
                val packet = udp4(query.dstIp as InetAddress, query.dstPort, query.srcIp as InetAddress, query.srcPort, reply)
                // A TUN takes one packet per write; the lock keeps a write that comes back short
                // from being continued after another thread's packet.
                synchronized(output) { output.write(packet) }
            } catch (e: IOException) {
                if (running) Log.w(TAG, "couldn't write an answer into the tun", e)
            }
        }
        // A lookup that got no answer is still recorded: the app asked for the name.
        val question = Dns.question(payload) ?: return
        DnsLog.add(DnsLog.Lookup(System.currentTimeMillis(), ownerUid, question.name, reply?.let(Dns::addresses).orEmpty()))
    }

    /** The network resolver's answer to [query], over a socket kept out of this VPN. */
    private fun exchange(query: ByteArray): ByteArray {
        val resolver = connectivity.getLinkProperties(connectivity.activeNetwork)?.dnsServers?.firstOrNull()
            ?: throw IOException("the network names no resolver")
        DatagramSocket().use { socket ->
            if (!protect(socket)) Log.w(TAG, "couldn't keep the query's socket out of the vpn")
            // connected, so only the resolver's datagrams are taken as the answer
            socket.connect(InetSocketAddress(resolver, 53))
            socket.soTimeout = 5_000
            socket.send(DatagramPacket(query, query.size))
            // the largest payload an IPv4 packet can carry back, so no answer is cut
            val answer = DatagramPacket(ByteArray(65_507), 65_507)
            socket.receive(answer)
            return answer.data.copyOf(answer.length)
        }
    }

    private fun shutdown() {
        running = false
        // Closing the TUN ends the VPN; the loop's next read fails and, with running off, ends quietly.
        tun?.let { runCatching { it.close() } }
        tun = null
        DnsLog.running.value = false
    }

    companion object {
        const val ACTION_STOP = "com.galmeto.sysreadout.DNS_STOP"

        private const val TAG = "DnsMonitor"

        // A private range unlikely to be a home or office network's; only the DNS address is routed.
        private const val TUN_ADDRESS = "10.53.0.1"
        private const val DNS_ADDRESS = "10.53.0.53"

        /**
         * A descriptor the loop uses in place of a TUN device where the host has none. Under Robolectric
         * Builder.establish needs the system's VPN manager, and its ParcelFileDescriptors are only ever
         * files; a test or the start hands in a connected UDP socket's descriptor instead, which like a
         * TUN carries whole packets both ways. It stays the host's to close.
         */
        @Volatile internal var hostTun: FileDescriptor? = null

        /** Starts the monitor; the caller has checked VpnService.prepare already. */
        fun start(context: Context) {
            // A start refused (the app in the background) leaves the monitor off rather than crashing the launcher.
            runCatching { context.startService(Intent(context, DnsVpnService::class.java)) }
                .onFailure { Log.w(TAG, "couldn't start the dns monitor", it) }
        }
    }
}

/**
 * The UDP datagram in the IPv4 packet of [length] bytes at the start of [buffer], or null for any
 * other protocol, a fragment, or a packet cut short.
 */
fun parseUdp4(buffer: ByteArray, length: Int): UdpPacket? {
    if (length < 20 || length > buffer.size || (buffer[0].toInt() shr 4) != 4) return null
    val header = (buffer[0].toInt() and 0xF) * 4
    val total = u16(buffer, 2)
    // A fragment holds only part of a datagram; DNS queries fit well within one packet.
    if (header < 20 || total > length || total < header + 8 || buffer[9].toInt() != OsConstants.IPPROTO_UDP || (u16(buffer, 6) and 0x3FFF) != 0) return null
    val udpLength = u16(buffer, header + 4)
    if (udpLength < 8 || header + udpLength > total) return null
    return UdpPacket().apply {
        srcIp = InetAddress.getByAddress(buffer.copyOfRange(12, 16))
        dstIp = InetAddress.getByAddress(buffer.copyOfRange(16, 20))
        srcPort = u16(buffer, header)
        dstPort = u16(buffer, header + 2)
        payload = buffer.copyOfRange(header + 8, header + udpLength)
    }
}

/** An IPv4/UDP packet around [payload] with its header checksum; the UDP checksum stays 0, which IPv4 allows. */
internal fun udp4(src: InetAddress, srcPort: Int, dst: InetAddress, dstPort: Int, payload: ByteArray): ByteArray {
    val packet = ByteArray(28 + payload.size)
    ByteBuffer.wrap(packet)
        // version 4 with a 20-byte header, no service type, the length, no id, flags or fragment offset
        .put(0x45.toByte()).put(0).putShort(packet.size.toShort()).putInt(0)
        .put(64.toByte()).put(OsConstants.IPPROTO_UDP.toByte()).putShort(0).put(src.address).put(dst.address)
        .putShort(srcPort.toShort()).putShort(dstPort.toShort()).putShort((8 + payload.size).toShort()).putShort(0)
        .put(payload)
    var sum = 0
    for (i in 0 until 20 step 2) sum += u16(packet, i)
    while (sum > 0xFFFF) sum = (sum and 0xFFFF) + (sum ushr 16)
    sum = sum.inv()
    packet[10] = (sum shr 8).toByte()
    packet[11] = sum.toByte()
    return packet
}
