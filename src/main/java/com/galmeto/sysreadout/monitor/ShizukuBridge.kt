package com.galmeto.sysreadout.monitor

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import rikka.shizuku.Shizuku

/**
 * The app's side of Shizuku: works out whether the shell helper ([ShellService], which Shizuku's
 * server runs as the shell user) can be used, binds it, and forwards the log engine's calls to it.
 */
class ShizukuBridge(private val context: Context, val scope: CoroutineScope) {
    /** One thread, so the Shizuku client's static state and the binding are only ever touched in turn. */
    val worker: CoroutineDispatcher =
        Executors.newSingleThreadExecutor { Thread(it, "shizuku").apply { isDaemon = true } }.asCoroutineDispatcher()

    val _state = MutableStateFlow(ShizukuState.OFF)
    val state: StateFlow<ShizukuState> = _state.asStateFlow()

    @Volatile var service: IShellService? = null

    private val direct = DirectShell()

    /** A hung helper keeps its permits, so later callers get null at once instead of queueing behind it. */
    val permits = Semaphore(MAX_IN_FLIGHT)

    @Volatile var enabled: Boolean = false
        set(value) {
            field = value
            refresh()
        }

    // The fields below are only touched on the worker thread.
    /** The connection of the bind in progress or done; callbacks of older ones are stale and ignored. */
    private var connection: ServiceConnection? = null
    private var bindWatch: Job? = null
    private var retry: Job? = null
    /** Binds, helpers and calls that failed in a row; at MAX_FAILURES the bridge waits before trying again. */
    private var failures = 0

    private val mainHandler = Handler(Looper.getMainLooper())

    private val args = Shizuku.UserServiceArgs(ComponentName(context.packageName, ShellService::class.java.name))
        .daemon(false).processNameSuffix("shell").version(PROTOCOL)

    init {
        // Sticky: Shizuku's provider may have handed the binder over before this bridge existed.
        Shizuku.addBinderReceivedListenerSticky {
            scope.launch(worker) {
                // A new server is a fresh start, whatever the old one did.
                failures = 0
                refreshNow()
            }
        }
        Shizuku.addBinderDeadListener { refresh() }
        Shizuku.addRequestPermissionResultListener { code, _ -> if (code == REQUEST_CODE) refresh() }
    }

    fun refresh() {
        scope.launch(worker) { refreshNow() }
    }

    suspend fun refreshNow() {
        withContext(worker) {
            _state.value = try {
                evaluate()
            } catch (e: RuntimeException) {
                // The server can go between two of the client's calls; its dead listener refreshes again.
                Log.w(TAG, "shizuku did not answer", e)
                unbind(remove = false)
                ShizukuState.NOT_RUNNING
            }
        }
    }

    suspend fun requestPermission() {
        withContext(worker) {
            try {
                Shizuku.requestPermission(REQUEST_CODE)
            } catch (e: RuntimeException) {
                Log.w(TAG, "permission request failed", e)
                refreshNow()
            }
        }
    }

    suspend fun restartHelper() {
        withContext(worker) {
            unbind(remove = true)
            // Asked for by the user: try at once, even after repeated failures.
            failures = 0
            refreshNow()
        }
    }

    suspend fun exec(command: String, timeoutMs: Long): String? {
        if (!ShellPolicy.allowsCommand(command)) return null
        return call(timeoutMs + REPLY_SLACK_MS) { it.exec(command, timeoutMs) }
    }

    suspend fun readFile(path: String): String? {
        if (path !in ShellPolicy.paths) return null
        return call(FILE_TIMEOUT_MS) { it.readFile(path) }
    }

    suspend fun resolve(ips: List<String>): Map<String, String> {
        if (ips.isEmpty()) return emptyMap()
        val reply = call(RESOLVE_TIMEOUT_MS) { it.resolve(ips.joinToString("\n")) } ?: return emptyMap()
        // Older helpers separate address and name with a space, newer ones with a tab.
        return reply.lineSequence().mapNotNull { line ->
            val cut = line.indexOfFirst { it == ' ' || it == '\t' }
            val name = if (cut > 0) line.substring(cut + 1).trim() else ""
            if (name.isEmpty()) null else line.substring(0, cut) to name
        }.toMap()
    }

    private fun evaluate(): ShizukuState {
        if (!enabled) {
            unbind(remove = true)
            return ShizukuState.OFF
        }
        if (!Shizuku.pingBinder()) {
            // User services die with the server.
            unbind(remove = false)
            return if (Shizuku.getBinder() == null && !installed()) ShizukuState.NOT_INSTALLED else ShizukuState.NOT_RUNNING
        }
        if (Shizuku.isPreV11() || Shizuku.getVersion() < 11) return ShizukuState.UNSUPPORTED
        if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
            // A revoked permission leaves a shell-user process that this app may no longer use.
            unbind(remove = true)
            return ShizukuState.NO_PERMISSION
        }
        if (service != null) return ShizukuState.READY
        if (failures >= MAX_FAILURES) {
            if (retry?.isActive != true) retry = scope.launch(worker) {
                delay(RETRY_MS)
                failures = 0
                refreshNow()
            }
            return ShizukuState.FAILING
        }
        bind()
        return ShizukuState.CONNECTING
    }

    private fun bind() {
        if (connection != null) return
        val conn = HelperConnection()
        connection = conn
        onMain {
            try {
                Shizuku.bindUserService(args, conn)
            } catch (e: RuntimeException) {
                Log.w(TAG, "binding the helper failed", e)
                scope.launch(worker) {
                    if (connection !== conn) return@launch
                    connection = null
                    failures++
                    refreshNow()
                }
            }
        }
        // A server that takes the bind but never connects must not leave the bridge connecting forever.
        bindWatch = scope.launch(worker) {
            delay(BIND_TIMEOUT_MS)
            if (connection === conn && service == null) {
                Log.w(TAG, "the helper did not connect")
                unbind(remove = true)
                failures++
                refreshNow()
            }
        }
    }

    /** Drops the helper; [remove] also has the server end its process. */
    private fun unbind(remove: Boolean) {
        val conn = connection ?: return
        connection = null
        service = null
        bindWatch?.cancel()
        if (!Shizuku.pingBinder()) return
        onMain {
            try {
                // Detach first: the client keeps one connection per component, and a removal that is
                // still being reported would otherwise also swallow the next bind's connected call.
                Shizuku.unbindUserService(args, conn, false)
                if (remove) Shizuku.unbindUserService(args, null, true)
            } catch (e: RuntimeException) {
                Log.w(TAG, "unbinding the helper failed", e)
            }
        }
    }

    // Shizuku's client keeps its connections in plain collections that it walks on the main thread
    // (to report a helper's death), so they are changed there too, in the order asked.
    private fun onMain(block: () -> Unit) {
        mainHandler.post(block)
    }

    private suspend fun attached(conn: ServiceConnection, binder: IBinder) {
        if (conn !== connection) return
        bindWatch?.cancel()
        val proxy = IShellService.Stub.Proxy().apply { mRemote = binder }
        val protocol = try {
            proxy.protocol()
        } catch (e: Exception) {
            Log.w(TAG, "the helper did not answer", e)
            -1
        }
        if (protocol != PROTOCOL) {
            // A helper of another build of this app, still running: end it so the next bind starts this one.
            Log.w(TAG, "the helper speaks protocol $protocol, not $PROTOCOL")
            unbind(remove = true)
            failures++
        } else {
            service = proxy
        }
        refreshNow()
    }

    private suspend fun detached(conn: ServiceConnection) {
        if (conn !== connection) return
        unbind(remove = false)
        // A helper that goes with its server did not fail; the server's dead listener handles that.
        if (Shizuku.pingBinder()) failures++
        refreshNow()
    }

    /** Runs [block] on the worker under a permit; null when not ready, out of permits, late or failed. */
    private suspend fun <T : Any> call(timeoutMs: Long, block: (IShellService) -> T?): T? {
        // While the helper keeps failing, the app runs the allowed commands through Shizuku's own
        // processes instead, so the tables go on.
        val helper = service?.takeIf { _state.value == ShizukuState.READY }
            ?: direct.takeIf { _state.value == ShizukuState.FAILING } ?: return null
        if (!permits.tryAcquire()) return null
        val job = scope.async(worker) {
            try {
                // An answer, even an empty one, shows the helper works.
                block(helper).also { failures = 0 }
            } catch (e: RemoteException) {
                // Mostly DeadObjectException: the helper is gone, so drop it and bind a new one.
                Log.w(TAG, "the helper failed", e)
                if (service === helper) {
                    unbind(remove = true)
                    failures++
                    refreshNow()
                }
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The helper threw back (e.g. a SecurityException): this call failed, the helper did not.
                Log.w(TAG, "the helper refused a call", e)
                null
            }
        }
        job.invokeOnCompletion { permits.release() }
        return try {
            withTimeoutOrNull(timeoutMs) {
                job.join()
                if (job.isCancelled) null else job.await()
            }
        } finally {
            // A call still queued when its caller gives up is not worth making.
            job.cancel()
        }
    }

    private fun installed(): Boolean = try {
        context.packageManager.getPackageInfo(SHIZUKU_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Shizuku calls these on the main thread; the work goes to the worker. */
    private inner class HelperConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            if (binder != null) scope.launch(worker) { attached(this@HelperConnection, binder) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            scope.launch(worker) { detached(this@HelperConnection) }
        }
    }

    private companion object {
        const val TAG = "ShizukuBridge"
        const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"
        /** What ShellService.protocol() answers; also the user service's version, so Shizuku replaces an older helper. */
        const val PROTOCOL = 2
        const val REQUEST_CODE = 0x5e11
        const val MAX_IN_FLIGHT = 4
        const val MAX_FAILURES = 3
        const val BIND_TIMEOUT_MS = 10_000L
        const val RETRY_MS = 30_000L
        /** On top of a command's own timeout: the binder hops and the wait for the worker. */
        const val REPLY_SLACK_MS = 2_000L
        const val FILE_TIMEOUT_MS = 5_000L
        /** ShellService gives all lookups three seconds together. */
        const val RESOLVE_TIMEOUT_MS = 5_000L
    }
}
