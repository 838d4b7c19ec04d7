/*
 * Runs one of nine callbacks, picked by kind, on a single argument, using up to three captured
 * values whose types depend on that kind. The callbacks cover home swipes, two lazy-list builders,
 * theme and style-element updates from a Long, a permission result that toggles a row, a
 * resume/pause effect, the DNS monitor switch and an app pick. The captured values are cast on
 * every call, so each kind must be built with its values in the order its branch reads them.
 * Several branches write to the third captured state once the view-model update has been issued.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.`RootMeasurePolicy$measure$4`
import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.startup.StartupException
import androidx.tracing.Trace
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.Screen
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.AppKey
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.log.Access
import com.galmeto.sysreadout.log.LogFrame
import com.galmeto.sysreadout.log.ProbeCatalog
import com.galmeto.sysreadout.log.ProbeInfo
import com.galmeto.sysreadout.monitor.DnsLog
import com.galmeto.sysreadout.monitor.DnsVpnService
import com.galmeto.sysreadout.monitor.NotifLog
import com.galmeto.sysreadout.monitor.NotifLogExternalSyntheticLambda0
import com.galmeto.sysreadout.monitor.ShizukuBridgeExternalSyntheticLambda5
import com.galmeto.sysreadout.ui.settings.ElementPageSet
import com.galmeto.sysreadout.ui.settings.LogPageKtExternalSyntheticLambda5
import com.galmeto.sysreadout.ui.settings.Picking
import com.galmeto.sysreadout.ui.settings.ShizukuPageKtShizukuPageLambda8Lambda7OnPauseOrDispose1
import com.galmeto.sysreadout.ui.settings.ThemeColor

/**
 * The fields carry no types, so a mismatch between kind and the values stored in them shows up
 * only as a ClassCastException inside invoke.
 */
class HomeScreenKtExternalSyntheticLambda0(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function1<Any?, Any?> {
    /**
     * Swaps the first two arguments so the view model always lands in first and the context in
     * second, which is the order kinds 0, 5 and 7 read them.
     */
    constructor(context: Context, model: LauncherViewModel, extra: Any?, kind: Int) :
        this(model, context, extra, kind)

    /**
     * Fixes kind at 2 and stores the text style in first, the item state in second and the
     * log-frame state in third, matching the casts in that branch.
     */
    constructor(frameState: MutableState<*>, style: TextStyle, itemState: MutableState<*>) :
        this(style, itemState, frameState, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        // Each branch returns Unit except kind 6, which returns the handler its effect scope runs
        // on pause or dispose.
        when (kind) {
            0 -> {
                val swipe = arg as Swipe
                val ordinal = swipe.ordinal
                val launcherViewModel = first as LauncherViewModel
                // Ordinal 0 opens the drawer, 1 expands the notification shade, 2 and 3 launch the
                // left and right swipe apps, and any other ordinal throws StartupException.
                if (ordinal == 0) {
                    launcherViewModel.screen = Screen.DRAWER
                } else if (ordinal == 1) {
                    val context = second as Context
                    // the notification shade can only be expanded through the hidden StatusBarManager API
                    runCatching {
                        // Any failure in the lookup or the reflective call is caught by
                        // runCatching, so the swipe then does nothing.
                        val systemService = context.getSystemService("statusbar")
                        Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel").invoke(systemService)
                    }
                } else if (ordinal == 2) {
                    // An unset swipe app is null, and the gesture is then ignored.
                    val appKey: AppKey? = (third as State<LauncherPrefs>).value.swipeLeft
                    if (appKey != null) {
                        launcherViewModel.launch(appKey)
                    }
                } else {
                    if (ordinal != 3) {
                        throw StartupException()
                    }
                    val appKey2: AppKey? = (third as State<LauncherPrefs>).value.swipeRight
                    if (appKey2 != null) {
                        launcherViewModel.launch(appKey2)
                    }
                }
                return Unit
            }
            1 -> {
                val content = arg as LazyListIntervalContent
                val keyOf = DrawerKtExternalSyntheticLambda6(28)
                val list = first as List<*>
                val size = list.size
                // The list is cast to ArrayList, so the caller must pass one and not just any
                // List.
                val arrayList = list as ArrayList<*>
                val key = DrawerKtDrawerLambda26Lambda25Lambda24ItemsDefault2(keyOf, arrayList, 1)
                val contentType = `RootMeasurePolicy$measure$4`(6, arrayList)
                val itemContent = DialogsKtAppPickerDialog2InvokeLambda4Lambda3ItemsDefault4(
                    arrayList, second as Function1<*, *>, third as Function1<*, *>, 0
                )
                // The item count comes from the list size at the moment this builder runs, so the
                // count and the keys stay in step with the same list.
                content.items(size, key, contentType, ComposableLambdaImpl(-632812321, itemContent, true))
                return Unit
            }
            2 -> {
                val content = arg as LazyListIntervalContent
                val stream = (third as State<LogFrame>).value.stream
                // newest lines first
                val reversed = stream.asReversed()
                val size = reversed.size
                val contentType = `RootMeasurePolicy$measure$4`(8, reversed)
                val itemState = second as MutableState<*>
                val style = first as TextStyle
                val itemContent = DialogsKtAppPickerDialog2InvokeLambda4Lambda3ItemsDefault4(reversed, style, itemState, 1)
                // The key is null, so items are identified by their position in the reversed view,
                // and the newest line always sits at index 0.
                content.items(size, null, contentType, ComposableLambdaImpl(-1091073711, itemContent, true))
                return Unit
            }
            3 -> {
                // The Long argument and the captured ThemeColor are passed to updateTheme, then
                // the third state is set to null.
                val longValue = arg as Long
                val color = second as ThemeColor
                (first as LauncherViewModel).updateTheme(ShizukuBridgeExternalSyntheticLambda5(1, longValue, color))
                (third as MutableState<Any?>).value = null
                return Unit
            }
            4 -> {
                val longValue2 = arg as Long
                // The Long is wrapped in a lambda for the captured StyleElement, then the Boolean
                // state in third is set to false.
                ElementPageSet(first as LauncherViewModel, second as StyleElement, NotifLogExternalSyntheticLambda0(longValue2, 1))
                (third as MutableState<Boolean>).value = false
                return Unit
            }
            5 -> {
                val map = arg as Map<String, Boolean>
                val mutableState = third as MutableState<String?>
                // The pending row id is read and cleared before the checks, so a second permission
                // callback with nothing pending does nothing.
                val str = mutableState.value
                if (str != null) {
                    mutableState.value = null
                    val probeInfo: ProbeInfo? = ProbeCatalog.byId[str]
                    val access: Access? = probeInfo?.needs
                    val context = second as Context
                    // An unknown id or a probe with no needs gives a null access and falls to the
                    // next checks. For example, the "sun" row with results {a=false, b=true} still
                    // toggles, while any other row without full runtime access gets the toast.
                    if (access != null && access.runtimeGranted(context)) {
                        (first as LauncherViewModel).toggleRow(str)
                    } else if (str == "sun" && map.values.any { it }) {
                        // the sun row also works with only part of its permissions
                        (first as LauncherViewModel).toggleRow(str)
                    } else {
                        Toast.makeText(context, "without the permission that row can't show anything", 0).show()
                    }
                }
                return Unit
            }
            6 -> {
                val launcherViewModel = first as LauncherViewModel
                val usageState = second as MutableState<Boolean>
                val listenerState = third as MutableState<Boolean>
                val scope = arg as LifecycleResumePauseEffectScope
                // Both flags are refreshed on every resume, so access granted in another screen
                // shows once the user comes back.
                usageState.value = launcherViewModel.engine.usage.hasAccess()
                listenerState.value = NotifLog.connected
                return ShizukuPageKtShizukuPageLambda8Lambda7OnPauseOrDispose1(scope)
            }
            7 -> {
                val booleanValue = arg as Boolean
                val context2 = second as Context
                val launcherViewModel2 = first as LauncherViewModel
                if (booleanValue) {
                    // A null result from VpnService.prepare means consent is already held, so
                    // monitoring is switched on and started at once.
                    val prepare = VpnService.prepare(context2)
                    if (prepare == null) {
                        launcherViewModel2.updateMonitor(LogPageKtExternalSyntheticLambda5(8))
                        Trace.start(context2)
                    } else {
                        // Otherwise the consent intent is launched, and launchOr is given the
                        // message for when no screen can handle it.
                        launchOr(third as ManagedActivityResultLauncher<Intent, *>, context2, "this phone has no vpn permission screen", prepare)
                    }
                } else {
                    launcherViewModel2.updateMonitor(LogPageKtExternalSyntheticLambda5(9))
                    // The stop intent is sent only while the DNS log reports itself running, and a
                    // failure to send it is logged and not thrown.
                    if (DnsLog.running.value) {
                        val exceptionOrNull = runCatching {
                            context2.startService(
                                Intent(context2, DnsVpnService::class.java).setAction("com.galmeto.sysreadout.DNS_STOP")
                            )
                        }.exceptionOrNull()
                        if (exceptionOrNull != null) {
                            Log.w("DnsMonitor", "couldn't stop the DNS monitor", exceptionOrNull)
                        }
                    }
                }
                return Unit
            }
            else -> {
                val appEntry = arg as AppEntry
                // The picked entry is applied through the captured Picking, then the third state
                // is set to null.
                val drawerKtExternalSyntheticLambda2 = DrawerKtExternalSyntheticLambda2(second as Picking, 8, appEntry)
                (first as LauncherViewModel).update(drawerKtExternalSyntheticLambda2)
                (third as MutableState<Any?>).value = null
                return Unit
            }
        }
    }
}
