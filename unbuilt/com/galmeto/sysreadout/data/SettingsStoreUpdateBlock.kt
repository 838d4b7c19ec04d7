/*
 * Rewrites a mutable preferences snapshot from a transformed LauncherPrefs. It rebuilds the
 * current settings from prefs plus the hidden-contact set held in a separate local preferences
 * object, then applies the transform. It writes every field of the result back under its key, and
 * the hidden contacts go to local instead of prefs.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import com.galmeto.sysreadout.data.SettingsStore.K

class SettingsStoreUpdateBlock(
    val transform: (LauncherPrefs) -> LauncherPrefs,
    val store: SettingsStore,
    val local: MutablePreferences,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
      // Hidden contacts are kept in the separate local preferences, not in prefs.
      val prev = local[hiddenContactsKey] ?: emptySet<String>()
      val cur = store.read(prefs, prev)
      val next = transform(cur)
      // Collections are flattened to strings: pinned entries are joined by newlines, renames
      // become encoded category, a tab and the value, and log rows are comma-separated, so reading
      // them back must split on the same separators.
      prefs[K.pinned] = next.pinned.joinToString("\n") { it.encode() }
      prefs[K.hidden] = next.hidden.map { it.encode() }.toSet()
      prefs[K.renames] = next.renames.map { (cat, i) -> cat.encode() + "\t" + i }.toSet()
      prefs[K.showClock] = next.showClock
      prefs[K.showDate] = next.showDate
      prefs[K.showLog] = next.showLog
      prefs[K.entryStyle] = next.entryStyle.name
      prefs[K.hAlign] = next.hAlign.name
      prefs[K.vAlign] = next.vAlign.name
      // A null encoding stands for no swipe action, so the key is removed rather than stored.
      next.swipeLeft.encode()?.let { prefs[K.swipeLeft] = it } ?: prefs.remove(K.swipeLeft)
      next.swipeRight.encode()?.let { prefs[K.swipeRight] = it } ?: prefs.remove(K.swipeRight)
      prefs[K.doubleTapLock] = next.doubleTapLock
      prefs[K.autoKeyboard] = next.autoKeyboard
      prefs[K.autoLaunch] = next.autoLaunch
      prefs[K.searchContacts] = next.searchContacts
      prefs[K.contactAction] = next.contactAction.name
      prefs[K.webSearch] = next.webSearch
      prefs[K.appShortcuts] = next.appShortcuts
      prefs[K.sortByHistory] = next.sortByHistory
      prefs[K.logRows] = next.logRows.joinToString(",")
      prefs[K.logInterval] = next.logIntervalSec
      prefs[K.showStream] = next.showStream
      prefs[K.streamTimestamps] = next.streamTimestamps
      prefs[K.showBanner] = next.showBanner
      prefs[K.banner] = next.banner
      prefs[K.bannerAlign] = next.bannerAlign.name
      prefs[K.lockMode] = next.lockMode.name
      prefs[K.snapshotPrivate] = next.snapshotPrivate
      prefs[K.oled] = next.oled
      prefs[K.logLayout] = next.logLayout.name
      prefs[K.feedTop] = next.feedNewestAtTop
      val contacts = next.hiddenContacts
      // An empty set removes the key instead of storing an empty value, so the next read falls
      // back to the empty-set default.
      if (contacts.isEmpty()) {
        local.remove(hiddenContactsKey)
      } else {
        local[hiddenContactsKey] = contacts
      }
      Unit
    }
}
