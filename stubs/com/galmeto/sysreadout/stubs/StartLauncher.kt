// The host's part of starting the launcher: Robolectric plays the phone (see the README's start
// command). It is not a test and only runs when named with -Dtest=StartLauncher.
package com.galmeto.sysreadout.stubs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class StartLauncher {
    @Test fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Shizuku's server would hand its binder over through the provider; the stand-in does it here
        Shizuku.onBinderReceived(ShizukuServerStandIn(granted = true).asBinder(), activity.packageName)
        val seconds = System.getProperty("start.seconds")?.toIntOrNull() ?: 5
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // the looper's clock moves with the wall's, so frames and the engine's posts both run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
        }
        val root = findCompose(activity.window.decorView) ?: error("no compose content")
        println("== on screen")
        texts(root.semanticsOwner.unmergedRootSemanticsNode).forEach { println(it) }
        println("== log frame")
        val frame = ViewModelProvider(activity)[LauncherViewModel::class.java].engine.frame.value
        (frame.banner + frame.pinned).forEach { println(it) }
        frame.tables.forEach { t -> println("-- ${t.title}"); t.rows.forEach { println(it) } }
        frame.stream.forEach { println(it.text) }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") screenshot(activity)
    }

    private fun findCompose(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findCompose(view.getChildAt(it)) }
        else -> null
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    private fun screenshot(activity: MainActivity) {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var done = false
        PixelCopy.request(activity.window, bmp, { done = true }, Handler(Looper.getMainLooper()))
        while (!done) shadowOf(Looper.getMainLooper()).idle()
        val out = File("target/screenshots/home.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot ${out.absolutePath}")
    }
}
