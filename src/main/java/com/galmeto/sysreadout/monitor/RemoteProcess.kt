/*
 * Adapts a Shizuku remote process binder to java.lang.Process so callers can use the standard
 * wait, exit, destroy and stream methods. Waiting, exit status and liveness go to the binder,
 * while input and output use the two pipe streams held here.
 */
package com.galmeto.sysreadout.monitor

import android.os.ParcelFileDescriptor
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import moe.shizuku.server.IRemoteProcess

/** Process backed by a Shizuku remote process binder and its stdin/stdout pipes. */
class RemoteProcess(
    val remote: IRemoteProcess,
    val stdin: ParcelFileDescriptor.AutoCloseOutputStream,
    val stdout: ParcelFileDescriptor.AutoCloseInputStream,
) : Process() {
    override fun waitFor(): Int = remote.waitFor()
    override fun waitFor(timeout: Long, unit: TimeUnit): Boolean =
        remote.waitForTimeout(timeout, unit.name)
    override fun destroy() {
        // Each step is best-effort; failures are ignored.
        runCatching { remote.destroy() }
        runCatching { stdin.close() }
        runCatching { stdout.close() }
    }
    override fun exitValue(): Int = remote.exitValue()
    /**
     * No stderr pipe is held, so each call returns a new stream that is at end of input from the
     * start.
     */
    override fun getErrorStream(): InputStream = ByteArrayInputStream(ByteArray(0))
    override fun getInputStream(): InputStream = stdout
    override fun getOutputStream(): OutputStream = stdin
    override fun isAlive(): Boolean = remote.alive()
}
