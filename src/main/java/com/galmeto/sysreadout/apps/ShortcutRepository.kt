package com.galmeto.sysreadout.apps

import android.app.Application
import android.content.pm.LauncherApps
import android.content.pm.LauncherApps.ShortcutQuery
import android.content.pm.ShortcutInfo
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.util.Log
import java.text.Collator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TAG = "ShortcutRepository"

/**
 * Enabled shortcuts of other apps across every user profile, exposed as [shortcuts].
 * The list is reloaded whenever LauncherApps reports a change or [refresh] is called.
 * Unpinning goes through `LauncherApps.pinShortcuts`.
 */
class ShortcutRepository(private val context: Application, private val scope: CoroutineScope) {
    val launcherApps = context.getSystemService(LauncherApps::class.java)
    private val userManager = context.getSystemService(UserManager::class.java)

    private val _shortcuts = MutableStateFlow<List<ShortcutEntry>>(emptyList())
    val shortcuts: StateFlow<List<ShortcutEntry>> = _shortcuts

    /**
     * Whether dynamic and manifest shortcuts are listed alongside pinned ones.
     * Read on every reload, so call [refresh] after changing it.
     */
    @Volatile
    var includeAppShortcuts: Boolean = false

    /** Whether this app may query shortcuts (shortcut-host permission);
     *  false if the check throws. */
    val hasAccess: Boolean
        get() = try {
            launcherApps.hasShortcutHostPermission()
        } catch (_: Throwable) {
            false
        }

    // Reload requests are conflated in one channel and drained by a single
    // consumer, so reloads never run concurrently and the latest one wins.
    private val refreshes = Channel<Unit>(capacity = Channel.CONFLATED)
    private val callback = object : LauncherApps.Callback() {
        override fun onShortcutsChanged(packageName: String, shortcuts: MutableList<ShortcutInfo>, user: UserHandle) = refresh()
        override fun onPackageRemoved(packageName: String, user: UserHandle) = refresh()
        override fun onPackageAdded(packageName: String, user: UserHandle) = refresh()
        override fun onPackageChanged(packageName: String, user: UserHandle) = refresh()
        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = refresh()
        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = refresh()
    }

    /**
     * Requests a re-read (coalesced — safe to call freely). Resolves on the IO
     * queue; if access is denied the result is empty.
     */
    fun refresh() {
        // A conflated channel never suspends here; bursts of change callbacks collapse into one
        // pending reload.
        refreshes.trySend(Unit)
    }

    init {
        // Callbacks arrive on the main thread, but refresh only queues a request, so no loading
        // happens there.
        launcherApps.registerCallback(callback, Handler(Looper.getMainLooper()))
        scope.launch(Dispatchers.IO) {
            for (unused in refreshes) {
                // A failing load is logged, not thrown, so the consumer loop survives and later
                // refreshes still run.
                runCatching { _shortcuts.value = load() }
                    .onFailure { Log.w(TAG, "couldn't list shortcuts", it) }
            }
        }
        // Initial load; without it the list stays empty until the first change callback.
        refresh()
    }

    /**
     * Unpins [entry] by re-pinning the remaining pinned shortcuts of its package —
     * the system only exposes pinning over the whole set, so we drop the one id.
     * Runs on the IO dispatcher.
     */
    fun remove(entry: ShortcutEntry, handle: UserHandle) {
        scope.launch(Dispatchers.IO) {
            try {
                val remaining = launcherApps
                    .getShortcuts(
                        ShortcutQuery().setPackage(entry.pkg)
                            .setQueryFlags(ShortcutQuery.FLAG_MATCH_PINNED),
                        handle,
                    )
                    .orEmpty()
                    .map { it.id }
                    .filterNot { it == entry.id }
                // pinShortcuts replaces the package's whole pinned set; if the entry was its only
                // pin, an empty list unpins everything.
                launcherApps.pinShortcuts(entry.pkg, remaining, handle)
            } catch (e: Throwable) {
                Log.w(TAG, "couldn't remove shortcut ${entry.key}", e)
            }
            // Reloads even after a failure, so the list reflects whatever pin state actually
            // resulted.
            refresh()
        }
    }

    /**
     * Queries every user profile, converting each shortcut to an entry, de-duping
     * by key and sorting by label. Runs off-main — call from `Dispatchers.IO`.
     */
    private fun load(): List<ShortcutEntry> {
        // Checked on every load; losing access replaces the previous list with an empty one.
        if (!hasAccess) return emptyList()
        val me = Process.myUserHandle()
        // Pinned shortcuts only; with includeAppShortcuts also dynamic and manifest ones.
        val flags = if (includeAppShortcuts) {
            ShortcutQuery.FLAG_MATCH_DYNAMIC or ShortcutQuery.FLAG_MATCH_PINNED or ShortcutQuery.FLAG_MATCH_MANIFEST
        } else {
            ShortcutQuery.FLAG_MATCH_PINNED
        }
        val query = ShortcutQuery().setQueryFlags(flags)
        return userManager.userProfiles
            .flatMap { handle ->
                val serial = userManager.getSerialNumberForUser(handle)
                // A profile whose query throws contributes nothing instead of failing the whole
                // load.
                val list = runCatching { launcherApps.getShortcuts(query, handle) }.getOrNull().orEmpty()
                list.filter { it.isEnabled && it.`package` != context.packageName }
                    .mapNotNull { si ->
                        val label = (si.shortLabel ?: si.longLabel)?.toString()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                        // Any profile other than this process's own user counts as work.
                        ShortcutEntry(si.id, si.`package`, serial, label, si.isPinned, handle != me)
                    }
            }
            .distinctBy { it.key }
            .sortedWith(compareBy(Collator.getInstance()) { it.label })
    }
}
