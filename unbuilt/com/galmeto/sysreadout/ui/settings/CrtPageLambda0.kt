/*
 * Turns one value from a settings control into a change on LauncherViewModel, with classId, fixed
 * at construction, choosing which change. Float values become a CrtPageLambda12, and case 9's
 * Boolean becomes a CrtPageLambda10; each of these is handed with the model to Trace's
 * CrtPage$set. The other values go to model.update or model.updateMonitor. The CrtPageLambda10 and
 * CrtPageLambda12 transforms shown here match their route: those passed through CrtPage$set read a
 * Crt, those given to update read a LauncherPrefs, and those given to updateMonitor read a
 * MonitorPrefs. Every branch returns Unit.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.ui.geometry.Offset
import androidx.tracing.Trace

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.Screen
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.ProcSort
import com.galmeto.sysreadout.monitor.ParsersLambda2

import dev.chrisbanes.haze.`HazeNode$$ExternalSyntheticLambda0`

// Passes a settings control's new value on to the view model as an update.
class CrtPageLambda0(private val model: LauncherViewModel, private val classId: Int) :
    (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Each case casts p1 before it calls the model, so a value of the wrong type fails at the
        // cast and the model is not reached. Any classId outside 0 to 28 falls to the last branch.
        when (classId) {
            0 -> {
                // The second argument picks the Crt field. Here 6 replaces the first field. Cases
                // 3 to 8 pass 1, 0, 4, 3, 5 and 2, which replace fields 2, 4, 3, 5, 6 and 7.
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 6))
                return Unit
            }
            1 -> {
                // The Offset is only checked and never read, so the settings screen opens whatever
                // the position.
                p1 as Offset
                model.setScreen(Screen.SETTINGS)
                return Unit
            }
            2 -> {
                model.updateTheme(ParsersLambda2(p1 as String, 7))
                return Unit
            }
            3 -> {
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 1))
                return Unit
            }
            4 -> {
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 0))
                return Unit
            }
            5 -> {
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 4))
                return Unit
            }
            6 -> {
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 3))
                return Unit
            }
            7 -> {
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 5))
                return Unit
            }
            8 -> {
                Trace.`CrtPage$set`(model, CrtPageLambda12(p1 as Float, 2))
                return Unit
            }
            9 -> {
                // CrtPageLambda10 with classId 0 sets the eighth Crt field. This is the only
                // Boolean that goes through CrtPage$set.
                Trace.`CrtPage$set`(model, CrtPageLambda10(0, p1 as Boolean))
                return Unit
            }
            10 -> {
                model.update(LogPageLambda20(p1 as Int, 0))
                return Unit
            }
            11 -> {
                model.update(CrtPageLambda10(4, p1 as Boolean))
                return Unit
            }
            12 -> {
                model.update(CrtPageLambda10(11, p1 as Boolean))
                return Unit
            }
            13 -> {
                model.update(LogPageLambda79(p1 as HAlign, 0))
                return Unit
            }
            14 -> {
                model.update(CrtPageLambda10(3, p1 as Boolean))
                return Unit
            }
            15 -> {
                // From here on, every CrtPageLambda10 used reads a MonitorPrefs. For example, this
                // case builds one with 24, which replaces the 22nd field.
                model.updateMonitor(CrtPageLambda10(24, p1 as Boolean))
                return Unit
            }
            16 -> {
                model.updateMonitor(LogPageLambda20(p1 as Int, 3))
                return Unit
            }
            17 -> {
                model.updateMonitor(CrtPageLambda10(6, p1 as Boolean))
                return Unit
            }
            18 -> {
                model.updateMonitor(CrtPageLambda10(7, p1 as Boolean))
                return Unit
            }
            19 -> {
                model.updateMonitor(CrtPageLambda10(19, p1 as Boolean))
                return Unit
            }
            20 -> {
                model.updateMonitor(CrtPageLambda10(8, p1 as Boolean))
                return Unit
            }
            21 -> {
                model.updateMonitor(CrtPageLambda10(10, p1 as Boolean))
                return Unit
            }
            22 -> {
                model.updateMonitor(CrtPageLambda10(13, p1 as Boolean))
                return Unit
            }
            23 -> {
                model.updateMonitor(CrtPageLambda10(12, p1 as Boolean))
                return Unit
            }
            24 -> {
                model.updateMonitor(CrtPageLambda10(20, p1 as Boolean))
                return Unit
            }
            25 -> {
                model.updateMonitor(`HazeNode$$ExternalSyntheticLambda0`(12, p1 as ProcSort))
                return Unit
            }
            26 -> {
                model.updateMonitor(LogPageLambda20(p1 as Int, 7))
                return Unit
            }
            27 -> {
                model.updateMonitor(CrtPageLambda10(9, p1 as Boolean))
                return Unit
            }
            28 -> {
                model.updateMonitor(CrtPageLambda10(22, p1 as Boolean))
                return Unit
            }
            else -> {
                // Any classId not matched above, including a negative one, lands here, so p1 must
                // then be an Int.
                model.updateMonitor(LogPageLambda20(p1 as Int, 1))
                return Unit
            }
        }
    }
}
