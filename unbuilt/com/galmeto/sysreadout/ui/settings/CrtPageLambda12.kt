/*
 * Makes the Float-setting transforms: invoke takes a Crt or TextSpec and returns a copy with one
 * slot changed, with classId choosing the slot. Cases 0 to 6 place value directly, with no range
 * check, in Crt fields 4, 2, 7, 5, 3, 6 and 1. Case 7 and every other classId instead adjust the
 * TextSpec's second slot starting from its size.
 */
package com.galmeto.sysreadout.ui.settings

import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.TextSpec

// Each case copies the given object with one float field replaced:
// the leading fields are passed through, the rest keep their current values.
class CrtPageLambda12(private val value: Float, private val classId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val crt = p1 as Crt
                return crt.copy(crt.component1(), crt.component2(), crt.component3(), value)
            }
            1 -> {
                val crt = p1 as Crt
                return crt.copy(crt.component1(), value)
            }
            2 -> {
                val crt = p1 as Crt
                return crt.copy(
                    crt.component1(), crt.component2(), crt.component3(), crt.component4(),
                    crt.component5(), crt.component6(),
                    value
                )
            }
            3 -> {
                val crt = p1 as Crt
                return crt.copy(
                    crt.component1(), crt.component2(), crt.component3(), crt.component4(),
                    value
                )
            }
            4 -> {
                val crt = p1 as Crt
                return crt.copy(crt.component1(), crt.component2(), value)
            }
            5 -> {
                val crt = p1 as Crt
                return crt.copy(
                    crt.component1(), crt.component2(), crt.component3(), crt.component4(),
                    crt.component5(),
                    value
                )
            }
            6 -> {
                val crt = p1 as Crt
                return crt.copy(value)
            }
            7 -> {
                // Shrink the text, but not below 6.
                val spec = p1 as TextSpec
                // For example, size 8 with value 4 gives 4, which is raised to 6.0. The first slot
                // is kept, and the later slots keep their values.
                return spec.copy(spec.component1(), (spec.size - value).coerceAtLeast(6.0f))
            }
            else -> {
                // Grow the text, but not above 160.
                val spec = p1 as TextSpec
                // Any classId other than 0 to 7 lands here. For example, size 150 plus 20 gives
                // 170, which is lowered to 160.0.
                return spec.copy(spec.component1(), (spec.size + value).coerceAtMost(160.0f))
            }
        }
    }
}
