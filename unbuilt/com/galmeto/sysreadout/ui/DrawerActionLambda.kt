/*
 * Runs one of several actions chosen by an integer id and reads its receiver and argument through
 * unchecked casts, so each caller must pass the types its id expects or invoke throws
 * ClassCastException. The longest branch is a DNS monitor loop. It polls a tun descriptor, parses
 * each read as a UDPv4 packet and hands port-53 queries with their owner uid to the service's
 * pool. If reading fails while the service still runs, it shuts the service down. The other
 * branches share or delete a crash report, set states or forward values to callbacks.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import android.content.Intent
import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.system.StructPollfd
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.tracing.Trace

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.LauncherViewModelLambda5
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.log.ProbeInfo
import com.galmeto.sysreadout.monitor.DnsVpnService
import com.galmeto.sysreadout.monitor.DnsVpnServiceLambda3
import com.galmeto.sysreadout.ui.settings.Page
import com.galmeto.sysreadout.ui.settings.`SetupDialog$lambda$40`

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.RejectedExecutionException

@Suppress("UNCHECKED_CAST")
class DrawerActionLambda(
    private val receiver: Any?,
    private val id: Int,
    private val argument: Any?,
) : () -> Unit {
    /**
     * Stores onPick as the receiver and millis as the argument under id 6, which calls onPick only
     * for a non-null millis.
     */
    constructor(millis: Long?, onPick: (Long) -> Unit) : this(onPick, 6, millis)

    override operator fun invoke() {
        when (id) {
            0 -> (receiver as (AppEntry?) -> Unit)(argument as AppEntry?)
            1 -> {
                val service = receiver as DnsVpnService
                val descriptor = argument as ParcelFileDescriptor
                val input = FileInputStream(descriptor.fileDescriptor)
                val output = FileOutputStream(descriptor.fileDescriptor)
                val pollfd = StructPollfd()
                pollfd.fd = descriptor.fileDescriptor
                pollfd.events = OsConstants.POLLIN.toShort()
                val buffer = ByteArray(4096)
                while (service.running) {
                    try {
                        // The one-second poll timeout lets the loop re-check service.running even
                        // when no packets arrive; a zero result means the poll timed out.
                        if (Os.poll(arrayOf(pollfd), 1000) > 0) {
                            val read = input.read(buffer)
                            if (read > 0) {
                                // Only the first read bytes of the reused 4096-byte buffer are
                                // parsed.
                                val packet = Trace.parseUdp4(buffer, read)
                                // only DNS queries are handled
                                if (packet == null || packet.dstPort != 53) {
                                    continue
                                }
                                val ownerUid = service.ownerUid(packet)
                                // Each query goes to the pool along with the shared output stream,
                                // so this loop returns to polling at once.
                                service.pool.execute(DnsVpnServiceLambda3(service, packet, ownerUid, output))
                            }
                        }
                        // Normal iterations, including poll timeouts and empty reads, loop from
                        // here; the break below is reached only after a caught exception other
                        // than EINTR.
                        continue
                    } catch (e: ErrnoException) {
                        // An interrupted poll is retried rather than treated as a failure.
                        if (e.errno == OsConstants.EINTR) {
                            continue
                        }
                        if (service.running) {
                            Log.w("DnsMonitor", "tun read failed", e)
                        }
                    } catch (e: IOException) {
                        if (service.running) {
                            Log.w("DnsMonitor", "tun read failed", e)
                        }
                    } catch (e: RejectedExecutionException) {
                        // the executor refuses new work once it is shut down
                    } catch (e: Exception) {
                        if (service.running) {
                            Log.w("DnsMonitor", "dns monitor loop failed", e)
                        }
                    }
                    break
                }
                // If running is already false, the loop ended on a stop request; otherwise a
                // failure ended it and the service shuts itself down.
                if (service.running) {
                    Log.w("DnsMonitor", "dns monitor stopped reading; shutting it down")
                    service.shutdown()
                    service.stopSelf()
                }
            }
            2 -> {
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, "SysReadout crash report")
                    .putExtra(Intent.EXTRA_TEXT, receiver as String?)
                val chooser = Intent.createChooser(intent, "share the crash report")
                val context = argument as Context
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
                    // Activity; a failure to start is only logged.
                    context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    Log.w("SystemActions", "couldn't open $chooser: $e")
                }
            }
            3 -> {
                val context = receiver as Context
                // Removes last_crash.txt from the app's files directory, then sets the held state
                // to null.
                File(context.filesDir, "last_crash.txt").delete()
                (argument as MutableState<Any?>).value = null
            }
            4 -> (argument as MutableState<FontOption?>).value = receiver as FontOption?
            5 -> (receiver as (Page.Element) -> Unit)(Page.Element(argument as StyleElement))
            6 -> {
                val millis = argument as Long?
                if (millis != null) {
                    (receiver as (Long) -> Unit)(millis)
                }
            }
            7 -> (receiver as (ProbeInfo?) -> Unit)(argument as ProbeInfo?)
            8 -> {
                val key = (argument as AppEntry).key
                (receiver as LauncherViewModel).update(LauncherViewModelLambda5(key, 0))
            }
            else -> {
                // Every id not matched above calls receiver only when `SetupDialog$lambda$40`
                // returns false for the boolean state.
                if (!`SetupDialog$lambda$40`(argument as MutableState<Boolean>)) {
                    (receiver as () -> Unit)()
                }
            }
        }
    }
}
