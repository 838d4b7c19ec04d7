/*
 * Two callbacks share this class, and the public constructor used decides which one runs. The list
 * form fills a lazy list with one item per element, and the scope form applies a lock-mode choice.
 * The private constructor keeps arguments in untyped slots, so each branch casts first, third and
 * fourth back to what its constructor took.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.`RootMeasurePolicy$measure$4`
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.LockMode
import com.galmeto.sysreadout.ui.settings.LockScreenSectionAction
import dev.chrisbanes.haze.`HazeNode$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.launch

class DrawerLambda4 private constructor(
    private val first: Any?,
    private val model: LauncherViewModel,
    private val third: Any?,
    private val fourth: Any?,
    private val classId: Int,
) : (Any?) -> Any? {
    /**
     * Puts scope in first, state in third and context in fourth, and selects branch 1.
     */
    constructor(
        model: LauncherViewModel,
        scope: ContextScope,
        state: MutableState<*>,
        context: Context
    ) : this(scope, model, state, context, 1)

    /**
     * Puts list in first, styled in third and function in fourth, and selects branch 0.
     */
    constructor(
        list: ArrayList<*>,
        model: LauncherViewModel,
        styled: Styled,
        function: Function1<*, *>,
    ) : this(list, model, styled, function, 0)

    override fun invoke(param: Any?): Any? {
        when (classId) {
            0 -> {
                val source = param as LazyListIntervalContent
                val list = first as ArrayList<*>
                // Each item is drawn by DrawerItemsDefault4 with the list, model, styled value and
                // String callback.
                val itemContent = ComposableLambdaImpl(-632812321, DrawerItemsDefault4(list, model, third as Styled, fourth as Function1<String, Unit>), true)
                // The item count is the list's size at this call.
                source.items(
                    count = list.size,
                    key = DrawerItemsDefault2(DrawerLambda6(29), list, 0),
                    contentType = `RootMeasurePolicy$measure$4`(7, list),
                    itemContent = itemContent
                )
                return Unit
            }

            else -> {
                val mode = param as LockMode
                // The old mode is read before the model update so that a move into OFF can be
                // detected below.
                val prefs = (third as State<LauncherPrefs>).value
                val previousMode = prefs.lockMode

                val updateMode = `HazeNode$$ExternalSyntheticLambda0`(15, mode)
                model.update(updateMode)
                // Choosing SNAPSHOT also calls updateLockSnapshot(true).
                if (mode == LockMode.SNAPSHOT) model.updateLockSnapshot(true)
                // Only a change into OFF from another mode launches LockScreenSectionAction on the
                // IO dispatcher; choosing OFF again does nothing more.
                if (mode == LockMode.OFF && previousMode != LockMode.OFF) (first as CoroutineScope).launch(
                    Dispatchers.IO,
                    block = LockScreenSectionAction(fourth as Context)
                )
                return Unit
            }
        }
    }
}
