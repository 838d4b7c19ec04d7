/*
 * Binder shell service that runs only commands matching ShellPolicy patterns and reads only listed
 * files. It returns null whenever a request is refused or fails. File reads run cat, with the
 * blocking read moved to a shared daemon thread pool so the wait stays bounded.
 */
package com.galmeto.sysreadout.monitor

import android.os.Binder
import android.os.Parcel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Shell service limited to allow-listed commands and files, callable only from this app's uid. */
class DirectShell : IShellService.Stub() {
    override fun exec(command: String, timeoutMs: Long): String? {
        if (!ShellPolicy.allowsCommand(command)) return null
        // The passed transform keeps only the first MAX_SHELL_OUTPUT_CHARS chars of the output.
        return ShellExec.run(command, timeoutMs) { it.take(MAX_SHELL_OUTPUT_CHARS) }
    }
    override fun readFile(path: String): String? {
        if (path !in ShellPolicy.paths) return null
        // "--" ends option parsing, so the path is always treated as a file operand.
        val process = runCatching { ShellExec.start("cat", "--", path) }
            .getOrNull() ?: return null
        // Reading runs on a pool thread so a stalled pipe cannot block this call beyond the
        // timeout.
        val output = readers.submit<String> { process.inputStream.bufferedReader().readText() }
        return try {
            runCatching { process.stdin.close() }
            // Reading and exiting share one 2.5 s budget: if reading took 2.1 s, waitFor gets
            // about 0.4 s. Text counts only if cat exits with 0.
            val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(2_500L)
            val text = output[2_500L, TimeUnit.MILLISECONDS]
            val remaining = (end - System.nanoTime()).coerceAtLeast(0)
            if (process.waitFor(remaining, TimeUnit.NANOSECONDS) && process.exitValue() == 0)
                text
            else null
        } catch (e: Exception) {
            null
        } finally {
            // Runs on every path, including timeout, so neither the process nor the read task
            // outlives the call.
            process.destroy()
            output.cancel(true)
        }
    }
    /**
     * Takes newline-separated addresses, skips blank lines and returns one "key<TAB>value" line
     * per resolved entry.
     */
    override fun resolve(ips: String): String =
        ShellExec.resolve(ips.lines().filter(String::isNotBlank))
            .entries.joinToString("\n") { "${it.key}\t${it.value}" }
    override fun destroy() {
    }

    override fun protocol(): Int = 5

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Returning false rejects the transaction before any method is dispatched.
        if (Binder.getCallingUid() != android.os.Process.myUid()) return false
        return super.onTransact(code, data, reply, flags)
    }

    private companion object {
        val readers: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "direct-shell-read").apply {
                // Daemon threads keep a hung read from holding the process open.
                isDaemon = true
            }
        }
    }
}
