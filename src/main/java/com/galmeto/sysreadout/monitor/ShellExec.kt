package com.galmeto.sysreadout.monitor

import android.os.ParcelFileDescriptor
import java.net.InetAddress
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import moe.shizuku.server.IShizukuService
import rikka.shizuku.Shizuku

/** Longest command output passed on; `dumpsys` can print megabytes. */
const val MAX_SHELL_OUTPUT_CHARS = 262_144

/** Runs shell commands as Shizuku's shell user, and reverse-resolves addresses, off the caller's thread. */
object ShellExec {
    /** Reads command output, so a slow command never blocks the binder thread past its timeout. */
    @JvmField
    val readers: ExecutorService = Executors.newCachedThreadPool { Thread(it, "shell-read").apply { isDaemon = true } }

    /** Reverse DNS lookups, a few at a time. */
    @JvmField
    val lookups: ExecutorService = Executors.newFixedThreadPool(4) { Thread(it, "shell-lookup").apply { isDaemon = true } }

    /** Starts [command] (program and arguments, no shell) through Shizuku's server; throws when it is not there. */
    fun start(vararg command: String): RemoteProcess {
        val service = IShizukuService.Stub.asInterface(Shizuku.getBinder() ?: error("shizuku is not running"))
        val remote = service.newProcess(arrayOf(*command), null, null)
        return RemoteProcess(
            remote,
            ParcelFileDescriptor.AutoCloseOutputStream(remote.outputStream),
            ParcelFileDescriptor.AutoCloseInputStream(remote.inputStream),
        )
    }

    /**
     * Runs [command] with `sh -c` and returns [transform] of its output, or null when it can't start,
     * exits non-zero or outlasts [timeoutMs].
     */
    fun run(command: String, timeoutMs: Long, transform: (String) -> String): String? {
        val process = runCatching { start("sh", "-c", command) }.getOrNull() ?: return null
        val output = readers.submit<String> { process.inputStream.bufferedReader().readText() }
        return try {
            runCatching { process.stdin.close() }
            val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
            val text = output[timeoutMs, TimeUnit.MILLISECONDS]
            val remaining = (end - System.nanoTime()).coerceAtLeast(0)
            if (process.waitFor(remaining, TimeUnit.NANOSECONDS) && process.exitValue() == 0) transform(text) else null
        } catch (e: Exception) {
            null
        } finally {
            process.destroy()
            output.cancel(true)
        }
    }

    /** The host name of [ip], or null when it has none (the lookup then gives the address back). */
    fun reverse(ip: String): String? =
        runCatching { InetAddress.getByName(ip).canonicalHostName }.getOrNull()?.takeIf { it != ip }

    /** Address to host name for the ones that resolve within three seconds in all. */
    fun resolve(ips: List<String>): Map<String, String> {
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(3000L)
        val pending = ips.distinct().mapNotNull { ip ->
            runCatching { ip to lookups.submit(Callable { reverse(ip) }) }.getOrNull()
        }
        val resolved = LinkedHashMap<String, String>()
        for ((ip, future: Future<String?>) in pending) {
            val remaining = deadline - System.nanoTime()
            val name = if (remaining > 0) runCatching { future.get(remaining, TimeUnit.NANOSECONDS) }.getOrNull() else null
            if (name == null) future.cancel(true) else resolved[ip] = name
        }
        return resolved
    }
}
