package com.galmeto.sysreadout.monitor

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.VpnService
import android.os.Process
import android.system.OsConstants
import androidx.test.core.app.ApplicationProvider
import com.galmeto.sysreadout.stubs.DnsResponderStandIn
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.FileDescriptor
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.channels.DatagramChannel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DnsVpnServiceTest.ProtectingVpn::class, DnsVpnServiceTest.SocketOwners::class])
class DnsVpnServiceTest {
    private val resolver = DnsResponderStandIn(mapOf("printer.lan" to "192.168.7.20", "clock.lan" to "192.168.7.1", "scanner.lan" to "192.168.7.30", "router.lan" to "192.168.7.2"))
    private val loopback = InetAddress.getLoopbackAddress()

    // The TUN's two sides: the service reads and writes `tun`, the test plays the apps on `device`.
    private val device = DatagramSocket(InetSocketAddress(loopback, 0))
    private val tun = DatagramChannel.open().bind(InetSocketAddress(loopback, 0)).connect(device.localSocketAddress)
    private lateinit var service: ServiceController<DnsVpnService>

    @Before fun start() {
        device.connect(tun.localAddress)
        // The JDK keeps a socket's descriptor internal; the surefire argLine exports sun.nio.ch for this.
        DnsVpnService.hostTun = Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(tun) as FileDescriptor
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, LinkProperties().apply { setDnsServers(listOf(loopback)) })
        service = Robolectric.buildService(DnsVpnService::class.java).create().startCommand(0, 1)
        assertTrue(DnsLog.running.value)
    }

    @After fun stop() {
        service.destroy()
        assertFalse(DnsLog.running.value)
        // Os.poll is a stub under Robolectric, so the loop waits in its read; one more packet lets it see it is off.
        device.send(DatagramPacket(byteArrayOf(0), 1))
        DnsVpnService.hostTun = null
        tun.close()
        device.close()
        resolver.close()
    }

    @Test fun answersLookupsFromTheNetworksResolverAndLetsOtherPacketsBe() {
        // a lookup's bytes sent to the time port are not a lookup
        send(packet(123, query(7, "clock.lan")))
        send(packet(53, query(8, "printer.lan")))

        val answer = receive(5_000)!!
        // the header checksum holds: its words sum to all ones
        var sum = 0
        for (i in 0 until 20 step 2) sum += u16(answer, i)
        while (sum > 0xFFFF) sum = (sum and 0xFFFF) + (sum ushr 16)
        assertEquals(0xFFFF, sum)
        val udp = parseUdp4(answer, answer.size)!!
        assertEquals(listOf<Any?>(DNS, 53, APP, APP_PORT), listOf(udp.srcIp, udp.srcPort, udp.dstIp, udp.dstPort))
        val reply = udp.payload as ByteArray
        // the query's id, and the record's address at the end
        assertArrayEquals(byteArrayOf(0, 8), reply.copyOf(2))
        assertArrayEquals(InetAddress.getByName("192.168.7.20").address, reply.copyOfRange(reply.size - 4, reply.size))

        assertNull(receive(1_000))
        val lookups = DnsLog.after(Long.MIN_VALUE).filter { it.name == "printer.lan" || it.name == "clock.lan" }
        assertEquals(listOf(Triple(APP_UID, "printer.lan", listOf("192.168.7.20"))), lookups.map { Triple(it.uid, it.name, it.addresses) })
    }

    @Test fun survivesCutAndMalformedPackets() {
        val whole = packet(53, query(9, "scanner.lan"))
        // The IPv4 header promises more than arrives; the query then loops its name on itself.
        send(whole.copyOf(whole.size - 6))
        send(packet(53, byteArrayOf(0, 10, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0xC0.toByte(), 12, 0, 1, 0, 1)))
        send(whole)

        val answer = receive(5_000)!!
        val reply = parseUdp4(answer, answer.size)?.payload as ByteArray
        assertArrayEquals(byteArrayOf(0, 9), reply.copyOf(2))
        assertEquals(listOf("192.168.7.30"), Dns.addresses(reply))
        // an answer whose record name points at itself gives no addresses
        val looping = reply.copyOf().also { it[it.size - 16] = 0xC0.toByte(); it[it.size - 15] = (it.size - 16).toByte() }
        assertEquals(emptyList<String>(), Dns.addresses(looping))
        assertNull(receive(1_000))
        assertEquals(1, DnsLog.after(Long.MIN_VALUE).count { it.name == "scanner.lan" })
    }

    @Test fun answersAgainAfterOffAndOnOnTheSameInstance() {
        service.withIntent(Intent(DnsVpnService.ACTION_STOP)).startCommand(0, 2)
        assertFalse(DnsLog.running.value)
        // as in stop(): one packet lets the stopped loop see it is off, so only the new one reads
        send(byteArrayOf(0))
        Thread.sleep(300)
        service.withIntent(Intent()).startCommand(0, 3)
        send(packet(53, query(11, "router.lan")))
        val answer = receive(5_000)!!
        assertArrayEquals(byteArrayOf(0, 11), (parseUdp4(answer, answer.size)?.payload as ByteArray).copyOf(2))
        assertTrue(DnsLog.running.value)
    }

    private fun packet(port: Int, payload: ByteArray) = udp4(APP, APP_PORT, DNS, port, payload)

    private fun send(packet: ByteArray) = device.send(DatagramPacket(packet, packet.size))

    private fun query(id: Int, name: String): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            // id, recursion desired, one question
            writeShort(id)
            writeShort(0x0100)
            writeShort(1)
            writeShort(0)
            writeShort(0)
            writeShort(0)
            for (label in name.split('.')) {
                writeByte(label.length)
                writeBytes(label)
            }
            writeByte(0)
            // type A, class IN
            writeShort(1)
            writeShort(1)
        }
        return out.toByteArray()
    }

    /** The next packet the service wrote into the TUN, or null if none came within [millis]. */
    private fun receive(millis: Int): ByteArray? {
        device.soTimeout = millis
        val packet = DatagramPacket(ByteArray(4096), 4096)
        return try {
            device.receive(packet)
            packet.data.copyOf(packet.length)
        } catch (e: SocketTimeoutException) {
            null
        }
    }

    /** Robolectric shadows only protect(Socket); the DatagramSocket overload reaches for Android's own socket internals. */
    @Implements(VpnService::class)
    class ProtectingVpn : ShadowVpnService() {
        @Implementation protected fun protect(socket: DatagramSocket): Boolean = true
    }

    /** The system's table of socket owners, which Robolectric lacks: one app's socket sent the queries. */
    @Implements(ConnectivityManager::class)
    class SocketOwners : ShadowConnectivityManager() {
        @Implementation protected fun getConnectionOwnerUid(protocol: Int, local: InetSocketAddress, remote: InetSocketAddress): Int =
            if (protocol == OsConstants.IPPROTO_UDP && local == InetSocketAddress(APP, APP_PORT) && remote == InetSocketAddress(DNS, 53)) APP_UID
            else Process.INVALID_UID
    }

    private companion object {
        val APP: InetAddress = InetAddress.getByName("10.53.0.1")
        val DNS: InetAddress = InetAddress.getByName("10.53.0.53")
        const val APP_PORT = 40_123
        const val APP_UID = 10_123
    }
}
