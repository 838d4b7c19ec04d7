package com.galmeto.sysreadout.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** The app's one settings file. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

// The preference keys of SettingsStore; a backup stores them under these names.
internal val pinned = stringPreferencesKey("pinned")
internal val hidden = stringSetPreferencesKey("hidden")
internal val renames = stringSetPreferencesKey("renames")
internal val showClock = booleanPreferencesKey("showClock")
internal val showDate = booleanPreferencesKey("showDate")
internal val showLog = booleanPreferencesKey("showLog")
internal val entryStyle = stringPreferencesKey("entryStyle")
internal val hAlign = stringPreferencesKey("hAlign")
internal val vAlign = stringPreferencesKey("vAlign")
internal val swipeLeft = stringPreferencesKey("swipeLeft")
internal val swipeRight = stringPreferencesKey("swipeRight")
internal val doubleTapLock = booleanPreferencesKey("doubleTapLock")
internal val autoKeyboard = booleanPreferencesKey("autoKeyboard")
internal val autoLaunch = booleanPreferencesKey("autoLaunch")
internal val logRows = stringPreferencesKey("logRows")
internal val logInterval = intPreferencesKey("logInterval")
internal val showStream = booleanPreferencesKey("showStream")
internal val streamTimestamps = booleanPreferencesKey("streamTimestamps")
internal val showBanner = booleanPreferencesKey("showBanner")
internal val banner = stringPreferencesKey("banner")
internal val bannerAlign = stringPreferencesKey("bannerAlign")
internal val lockMode = stringPreferencesKey("lockMode")
internal val logLayout = stringPreferencesKey("logLayout")
internal val feedTop = booleanPreferencesKey("feedTop")
internal val theme = stringPreferencesKey("theme")
internal val presets = stringPreferencesKey("presets")
internal val monitor = stringPreferencesKey("monitor")
