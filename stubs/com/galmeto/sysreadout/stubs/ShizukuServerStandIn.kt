// A stand-in for the Shizuku server app: Shizuku is a host program (the privileged shell app that
// the user installs and starts), not part of this project and not rebuilt here. This class answers
// its binder inside the test or run's own process: permission, processes run on this machine, and
// this app's user services made in-process. Hand it over with
// `Shizuku.onBinderReceived(standIn.asBinder(), context.packageName)`, then idle the main looper.
package com.galmeto.sysreadout.stubs

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.ParcelFileDescriptor
import android.os.SystemProperties
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import moe.shizuku.server.IRemoteProcess
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SERVER_PATCH_VERSION
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SERVER_SECONTEXT
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SERVER_UID
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE
import rikka.shizuku.ShizukuApiConstants.REQUEST_PERMISSION_REPLY_ALLOWED
import rikka.shizuku.ShizukuApiConstants.SERVER_PATCH_VERSION
import rikka.shizuku.ShizukuApiConstants.SERVER_VERSION
import rikka.shizuku.ShizukuApiConstants.USER_SERVICE_ARG_COMPONENT
import rikka.shizuku.ShizukuApiConstants.USER_SERVICE_ARG_NO_CREATE
import rikka.shizuku.ShizukuApiConstants.USER_SERVICE_ARG_REMOVE
import rikka.shizuku.ShizukuApiConstants.USER_SERVICE_ARG_TAG
import rikka.shizuku.ShizukuApiConstants.USER_SERVICE_ARG_VERSION_CODE

class ShizukuServerStandIn(@Volatile var granted: Boolean = false) : IShizukuService.Stub() {
    private class UserService(val binder: IBinder, val version: Int) {
        val connections = ArrayList<IShizukuServiceConnection>()
    }

    @Volatile private var app: IShizukuApplication? = null
    private val services = HashMap<String, UserService>()

    override fun getVersion(): Int = SERVER_VERSION

    // Shizuku started over adb runs as the shell user, the identity the app's tables expect.
    override fun getUid(): Int = SHELL_UID

    override fun checkPermission(permission: String?): Int =
        if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED

    override fun checkSelfPermission(): Boolean = granted

    override fun shouldShowRequestPermissionRationale(): Boolean = false

    // The real server asks the user in a dialog; this one stands for a user who allows.
    override fun requestPermission(requestCode: Int) {
        granted = true
        app?.dispatchRequestPermissionResult(requestCode, Bundle().apply { putBoolean(REQUEST_PERMISSION_REPLY_ALLOWED, true) })
    }

    override fun attachApplication(application: IShizukuApplication, args: Bundle?) {
        app = application
        application.bindApplication(Bundle().apply {
            putInt(BIND_APPLICATION_SERVER_VERSION, SERVER_VERSION)
            putInt(BIND_APPLICATION_SERVER_PATCH_VERSION, SERVER_PATCH_VERSION)
            putInt(BIND_APPLICATION_SERVER_UID, SHELL_UID)
            putBoolean(BIND_APPLICATION_PERMISSION_GRANTED, granted)
            putBoolean(BIND_APPLICATION_SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE, false)
            putString(BIND_APPLICATION_SERVER_SECONTEXT, selinuxContext)
        })
    }

    override fun getSELinuxContext(): String? = selinuxContext

    override fun getSystemProperty(name: String?, defaultValue: String?): String? = SystemProperties.get(name, defaultValue)

    override fun setSystemProperty(name: String?, value: String?) = SystemProperties.set(name, value)

    override fun newProcess(cmd: Array<String>, env: Array<String>?, dir: String?): IRemoteProcess {
        enforcePermission()
        val builder = ProcessBuilder(*cmd)
        // As Runtime.exec: a given environment replaces this one.
        if (env != null) builder.environment().apply {
            clear()
            for (entry in env) entry.split('=', limit = 2).takeIf { it.size == 2 }?.let { put(it[0], it[1]) }
        }
        if (dir != null) builder.directory(File(dir))
        val process = try {
            builder.start()
        } catch (e: IOException) {
            throw IllegalStateException(e.message, e)
        }
        return RemoteProcessStandIn(process)
    }

    override fun addUserService(conn: IShizukuServiceConnection?, options: Bundle): Int {
        enforcePermission()
        val component = requireNotNull(options.getParcelable(USER_SERVICE_ARG_COMPONENT, ComponentName::class.java)) { "no component" }
        val key = key(component, options)
        val version = options.getInt(USER_SERVICE_ARG_VERSION_CODE, 1)
        synchronized(services) {
            var record = services[key]
            if (options.getBoolean(USER_SERVICE_ARG_NO_CREATE, false) && record == null) return -1
            // A new version code replaces the running service, as the server does after an app update.
            if (record == null || record.version != version) {
                record?.let { drop(key, it) }
                record = UserService(create(component), version)
                services[key] = record
            }
            if (conn != null) {
                record.connections += conn
                conn.connected(record.binder)
            }
            return if (options.getBoolean(USER_SERVICE_ARG_NO_CREATE, false)) record.version else 0
        }
    }

    override fun removeUserService(conn: IShizukuServiceConnection?, options: Bundle): Int {
        val component = options.getParcelable(USER_SERVICE_ARG_COMPONENT, ComponentName::class.java) ?: return 1
        val key = key(component, options)
        synchronized(services) {
            val record = services[key] ?: return 0
            // Clients before 13.1 send no remove flag and always mean removal.
            if (options.getBoolean(USER_SERVICE_ARG_REMOVE, true)) {
                drop(key, record)
            } else if (conn != null) {
                record.connections.removeAll { it.asBinder() == conn.asBinder() }
            }
        }
        return 0
    }

    override fun exit(): Unit = throw UnsupportedOperationException("the stand-in lives in the host process and cannot exit")

    // User services are made in this process, so none attaches from outside.
    override fun attachUserService(binder: IBinder?, options: Bundle?): Unit =
        throw UnsupportedOperationException("user services are made in-process")

    // Nothing here is cached per package.
    override fun dispatchPackageChanged(intent: Intent?) {}

    override fun isHidden(uid: Int): Boolean = false

    // The three below serve Shizuku's manager app, which does not exist here.
    override fun dispatchPermissionConfirmationResult(requestUid: Int, requestPid: Int, requestCode: Int, data: Bundle?): Unit =
        throw UnsupportedOperationException("no manager app")

    override fun getFlagsForUid(uid: Int, mask: Int): Int = throw UnsupportedOperationException("no manager app")

    override fun updateFlagsForUid(uid: Int, mask: Int, value: Int): Unit = throw UnsupportedOperationException("no manager app")

    private fun enforcePermission() {
        if (!granted) throw SecurityException("shizuku permission not granted")
    }

    /** The server keeps one service per class and tag. */
    private fun key(component: ComponentName, options: Bundle) =
        component.className + ":" + (options.getString(USER_SERVICE_ARG_TAG) ?: "")

    // The real server starts app_process with the app's APK to make the class; here it is on the class path.
    private fun create(component: ComponentName): IBinder {
        val service = Class.forName(component.className, true, javaClass.classLoader).getDeclaredConstructor().newInstance()
        return (service as? IInterface)?.asBinder() ?: service as IBinder
    }

    // The real server kills the service's process and the clients learn it from the binder's death.
    // Sending the service its destroy code instead would System.exit this very process.
    private fun drop(key: String, record: UserService) {
        services.remove(key)
        for (conn in record.connections) runCatching { conn.died() }
    }

    private companion object {
        const val SHELL_UID = 2000

        /** This process's own SELinux context, where the kernel has one. */
        val selinuxContext: String? =
            runCatching { File("/proc/self/attr/current").readText().trim('\u0000', '\n', ' ') }.getOrNull()?.ifEmpty { null }
    }
}

/** A process of this machine behind Shizuku's remote-process binder. */
class RemoteProcessStandIn(private val process: Process) : IRemoteProcess.Stub() {
    private val stdin by lazy { pipeInto(process.outputStream) }
    private val stdout by lazy { pipeFrom(process.inputStream) }
    private val stderr by lazy { pipeFrom(process.errorStream) }

    override fun getOutputStream(): ParcelFileDescriptor = stdin
    override fun getInputStream(): ParcelFileDescriptor = stdout
    override fun getErrorStream(): ParcelFileDescriptor = stderr
    override fun waitFor(): Int = process.waitFor()
    override fun exitValue(): Int = process.exitValue()
    override fun destroy() = process.destroy()
    override fun alive(): Boolean = process.isAlive
    override fun waitForTimeout(timeout: Long, unit: String): Boolean = process.waitFor(timeout, TimeUnit.valueOf(unit))

    private companion object {
        /**
         * A named pipe. Robolectric's ParcelFileDescriptor.createPipe gives both ends of one temp file,
         * so a reader meets end-of-file as soon as it has caught up with the writer, not when the
         * process is done; a fifo blocks like the real pipe does.
         */
        fun fifo(): File {
            val file = File.createTempFile("shizuku-pipe", null).apply { delete() }
            if (ProcessBuilder("mkfifo", file.path).start().waitFor() != 0) throw IOException("mkfifo ${file.path} failed")
            return file
        }

        /** The client's read end of what [source] gives. */
        fun pipeFrom(source: InputStream): ParcelFileDescriptor {
            val fifo = fifo()
            thread(isDaemon = true, name = "shizuku-stand-in-out") {
                // Fails with a broken pipe once the client closes its end early; the copy just ends.
                runCatching { FileOutputStream(fifo).use { out -> source.use { it.copyTo(out) } } }
            }
            // Opening the read end waits until the copier has opened the write end.
            return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY).also { fifo.delete() }
        }

        /** The client's write end; what it writes goes to [sink]. */
        fun pipeInto(sink: OutputStream): ParcelFileDescriptor {
            val fifo = fifo()
            // Read-write, so that opening waits for no reader; the copier's read end then finds a writer
            // and does not wait either, even when the client closes at once.
            val end = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE)
            val input = FileInputStream(fifo)
            fifo.delete()
            thread(isDaemon = true, name = "shizuku-stand-in-in") {
                input.use {
                    val buffer = ByteArray(8192)
                    var open = true
                    while (true) {
                        val n = runCatching { input.read(buffer) }.getOrDefault(-1)
                        if (n < 0) break
                        // After the process has stopped reading, keep draining so the client never blocks.
                        if (open) open = runCatching { sink.write(buffer, 0, n); sink.flush() }.isSuccess
                    }
                }
                runCatching { sink.close() }
            }
            return end
        }
    }
}
