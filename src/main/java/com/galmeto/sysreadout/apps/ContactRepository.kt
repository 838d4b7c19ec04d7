package com.galmeto.sysreadout.apps

import android.Manifest
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.util.Log

import androidx.core.content.ContextCompat

import java.text.Collator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Loads saved contacts — names from ContactsContract.Contacts, numbers from CommonDataKinds.Phone
// and nicknames from Data, joined by contact ID — into drawer rows. Observes
// ContactsContract.Contacts for changes and reloads, debounced.
class ContactRepository(private val context: Application, private val scope: CoroutineScope) {
    // When false (or without permission) the observer is unregistered and contacts is emptied.
    @Volatile var enabled: Boolean = false
        set(value) {
            // The field is set before anything else so that a reload already running sees the new
            // value and skips or drops its result.
            field = value
            if (value && hasPermission()) {
                if (!observing) {
                    // observing only becomes true if registration did not throw, so stopObserving
                    // never unregisters an observer that was never added.
                    runCatching {
                        context.contentResolver.registerContentObserver(
                            ContactsContract.Contacts.CONTENT_URI, true, observer,
                        )
                        observing = true
                    }
                }
                // Re-enabling after a load has finished does not reload; the observer covers later
                // changes. Disabling resets loaded, which forces a fresh load next time.
                if (!_loaded.value) {
                    loading?.cancel()
                    loading = scope.launch(Dispatchers.IO) { reload() }
                }
            } else {
                stopObserving()
                loading?.cancel()
                _contacts.value = emptyList(); _loaded.value = false
            }
        }

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            // Debounce a burst of changes into one reload.
            loading?.cancel()
            loading = scope.launch(Dispatchers.IO) { reload(debounce = true) }
        }
    }

    private var observing = false

    private val _contacts = MutableStateFlow<List<ContactEntry>>(emptyList())
    val contacts: StateFlow<List<ContactEntry>> = _contacts

    // True once a load completed for the current enablement; false on disable. Lets the drawer tell
    // an empty result apart from a first load that is still running.
    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded

    private var loading: Job? = null

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED

    // Launches a contact intent in a fresh task; false if nothing handles it or it isn't allowed.
    fun start(intent: Intent): Boolean = try {
        // The context is an Application, not an Activity, so the launch needs a new task.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); true
    } catch (e: ActivityNotFoundException) {
        false
    } catch (e: SecurityException) {
        false
    }

    fun stopObserving() {
        // observing is cleared even if unregistering throws, so the flag never stays stuck at
        // true.
        if (observing) runCatching { context.contentResolver.unregisterContentObserver(observer) }
        observing = false
    }

    private suspend fun reload(debounce: Boolean = false) {
        // A newer change cancels this job during the delay, so only the last change in a
        // one-second burst reaches the provider.
        if (debounce) delay(CHANGE_DEBOUNCE_MS)
        // Checked after the delay because enablement or permission may have changed while waiting.
        if (!enabled || !hasPermission()) return

        // A failing provider query yields an empty list.
        val result = try {
            val resolver = context.contentResolver

            // Build phone number map
            val phones = HashMap<Long, String>() // contact_id -> best phone number
            resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null,
                "${ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY} DESC, ${ContactsContract.CommonDataKinds.Phone.IS_PRIMARY} DESC",
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    val number = cursor.getString(1) ?: continue
                    // Rows arrive super-primary first, then primary, and putIfAbsent keeps the
                    // first non-blank number per contact.
                    if (number.isNotBlank()) phones.putIfAbsent(id, number)
                }
            }

            // Build nickname map (all nicknames). Trimming here collapses leading/trailing whitespace
            // for matching, storage, and display; blank-only or duplicate trimmed values are dropped.
            val nicknames = HashMap<Long, ArrayList<String>>()
            resolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1),
                "${ContactsContract.Data.MIMETYPE} = ?",
                arrayOf(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE),
                null,
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val raw = cursor.getString(1) ?: continue
                    val name = raw.trim()
                    if (name.isEmpty()) continue
                    val id = cursor.getLong(0)
                    val names = nicknames.getOrPut(id) { ArrayList() }
                    // The comparison ignores case and keeps the first spelling, so "Bob" followed
                    // by "bob" stores only "Bob".
                    if (names.none { it.equals(name, ignoreCase = true) }) names.add(name)
                }
            }

            // Build contact list
            val entries = ArrayList<ContactEntry>()
            resolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME),
                null, null, null,
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Rows without a lookup key or display name are skipped rather than shown as
                    // empty rows.
                    val lookupKey = cursor.getString(1) ?: continue
                    val name = cursor.getString(2) ?: continue
                    if (name.isBlank()) continue

                    val phone = phones[id]
                    val contactNicknames = nicknames[id] ?: emptyList()
                    val filtered = ArrayList<String>()
                    for (nickname in contactNicknames) {
                        // A nickname that equals the display name, ignoring case, is dropped.
                        if (!nickname.equals(name, ignoreCase = true)) filtered.add(nickname)
                    }
                    entries.add(ContactEntry(id, lookupKey, name, phone, filtered))
                }
            }
            val collator = Collator.getInstance()
            // Collator uses the default locale's rules, so accented names sort next to their base
            // letters rather than by code point.
            entries.sortedWith { a, b -> collator.compare(a.name, b.name) }
        } catch (e: RuntimeException) {
            Log.w(TAG, "couldn't read contacts", e)
            emptyList()
        }

        // Publishing on Main after checking isActive and enabled means a reload cancelled or
        // disabled meanwhile never overwrites the cleared list.
        withContext(Dispatchers.Main) {
            // Re-check on the main thread before publishing.
            if (isActive && enabled) { _contacts.value = result; _loaded.value = true }
        }
    }

    private companion object {
        const val TAG = "ContactRepository"
        const val CHANGE_DEBOUNCE_MS = 1000L
    }
}
