/*
 * A click handler with no arguments that passes a fixed target, chosen by classId, to the
 * navigation function. Ids 0 and 4, and any unlisted id, go to Page.Shizuku; ids 3, 5, 6 and 7 go
 * to Crt, About, Appearance and Log; id 1 passes null and id 2 passes a string.
 */
package com.galmeto.sysreadout.ui.settings

class LogPageKtExternalSyntheticLambda33(
    val classId: Int,
    val function: (Any?) -> Unit,
) : () -> Any? {
    override fun invoke(): Any? {
        when (classId) {
            0 -> function.invoke(Page.Shizuku)
            1 -> function.invoke(null)
            2 -> function.invoke("")
            3 -> function.invoke(Page.Crt)
            4 -> function.invoke(Page.Shizuku)
            5 -> function.invoke(Page.About)
            6 -> function.invoke(Page.Appearance)
            7 -> function.invoke(Page.Log)
            else -> function.invoke(Page.Shizuku)
        }
        return Unit
    }
}
