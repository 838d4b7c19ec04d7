/*
 * Builds the Boolean-setting transforms for the view model's update calls. invoke takes the
 * current Crt, TextSpec, LauncherPrefs or MonitorPrefs and returns a copy in which one field holds
 * the stored value. classId picks both the expected type and the field: N leading components
 * before value means field N+1 is replaced. Kotlin positional arguments must fill every earlier
 * slot, which is why each component is restated. This ties every case to the data class's field
 * order: adding, removing or reordering a constructor parameter shifts which field a case writes,
 * and the compiler objects only if that slot stops being Boolean.
 */
package com.galmeto.sysreadout.ui.settings

import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.TextSpec

// Each case copies the given settings object with one boolean field replaced:
// the leading fields are passed through, the rest keep their current values.
class CrtPageLambda10(private val classId: Int, private val value: Boolean) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // A p1 of a type other than the one the case expects throws ClassCastException at the
        // cast. copy returns a new object, so the one passed in is not changed.
        when (classId) {
            0 -> {
                // Seven components, so the eighth Crt field takes value. CrtPageLambda0 reaches
                // this from its case 9 through CrtPage$set.
                val crt = p1 as Crt
                return crt.copy(
                    crt.component1(), crt.component2(), crt.component3(), crt.component4(),
                    crt.component5(), crt.component6(), crt.component7(),
                    value
                )
            }
            1 -> {
                // Two components, so the third TextSpec field takes value and the first two are
                // kept.
                val spec = p1 as TextSpec
                return spec.copy(spec.component1(), spec.component2(), value)
            }
            2 -> {
                // Twenty-three components, so the 24th LauncherPrefs field takes value. This is
                // the highest LauncherPrefs position any case writes, so that class has at least
                // 24 parameters.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(),
                    value
                )
            }
            3 -> {
                // Seventeen components, so the 18th LauncherPrefs field is set. CrtPageLambda0
                // sends this through model.update from its case 14.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(),
                    value
                )
            }
            4 -> {
                // Sixteen components, so the 17th LauncherPrefs field is set, from CrtPageLambda0
                // case 11 through model.update.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    value
                )
            }
            5 -> {
                // Eighteen components, so the 19th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(),
                    value
                )
            }
            6 -> {
                // Twenty-five components, so the 26th MonitorPrefs field is set, from
                // CrtPageLambda0 case 17 through updateMonitor.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(), prefs.component24(),
                    prefs.component25(),
                    value
                )
            }
            7 -> {
                // Twenty-six components, so the 27th MonitorPrefs field is set, from
                // CrtPageLambda0 case 18.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(), prefs.component24(),
                    prefs.component25(), prefs.component26(),
                    value
                )
            }
            8 -> {
                // Sixteen components, so the 17th MonitorPrefs field is set, from CrtPageLambda0
                // case 20. Case 4 also passes sixteen, but into LauncherPrefs, so an equal count
                // does not mean the same field.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    value
                )
            }
            9 -> {
                // Five components, so the sixth MonitorPrefs field is set, from CrtPageLambda0
                // case 27.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(),
                    value
                )
            }
            10 -> {
                // Nineteen components, so the 20th MonitorPrefs field is set, from CrtPageLambda0
                // case 21.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(),
                    value
                )
            }
            11 -> {
                // Eighteen components, so the 19th LauncherPrefs field is set, from CrtPageLambda0
                // case 12 through model.update.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(),
                    value
                )
            }
            12 -> {
                // Thirty components, so the 31st MonitorPrefs field is set. This is the deepest
                // slot written here, so MonitorPrefs has at least 31 parameters. It is reached
                // from CrtPageLambda0 case 23.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(), prefs.component24(),
                    prefs.component25(), prefs.component26(), prefs.component27(), prefs.component28(),
                    prefs.component29(), prefs.component30(),
                    value
                )
            }
            13 -> {
                // Twenty components, so the 21st MonitorPrefs field is set, from CrtPageLambda0
                // case 22.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    value
                )
            }
            14 -> {
                // Twenty-three components, so the 24th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(),
                    value
                )
            }
            15 -> {
                // Nine components, so the tenth MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(),
                    value
                )
            }
            16 -> {
                // Seventeen components, so the 18th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(),
                    value
                )
            }
            17 -> {
                // Twenty-nine components, so the 30th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(), prefs.component24(),
                    prefs.component25(), prefs.component26(), prefs.component27(), prefs.component28(),
                    prefs.component29(),
                    value
                )
            }
            18 -> {
                // Eight components, so the ninth MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    value
                )
            }
            19 -> {
                // Twenty-seven components, so the 28th MonitorPrefs field is set, from
                // CrtPageLambda0 case 19.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(), prefs.component24(),
                    prefs.component25(), prefs.component26(), prefs.component27(),
                    value
                )
            }
            20 -> {
                // Two components, so the third MonitorPrefs field is set, from CrtPageLambda0 case
                // 24.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(prefs.component1(), prefs.component2(), value)
            }
            21 -> {
                // Eleven components, so the 12th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(),
                    value
                )
            }
            22 -> {
                // Six components, so the seventh MonitorPrefs field is set, from CrtPageLambda0
                // case 28.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(),
                    value
                )
            }
            23 -> {
                // Thirteen components, so the 14th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(),
                    value
                )
            }
            24 -> {
                // Twenty-one components, so the 22nd MonitorPrefs field is set, from
                // CrtPageLambda0 case 15.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(),
                    value
                )
            }
            25 -> {
                // Twenty-eight components, so the 29th MonitorPrefs field is set.
                val prefs = p1 as MonitorPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(), prefs.component14(), prefs.component15(), prefs.component16(),
                    prefs.component17(), prefs.component18(), prefs.component19(), prefs.component20(),
                    prefs.component21(), prefs.component22(), prefs.component23(), prefs.component24(),
                    prefs.component25(), prefs.component26(), prefs.component27(), prefs.component28(),
                    value
                )
            }
            26 -> {
                // Twelve components, so the 13th LauncherPrefs field is set.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    value
                )
            }
            27 -> {
                // Thirteen components, so the 14th LauncherPrefs field is set.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(), prefs.component6(), prefs.component7(), prefs.component8(),
                    prefs.component9(), prefs.component10(), prefs.component11(), prefs.component12(),
                    prefs.component13(),
                    value
                )
            }
            28 -> {
                // Four components, so the fifth LauncherPrefs field is set.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    value
                )
            }
            else -> {
                // Any classId not matched above lands here. Five components are passed, so the
                // sixth LauncherPrefs field takes value.
                val prefs = p1 as LauncherPrefs
                return prefs.copy(
                    prefs.component1(), prefs.component2(), prefs.component3(), prefs.component4(),
                    prefs.component5(),
                    value
                )
            }
        }
    }
}
