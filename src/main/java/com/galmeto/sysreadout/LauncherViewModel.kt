package com.galmeto.sysreadout

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.apps.ShortcutEntry
import com.galmeto.sysreadout.apps.ShortcutRepository
import com.galmeto.sysreadout.data.AppKey
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.SettingsStore
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.data.dataStore
import com.galmeto.sysreadout.log.LogEngine
import com.galmeto.sysreadout.log.taskExceptionHandler
import com.galmeto.sysreadout.log.run
import com.galmeto.sysreadout.monitor.ShizukuBridge
import com.galmeto.sysreadout.system.CrashGuardHandler
import com.galmeto.sysreadout.system.CrashReport
import com.galmeto.sysreadout.ui.settings.Page
import java.text.Collator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher's state: settings, the installed apps, which screen shows, and the log engine, which
 * runs for as long as the view model lives.
 */
class LauncherViewModel(app: Application) : AndroidViewModel(app) {
    val store = SettingsStore(app.dataStore)
    val scope: CoroutineScope get() = viewModelScope

    val prefs: StateFlow<LauncherPrefs> = store.launcherPrefs.stateIn(viewModelScope, SharingStarted.Eagerly, LauncherPrefs())
    val theme: StateFlow<Theme> = store.themeFlow.stateIn(viewModelScope, SharingStarted.Eagerly, Theme.DEFAULT)

    /** A theme shown instead of the saved one while a settings page tries it out. */
    var previewTheme: Theme? by mutableStateOf(null)

    /** Completed once the stored settings have been read, so nothing acts on the defaults. */
    val settingsLoaded = CompletableDeferred<Unit>()

    /**
     * On when the last run crashed shortly before this start: the log engine and the DNS monitor,
     * the likeliest causes, stay off until the user leaves safe mode.
     */
    val safeMode = MutableStateFlow(crashedRecently())

    var screen: Screen by mutableStateOf(Screen.HOME)

    /** A settings page asked for from elsewhere (e.g. the Shizuku row), opened by the settings screen. */
    var requestedPage: Page? by mutableStateOf(null)

    /** How many home entries fit on the screen now. */
    var menuCapacity: Int by mutableStateOf(Int.MAX_VALUE)

    val engine = LogEngine(app, store, viewModelScope)
    val shizuku: ShizukuBridge get() = engine.shizuku
    val repo = ShortcutRepository(app, viewModelScope)

    private val launcherApps = app.getSystemService(LauncherApps::class.java)
    private val userManager = app.getSystemService(UserManager::class.java)
    private val _apps = MutableStateFlow<List<AppEntry>>(emptyList())

    /** Every launchable activity in every profile, by label. */
    val apps: StateFlow<List<AppEntry>> = _apps

    private val appsChanged = object : LauncherApps.Callback() {
        override fun onPackageRemoved(packageName: String, user: UserHandle) = loadApps()
        override fun onPackageAdded(packageName: String, user: UserHandle) = loadApps()
        override fun onPackageChanged(packageName: String, user: UserHandle) = loadApps()
        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = loadApps()
        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = loadApps()
    }

    private val screenOff = ScreenOffReceiver(this)

    init {
        // Installed once per process, however often the activity and its view model are recreated.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !is CrashGuardHandler) Thread.setDefaultUncaughtExceptionHandler(CrashGuardHandler(app, previous))
        launcherApps.registerCallback(appsChanged, Handler(Looper.getMainLooper()))
        loadApps()
        ContextCompat.registerReceiver(app, screenOff, IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)
        viewModelScope.launch {
            store.launcherPrefs.first()
            store.themeFlow.first()
            settingsLoaded.complete(Unit)
            restoreDnsMonitor()
        }
        if (!safeMode.value) startEngine()
    }

    private fun startEngine() {
        viewModelScope.launch(Dispatchers.Default + taskExceptionHandler()) { engine.run() }
    }

    fun leaveSafeMode() {
        if (!safeMode.value) return
        safeMode.value = false
        startEngine()
        viewModelScope.launch { restoreDnsMonitor() }
    }

    /** The name the user gave the app, else its own. */
    fun label(entry: AppEntry): String = prefs.value.renames[entry.key] ?: entry.label

    /** Starts the app; false when it is gone or can't be started. */
    fun launch(key: AppKey): Boolean = try {
        val user = user(key.user) ?: error("no profile ${key.user}")
        val component = ComponentName(key.pkg, key.activity)
        if (user == Process.myUserHandle()) {
            // this profile's apps start like any activity, so a missing one fails here and now
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
            )
        } else {
            launcherApps.startMainActivity(component, user, null, null)
        }
        true
    } catch (e: Exception) {
        Log.w("LauncherViewModel", "couldn't launch ${key.encode()}", e)
        false
    }

    /** The profile with this serial number, or null when it is gone. */
    fun user(serial: Long): UserHandle? = userManager.userProfiles.firstOrNull { userManager.getSerialNumberForUser(it) == serial }

    /** Starts a pinned shortcut; false when it is gone or its app refuses. */
    fun launchShortcut(entry: ShortcutEntry): Boolean = try {
        val user = user(entry.user) ?: error("no profile ${entry.user}")
        launcherApps.startShortcut(entry.pkg, entry.id, null, null, user)
        true
    } catch (e: Exception) {
        Log.w("LauncherViewModel", "couldn't start shortcut ${entry.key}", e)
        false
    }

    /** Gives the app the user's name for it; a blank name brings its own back. */
    fun rename(key: AppKey, name: String) = update { p ->
        p.copy(renames = if (name.isBlank()) p.renames - key else p.renames + (key to name.trim()))
    }

    /** Shows a pinned row that is hidden, hides one that shows. */
    fun toggleRow(id: String) = update { p ->
        p.copy(logRows = if (id in p.logRows) p.logRows - id else p.logRows + id)
    }

    private fun loadApps() {
        viewModelScope.launch {
            _apps.value = withContext(Dispatchers.IO) {
                val me = Process.myUserHandle()
                val collator = Collator.getInstance()
                userManager.userProfiles.flatMap { user ->
                    val serial = userManager.getSerialNumberForUser(user)
                    runCatching { launcherApps.getActivityList(null, user) }.getOrDefault(emptyList())
                        .filter { it.componentName.packageName != getApplication<Application>().packageName }
                        .map { AppEntry(AppKey(it.componentName.packageName, it.componentName.className, serial), it.label.toString(), user != me) }
                }.sortedWith(compareBy(collator) { it.label })
            }
        }
    }

    private fun crashedRecently(): Boolean {
        val report = CrashReport.file(getApplication())
        return report.exists() && System.currentTimeMillis() - report.lastModified() < SAFE_MODE_WINDOW_MS
    }

    override fun onCleared() {
        launcherApps.unregisterCallback(appsChanged)
        runCatching { getApplication<Application>().unregisterReceiver(screenOff) }
    }

    private companion object {
        /** A crash this soon before a start is taken as a crash loop. */
        const val SAFE_MODE_WINDOW_MS = 60_000L
    }
}
