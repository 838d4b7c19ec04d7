/*
 * Steps a stored value and hands the clamped result to function. classId 0 lowers by 10 and 1
 * raises by 10, within 0 to 100, and passes the result divided by 100 as a Float. classId 2 lowers
 * by 1 to at least 1, and any other classId raises by 1 to at most 30; both pass an Int.
 */
package com.galmeto.sysreadout.ui.settings

class CrtPageLambda18(
    private val value: Int,
    private val classId: Int,
    private val function: (Any?) -> Any?
) : () -> Any? {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                var i = value - 10
                function.invoke(((if (i < 0) 0 else i) as Int).toFloat() / 100.0f)
                return Unit
            }
            1 -> {
                var i2 = value + 10
                function.invoke(((if (i2 > 100) 100 else i2) as Int).toFloat() / 100.0f)
                return Unit
            }
            2 -> {
                val i3 = value - 1
                function.invoke((if (i3 >= 1) i3 else 1) as Int)
                return Unit
            }
        }
        var i4 = value + 1
        function.invoke((if (i4 > 30) 30 else i4) as Int)
        return Unit
    }
}
