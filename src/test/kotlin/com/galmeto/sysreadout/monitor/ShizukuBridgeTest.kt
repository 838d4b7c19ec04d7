package com.galmeto.sysreadout.monitor

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.galmeto.sysreadout.stubs.ShizukuServerStandIn
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class ShizukuBridgeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scope = CoroutineScope(SupervisorJob())
    private val bridge = ShizukuBridge(context, scope)

    @After fun takeTheServerBack() {
        // Shizuku's client keeps the binder in static fields, which outlive the test.
        Shizuku.onBinderReceived(null, context.packageName)
        scope.cancel()
    }

    @Test fun bindsTheHelperOnceAllowedAndReadsThroughIt() {
        Shizuku.onBinderReceived(ShizukuServerStandIn().asBinder(), context.packageName)
        bridge.enabled = true
        await { bridge.state.value == ShizukuState.NO_PERMISSION }
        runBlocking { bridge.requestPermission() }
        await { bridge.state.value == ShizukuState.READY }

        // The table's header; the rows come and go between two reads.
        val header = File("/proc/net/tcp").readLines().first()
        assertEquals(header, runBlocking { bridge.readFile("/proc/net/tcp") }?.lines()?.first())
        assertNull(runBlocking { bridge.readFile("/etc/passwd") })
        assertNull(runBlocking { bridge.exec("cat /proc/net/tcp", 1_000) })
        assertEquals(ShellExec.resolve(listOf("127.0.0.1")), runBlocking { bridge.resolve(listOf("127.0.0.1")) })
        // DirectShell reads through a process of the server rather than the helper.
        assertEquals(header, DirectShell().readFile("/proc/net/tcp")?.lines()?.first())

        bridge.enabled = false
        await { bridge.state.value == ShizukuState.OFF }
        assertNull(bridge.service)
    }

    @Test fun bindsANewHelperWhenTheOldOneDies() {
        Shizuku.onBinderReceived(ShizukuServerStandIn(granted = true).asBinder(), context.packageName)
        bridge.enabled = true
        await { bridge.state.value == ShizukuState.READY }
        val dead = bridge.service
        // Removal is how the server ends a helper; the client hears of it as the helper's death.
        Shizuku.unbindUserService(Shizuku.UserServiceArgs(ComponentName(context.packageName, ShellService::class.java.name)), null, true)
        await { bridge.state.value == ShizukuState.READY && bridge.service.let { it != null && it !== dead } }
    }

    /** Shizuku's client calls its listeners and connections on the main looper, which runs only when idled. */
    private fun await(done: () -> Boolean) {
        val deadline = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            check(System.nanoTime() < deadline) { "gave up in state ${bridge.state.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
