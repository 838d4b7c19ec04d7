/*
 * Gives shell access through the IShellService stub: reading files, running commands through sh
 * -c, and reverse-resolving IP addresses. exec and resolve hand their blocking work to ShellExec
 * executors, so each call waits only a bounded time and returns null or leaves out results on
 * failure.
 */
package com.galmeto.sysreadout.monitor

import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class ShellService : IShellService.Stub() {

    override fun protocol(): Int = 2

    /**
     * Any read failure yields null instead of an exception.
     */
    override fun readFile(path: String): String? = runCatching { File(path).readText() }.getOrNull()

    override fun exec(command: String, timeoutMs: Long): String? {
        val process = try {
            ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
        } catch (e: IOException) {
            return null
        }
        // Reading on another thread lets the wait below be bounded by timeoutMs; stderr is merged
        // into this stream.
        val future: Future<String> = ShellExec.readers.submit(Callable {
            process.inputStream.bufferedReader().use { it.readText() }
        })
        return try {
            future.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            null
        } finally {
            // Runs after success, timeout or failure, so neither the process nor the reader
            // outlives the call.
            process.destroyForcibly()
            future.cancel(true)
        }
    }

    override fun resolve(ips: String): String {
        // All lookups share a single deadline, not one timeout each.
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(3000L)
        val pending = ArrayList<Pair<String, Future<String?>>>()
        // Blank lines and duplicate IPs are skipped, and an IP whose submission throws is left
        // out.
        for (ip in ips.lines().filter { it.isNotBlank() }.distinct()) {
            val future = runCatching {
                ShellExec.lookups.submit(Callable<String?> { ShellExec.reverse(ip) })
            }.getOrNull() ?: continue
            pending.add(Pair(ip, future))
        }
        val resolved = LinkedHashMap<String, String>()
        for ((ip, future) in pending) {
            // Later lookups get only the time left: if the first took 2500 ms, the next waits at
            // most 500 ms.
            val remaining = deadline - System.nanoTime()
            val name = if (remaining <= 0L) {
                null
            } else {
                runCatching { future.get(remaining, TimeUnit.NANOSECONDS) }.getOrNull()
            }
            if (name == null) {
                future.cancel(true)
                continue
            }
            resolved[ip] = name
        }
        return resolved.entries.joinToString("\n") { "${it.key} ${it.value}" }
    }
}
